/*
 * Pairs a data-source title with the code that goes with it. A static block fills one shared list
 * with three fixed entries when the class loads, in the order 指南库, 病例库, 文献库, and getList hands
 * that list out.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DbFrom implements Serializable {
    public String title;//数据来源的描述。

    public String code;//数据来源的code

    public DbFrom(String title, String code) {
        this.title = title;
        this.code = code;
    }

    public static List<DbFrom> list;

    static {
        // Runs once at class load, so the list is filled before getList can first be called.
        list = new ArrayList<>();
        DbFrom format = new DbFrom("指南库", "指南");
        list.add(format);
        format = new DbFrom("病例库", "病例报告");
        list.add(format);
        format = new DbFrom("文献库", "");
        list.add(format);
    }

    /**
     * Returns the shared list itself, so a change made by one caller is seen by all others.
     */
    public static List<DbFrom> getList() {
        return list;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
