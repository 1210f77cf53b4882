/*
 * Collects column names for a select list and renders them comma-separated, falling back to * when
 * none were added.
 */
package com.taobao.selvodor.db.logic;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SqlInclude implements ToSql {
    private List<SqlBin> includeList = new ArrayList<>();

    public void addInclude(String key) {
        includeList.add(new SqlBin("key", key));
    }


    /**
     * Returns the live list, so changes made by a caller show up in sql().
     */
    public List<SqlBin> getIncludeList() {
        return includeList;
    }

    /**
     * Appends to the current list rather than replacing it; null or empty input changes nothing.
     */
    public void setIncludeList(List<String> includeList) {

        if (null == includeList || includeList.size() == 0) {
            return;
        }
        for (String key : includeList) {
            addInclude(key);
        }
    }


    public void setIncludes(String... includes) {
        if (null == includes || includes.length == 0) {
            return;
        }

        for (String key : includes) {
            addInclude(key);
        }
    }

    @Override
    public String sql() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < includeList.size(); i++) {

            // Values are written raw, so addInclude("id") then addInclude("name") yields id,name.
            stringBuilder.append(includeList.get(i).getValue());
            if (i != includeList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        String value = stringBuilder.toString();
        // An empty result means no columns were added, so every column is selected with *.
        if (TextUtils.isEmpty(value)) {
            value = "*";
        }

        return value;
    }
}
