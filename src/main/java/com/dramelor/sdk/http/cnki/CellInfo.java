/*
 * Holds one named string value, a single cell of a row, as public fields with plain accessors;
 * both stay null until set.
 */
package com.dramelor.sdk.http.cnki;

import java.io.Serializable;

public class CellInfo implements Serializable {

    public String Name;
    public String Value;

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setValue(String value) {
        Value = value;
    }
}
