/*
 * Runtime field marker for a locally generated key: DBExample leaves it out of value maps and
 * declares it PRIMARY KEY AUTOINCREMENT.
 */
package com.taobao.selvodor.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LocalId {
}
