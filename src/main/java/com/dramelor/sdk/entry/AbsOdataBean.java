package com.dramelor.sdk.entry;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the catalogue entities: names the OData table the entity is read from and the fields to
 * ask for (the entity's public instance fields).
 */
public abstract class AbsOdataBean implements Serializable {

    public abstract String getDbname();

    public String getFiled() {
        StringBuilder fields = new StringBuilder();
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (fields.length() > 0) {
                fields.append(",");
            }
            fields.append(field.getName());
        }
        return fields.toString();
    }
}
