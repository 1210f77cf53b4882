// Stand-in for ARouter's RouteMeta: one route table entry (type, target class, path, group).
package com.alibaba.android.arouter.facade.model;

import com.alibaba.android.arouter.facade.enums.RouteType;

import java.util.Map;

/**
 * Keeps only type, target, path and group; build drops paramsType, priority and extra, which
 * ARouter's RouteMeta stores.
 */
public class RouteMeta {
    private RouteType type;
    private Class<?> destination;
    private String path;
    private String group;

    public static RouteMeta build(RouteType type, Class<?> destination, String path, String group,
                                  Map<String, Integer> paramsType, int priority, int extra) {
        RouteMeta meta = new RouteMeta();
        meta.type = type;
        meta.destination = destination;
        meta.path = path;
        meta.group = group;
        return meta;
    }

    protected void setMeta(RouteMeta other) {
        type = other.type;
        destination = other.destination;
        group = other.group;
    }

    public RouteType getType() {
        return type;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public String getPath() {
        return path;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    public String getGroup() {
        return group;
    }
}
