/*
 * Plain data object for a route target: an activity name and a list of parameters, each with a
 * key, a mapping key, a required flag and a type string; STRING, INT and BOOLEAN name the type
 * values, and transient keeps them out of serialization.
 */
package com.taobao.selvodor.router.config;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class RouteConfigData implements IMTOPDataObject {
    public String activity;
    public List<Param> params;
    public static final transient String STRING = "String";
    public static final transient String INT = "Int";
    public static final transient String BOOLEAN = "Boolean";

    public static class Param implements IMTOPDataObject {
        public String key;
        public String mappingKey;
        public boolean required;
        public String type;

        public Param() {
        }

        public Param(String key, String mappingKey, boolean required, String type) {
            this.key = key;
            this.mappingKey = mappingKey;
            this.required = required;
            this.type = type;
        }
    }
}
