// Stand-in for ARouter's IRouteGroup: one group table (ARouter$$Group$$<group>) fills the atlas with its routes.
package com.alibaba.android.arouter.facade.template;

import com.alibaba.android.arouter.facade.model.RouteMeta;

import java.util.Map;

public interface IRouteGroup {
    void loadInto(Map<String, RouteMeta> atlas);
}
