/*
 * Maps a type name to an integer code and converts string values into the matching boxed type for
 * that code.
 */
package com.alibaba.android.resourcelocator.datatype.impl;

import com.alibaba.android.resourcelocator.datatype.IAttributeType;

public class AttributeType implements IAttributeType<String> {

    private int type;

    /**
     * Case-insensitive. Null, "string" and any unrecognised name all give 0, so "Int" gives 2 and
     * "char" gives 0.
     */
    private int getAttrType(String t) {
        if (t == null) {
            return 0;
        } else if (t.equalsIgnoreCase("string")) {
            return 0;
        } else if (t.equalsIgnoreCase("long")) {
            return 1;
        } else if (t.equalsIgnoreCase("int")) {
            return 2;
        } else if (t.equalsIgnoreCase("boolean")) {
            return 3;
        } else if (t.equalsIgnoreCase("float")) {
            return 4;
        } else if (t.equalsIgnoreCase("double")) {
            return 5;
        }
        return 0;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Object getValue(String param) {
        // Starts as the raw string, so type 0 and any failed parse return the input unchanged. For
        // example, with type 2, "12" gives Integer 12, while "x" prints a trace and returns "x".
        Object value = param;
        try {
            switch (type) {
                case 3: // boolean
                    // Boolean.valueOf does not throw; anything other than a case-insensitive
                    // "true" gives false.
                    value = Boolean.valueOf(param);
                    break;
                case 5: // double
                    value = Double.valueOf(param);
                    break;
                case 4: // float
                    value = Float.valueOf(param);
                    break;
                case 2: // int
                    value = Integer.valueOf(param);
                    break;
                case 1: // long
                    value = Long.valueOf(param);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean bindData(String o) {
        // Always returns true, so an unknown type name never makes an attribute bind fail.
        type = getAttrType(o);
        return true;
    }
}
