/*
 * Sets custom thumb and track drawables on a View's own scroll bars through reflection.
 * getScrollBarDrawableObject reaches the scroll bar object through two private fields.
 * setScrollbarDrawable calls a named one-Drawable method on that object, and the four public
 * setters only choose the method name. Every failure goes silently to ExceptionHandler and becomes
 * null or false, so callers check results instead of catching.
 */
package com.uc.util.base.system;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.uc.util.base.assistant.ExceptionHandler;

import java.lang.reflect.Field;

public class ScrollBarUtil {
    /**
     * Public method names looked up on the scroll bar object's runtime class; each must take
     * exactly one Drawable.
     */
    private static final String SCROLLBAR_DRAWABLE_SET_HORIZONTAL_THUMB = "setHorizontalThumbDrawable";
    private static final String SCROLLBAR_DRAWABLE_SET_HORIZONTAL_TRACK = "setHorizontalTrackDrawable";
    private static final String SCROLLBAR_DRAWABLE_SET_VERTICAL_THUMB = "setVerticalThumbDrawable";
    private static final String SCROLLBAR_DRAWABLE_SET_VERTICAL_TRACK = "setVerticalTrackDrawable";

    public static Object getScrollBarDrawableObject(View view) {
        try {
            Field declaredField = View.class.getDeclaredField("mScrollCache");
            declaredField.setAccessible(true);
            Object scrollCache = declaredField.get(view);
            // A view whose cache field is still null has no scroll bar to reach.
            if (scrollCache == null) {
                return null;
            }
            // getDeclaredField searches only the cache's runtime class, not its superclasses.
            Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            return scrollBarField.get(scrollCache);
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
            return null;
        }
    }

    /**
     * True only after the call succeeds; false when no scroll bar object exists or when lookup or
     * invocation throws, e.g. for a name that is not a public Drawable method.
     */
    public static boolean setScrollbarDrawable(View view, Drawable drawable, String methodName) {
        try {
            Object scrollBarDrawableObject = getScrollBarDrawableObject(view);
            if (scrollBarDrawableObject != null) {
                scrollBarDrawableObject.getClass().getMethod(methodName, Drawable.class)
                        .invoke(scrollBarDrawableObject, drawable);
                return true;
            }
            return false;
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
            return false;
        }
    }

    public static boolean setScrollbarHorizontalThumbDrawable(View view, Drawable drawable) {
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_HORIZONTAL_THUMB);
    }

    public static boolean setScrollbarHorizontalTrackDrawable(View view, Drawable drawable) {
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_HORIZONTAL_TRACK);
    }

    public static boolean setScrollbarVerticalThumbDrawable(View view, Drawable drawable) {
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_VERTICAL_THUMB);
    }

    public static boolean setScrollbarVerticalTrackDrawable(View view, Drawable drawable) {
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_VERTICAL_TRACK);
    }
}
