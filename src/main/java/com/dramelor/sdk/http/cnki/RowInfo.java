/*
 * Represents one row of a result: an id and type string plus a list of named cells. The setter
 * stores the list as given without copying it, and the list is null until set.
 */
package com.dramelor.sdk.http.cnki;

import java.io.Serializable;
import java.util.List;

public class RowInfo implements Serializable {

    public List<CellInfo> Cells;
    public String Id;
    public String Type;

    public List<CellInfo> getCells() {
        return Cells;
    }

    public String getId() {
        return Id;
    }

    public String getType() {
        return Type;
    }

    public void setCells(List<CellInfo> cells) {
        Cells = cells;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setType(String type) {
        Type = type;
    }
}
