/*
 * Reads and writes tracking data kept on Android views through keyed tags: a config object under
 * one key and a String-to-Object parameter map under a paired key. The getters return null for a
 * null view or a missing tag. A tag of the wrong type is reported through AssertUtil.fail and then
 * yields null. The setters ignore a null view. The has-tag checks call getTag on the view
 * directly, so callers must pass a non-null view.
 */
package com.uc.base.usertrack.viewtracker;

import android.view.View;

import com.uc.base.usertrack.viewtracker.click.ViewConfig;
import com.uc.common.util.lang.AssertUtil;

import java.util.HashMap;

public class CommonHelper {

    public static ViewConfig getViewClickTag(View view){
        return getViewTag(view,TrackerConstants.VIEW_TAG_CLICK, ViewConfig.class);
    }

    /**
     * Returns the map stored under the given key. An absent tag yields null, and any non-map value
     * is reported through AssertUtil.fail before null is returned.
     */
    public static HashMap<String, Object> getViewParam(View view,int page) {
        if(view==null){
            return null;
        }
        Object target = view.getTag(page);
        if (target instanceof HashMap) {
            return (HashMap<String, Object>) target;
        } else {
            if(target!=null) {
                AssertUtil.fail("view click tag is not string type. But the value is:" + target);
            }
        }
        return null;
    }

    /**
     * target.isInstance decides the cast, so a subclass of T also matches. A value of another type
     * is reported through AssertUtil.fail and, if that call returns, null comes back instead of a
     * ClassCastException.
     */
    public static <T> T getViewTag(View view, int tag, Class<T> target){
        if(view==null){
            return null;
        }
        Object value = view.getTag(tag);
        if(value == null){
            return null;
        }
        if(target.isInstance(value)){
            return (T)value;
        }else{
            AssertUtil.fail("view tag is not expected type:"+target.getCanonicalName()+". But the value is:"+value);
            return null;
        }
    }

    /**
     * 验证view是否拥有了PageView 携带的配置信息
     *
     * @param view
     * @return
     */
    public static boolean isViewHasPageViewTag(View view) {
        return view.getTag(TrackerConstants.VIEW_TAG_PAGEVIEW) != null;
    }

    /**
     * 验证view是否拥有了点击 携带的配置信息
     *
     * @param view
     * @return
     */
    public static boolean isViewHasClickTag(View view) {
        return view.getTag(TrackerConstants.VIEW_TAG_CLICK) != null;
    }

    public static void setViewClickTag(View view,ViewConfig config){
        setViewTag(view,TrackerConstants.VIEW_TAG_CLICK,config);
    }

    public static void setViewTag(View view, int tag, Object value){
        if(view!=null) {
            view.setTag(tag, value);
        }
    }

    /**
     * Replaces the whole map under the key; UTTrackerManager.addTagParam does the merging by
     * reading the old map first.
     */
    public static void setViewParam(View view, int page, HashMap<String,Object> map){
        if(view!=null){
            view.setTag(page,map);
        }
    }
}
