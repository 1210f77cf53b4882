/*
 * Describes one paged query: type, fields, raw query text, grouping, order, start offset and
 * length, plus an optional structured Where. It also derives a hash string that identifies the
 * query.
 */
package com.dramelor.sdk.http.cnki;

import android.text.TextUtils;

import com.dramelor.sdk.entry.Where;

import java.io.Serializable;

public class OdataBean implements Serializable {
    public OdataBean() {
    }

    public String type = "";
    public String fields = "";
    public String query = "";
    public String group = "";
    public String order = "";
    public int start = 0;
    public int length = 0;
    public Where where;

    public String getHash() {
        // When the Where's text is non-empty it replaces the query text, and getWhere() creates a
        // Where on first use, so this call can set the field. Example: type "a", query "q", order
        // "o", start 0, length 20 and a Where with empty text give "a_q_o_0_20". Fields and group
        // are left out of the hash.
        String condition = getWhere() != null && !TextUtils.isEmpty(getWhere().toString()) ? getWhere().toString() : query;
        return type + "_" + condition + "_" + order + "_" + start + "_" + length;
    }

    public OdataBean(String type, String fields, String query, String group, String order, int start, int length) {
        this.type = type;
        this.fields = fields;
        this.query = query;
        this.group = group;
        this.order = order;
        this.start = start;
        this.length = length;
    }

    public Where getWhere() {
        // The Where is created on first access and kept afterwards, so callers always get the same
        // non-null instance to add to.
        if (where == null)
            where = new Where();
        return where;
    }

    @Override
    public String toString() {
        return "OdataBean{" +
                "type='" + type + '\'' +
                ", fields='" + fields + '\'' +
                ", query='" + query + '\'' +
                ", group='" + group + '\'' +
                ", order='" + order + '\'' +
                ", start=" + start +
                ", length=" + length +
                '}';
    }
}
