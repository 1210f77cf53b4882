/*
 * Turns a JSON array into a list of config objects by instantiating the given class once per
 * element and binding that element to it.
 */
package com.alibaba.android.resourcelocator.datatype.impl;

import com.alibaba.android.resourcelocator.datatype.IBaseConfigType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JSONDatatypeHelper<T extends IBaseConfigType> {
    public List<T> createArray(Class clazz, JSONArray arr) {
        List ret = null;
        // A null class or array gives null rather than an empty list, so callers must check for
        // null.
        if (clazz == null || arr == null) {
            return ret;
        }
        ret = new ArrayList<T>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                // Requires a no-argument constructor. Any exception, including one from bindData,
                // silently skips that element, and so does a false result.
                IBaseConfigType t = (IBaseConfigType) (clazz.newInstance());
                boolean result = t.bindData(arr.optJSONObject(i));
                if (result) {
                    ret.add(t);
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }
}
