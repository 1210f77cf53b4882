/*
 * Names the table for an entity class; BaseDao reads it at runtime and falls back to the class's
 * simple name.
 */
package app.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TableName {
    String value();
}
