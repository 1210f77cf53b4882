/*
 * Describes one routing entry: the target activity class name and its parameter list. Each Param
 * maps a URL query name to a field name in the target class, with a required flag and a type meant
 * to hold one of the STRING, INT or BOOLEAN constants. Instances are filled by JSON parsing in
 * RouteConfig or built directly with the four-argument Param constructor.
 */
package com.briretec.inspect.route.config;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 配置内容
 */
public class RouteConfigData implements IMTOPDataObject {
    /**
     * 字符串类型字段
     */
    public static final transient String STRING = "String";

    /**
     * int类型字段
     */
    public static final transient String INT = "Int";

    /**
     * boolean类型字段
     */
    public static final transient String BOOLEAN = "Boolean";



    /**
     * 目标类名
     */
    public String activity;

    /**
     * 参数列表
     */
    public List<Param> params;


    public static class Param implements IMTOPDataObject {
        /**
         * The no-argument constructor lets JSON parsing create Param objects before setting the
         * public fields.
         */
        public Param() {
        }

        public Param(String key, String mappingKey, boolean required, String type) {
            this.key = key;
            this.mappingKey = mappingKey;
            this.required = required;
            this.type = type;
        }

        /**
         * URL中的参数名
         */
        public String key;

        /**
         * 对应类中的名称
         */
        public String mappingKey;

        /**
         * 必传
         */
        public boolean required;

        /**
         * 类型，使用RouteConfigData中定义的类型字段
         */
        public String type;
    }
}
