/*
 * Holds one page's configuration: name, alias, class name, attributes and flags. bindData rebuilds
 * all four collections, then creates attributes through JSONDatatypeHelper using the class of an
 * attribute object from the registered proxy's datatype factory. Each attribute is indexed by
 * name, and its mapping key is mapped back to that name. Flags are kept in array order with empty
 * strings dropped. bindData must run before any lookup, since it creates the collections.
 */
package com.alibaba.android.resourcelocator.datatype.impl;

import android.text.TextUtils;

import com.alibaba.android.resourcelocator.ProxyFactory;
import com.alibaba.android.resourcelocator.datatype.IAttributeConfig;
import com.alibaba.android.resourcelocator.datatype.IPageConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageConfig implements IPageConfig<JSONObject> {
    private String name;
    private String alias;
    private String className;

    /**
     * Keyed by attribute name.
     */
    HashMap<String, IAttributeConfig> attributeMap;

    /**
     * Maps mapping key to attribute name. With AttributeConfig, a blank mapping key falls back to
     * the name, so that name then maps to itself.
     */
    HashMap<String, String> attributeReverseMap;
    /**
     * Keeps every parsed attribute in array order, including ones whose name duplicates an earlier
     * entry.
     */
    ArrayList<IAttributeConfig> attributeList;
    ArrayList<String> flagList;

    public PageConfig() {
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public IAttributeConfig getAttribute(String attrName) {
        if (attrName != null) {
            return attributeMap.get(attrName);
        }
        return null;
    }

    public String getAttributeName(String mappingName) {
        if (mappingName != null) {
            return attributeReverseMap.get(mappingName);
        }
        return null;
    }


    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasAlias() {
        // TextUtils.isEmpty treats null and "" alike, and optString gives "" for a missing alias,
        // so a page without "alias" reports no alias.
        return !TextUtils.isEmpty(alias);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAttributeList(ArrayList<IAttributeConfig> attributeList) {
        this.attributeList = attributeList;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setFlagList(ArrayList<String> flagList) {
        this.flagList = flagList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean bindData(JSONObject o) {
        // New collections on each call, so rebinding drops earlier attributes and flags; a null
        // object leaves them empty and returns false.
        attributeMap = new HashMap<>();
        attributeReverseMap = new HashMap<>();
        attributeList = new ArrayList<>();
        flagList = new ArrayList<>();
        if (o != null) {
            // Missing keys give "" rather than null, so AppConfig indexes such a page under the
            // empty string.
            name = o.optString("name");
            alias = o.optString("alias");
            className = o.optString("class");
            JSONArray attrs = o.optJSONArray("attribute");
            // Only the runtime class of this object matters; the helper instantiates a fresh one
            // per array element.
            IAttributeConfig attrTool = ProxyFactory.getProxy().getDatatypeFactory().createAttributeConfig();
            JSONDatatypeHelper<IAttributeConfig> datatypeHelper = new JSONDatatypeHelper<>();
            List<IAttributeConfig> attrList = datatypeHelper.createArray(attrTool.getClass(), attrs);
            if (attrList != null && attrList.size() > 0) {
                for (IAttributeConfig item : attrList) {
                    // A duplicate name overwrites the earlier entry in attributeMap, but the list
                    // below keeps both.
                    attributeMap.put(item.getName(), item);
                    attributeReverseMap.put(item.getMapping_key(), item.getName());
                    attributeList.add(item);
                }
            }
            // Reuses attrs for the "flag" array; if that array is absent, flagList stays empty.
            attrs = o.optJSONArray("flag");
            if (attrs != null) {
                String t;
                for (int i = 0; i < attrs.length(); i++) {
                    // A missing element gives "", which the emptiness check below skips, so
                    // flagList holds only non-empty strings.
                    t = attrs.optString(i);
                    if (!TextUtils.isEmpty(t)) {
                        flagList.add(t);
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public ArrayList<IAttributeConfig> getAttributeList() {
        return attributeList;
    }

    @Override
    public ArrayList<String> getFlagList() {
        return flagList;
    }
}
