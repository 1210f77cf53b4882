/*
 * Describes one page attribute read from JSON: its name, optional mapping key, required flag,
 * default value and a type parsed by an attribute type object taken from the datatype factory.
 * bindData returns false for a null object or when the type fails to bind.
 */
package com.alibaba.android.resourcelocator.datatype.impl;

import com.alibaba.android.resourcelocator.ProxyFactory;
import com.alibaba.android.resourcelocator.datatype.IAttributeConfig;
import com.alibaba.android.resourcelocator.datatype.IAttributeType;

import org.json.JSONObject;

public class AttributeConfig implements IAttributeConfig<JSONObject> {
    private String name;
    private String mapping_key;
    private boolean required;
    private IAttributeType type;
    private String defaultValue;


    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getMapping_key() {
        // optString yields "" for a missing key, so fall back to the name then too
        return mapping_key == null || mapping_key.length() == 0 ? name : mapping_key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IAttributeType getType() {
        return type;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setMapping_key(String mapping_key) {
        this.mapping_key = mapping_key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean bindData(JSONObject o) {
        if (o != null) {
            name = o.optString("name");
            mapping_key = o.optString("mapping-key");
            // A new type object per bind. Its result decides the whole attribute, so required and
            // default are read only after it binds.
            type = ProxyFactory.getProxy().getDatatypeFactory().createAttributeType();
            boolean ret = type.bindData(o.optString("type"));
            if (!ret) {
                return false;
            }
            // optBoolean yields false when "required" is missing or cannot be read as a boolean.
            required = o.optBoolean("required");
            // A missing "default" gives an empty string, not null.
            defaultValue = o.optString("default");
            return true;
        }
        return false;
    }
}
