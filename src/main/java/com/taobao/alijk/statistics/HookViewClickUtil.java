/*
 * Finds clickable views in a view tree and uses reflection on framework fields to replace their
 * click and item-click listeners with proxies. Each proxy first calls a hook and then the listener
 * that was there before. findAndHookAllClickView walks the tree depth first: the needOn… helpers
 * read the current listener and return null when there is none or it is already a proxy, and the
 * hook… helpers write the proxy back. Other helpers build a text summary of a clicked view and its
 * parent, and a path string from the activity name up through each view's class and child index,
 * which is used elsewhere as a key for the view.
 */
package com.taobao.alijk.statistics;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.alijk.common.R;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.diandian.util.TaoLog;

import java.lang.reflect.Field;

/**
 * 埋点HookView点击事件以及ListView点击事件相关工具类
 *
 */
public class HookViewClickUtil {
    /*
     * @方法描述: 按钮onclick事件
     */
    private static void hookViewClick(View view, View.OnClickListener listener,
                                      OnHookClickListener mHookClickListener) {
        // If any reflective step below throws, the exception is printed and the view keeps its
        // original listener.
        OnClickListenerProxy listenerProxy = new OnClickListenerProxy(listener, mHookClickListener);
        try {
            Field mListenerInfoField;
            // Click listeners live in View's ListenerInfo holder object, so that field is opened
            // with setAccessible before it is read.
            mListenerInfoField = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
            mListenerInfoField.setAccessible(true);
            Object mListenerInfo = mListenerInfoField.get(view);
            // With no ListenerInfo object there is nowhere to store the proxy, and the view is
            // left unchanged.
            if (mListenerInfo != null) {
                Field mOnClickListenerField = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnClickListener");
                mOnClickListenerField.setAccessible(true);
                if (!mOnClickListenerField.isAccessible()) mOnClickListenerField.setAccessible(true);
                mOnClickListenerField.set(mListenerInfo, listenerProxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * @方法描述: 列表onItemClick事件
     */
    private static void hookItemViewClick(AdapterView adapterView, AdapterView.OnItemClickListener listener,
                                          OnHookClickItemListener mHookClickListener) {
        OnItemClickListenerProxy listenerProxy = new OnItemClickListenerProxy(listener, mHookClickListener);
        try {
            Field mOnItemClickListenerField;
            // AdapterView keeps its item listener directly in a field, so unlike hookViewClick no
            // holder object is involved.
            mOnItemClickListenerField = Class.forName("android.widget.AdapterView").getDeclaredField("mOnItemClickListener");
            mOnItemClickListenerField.setAccessible(true);
            mOnItemClickListenerField.set(adapterView, listenerProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对viewOnclick进行封装
     *
     * @param view
     * @return
     */
    private static View.OnClickListener needOnClickHookView(View view) {
        // Null or non-clickable views are skipped before any reflection.
        if (null == view || !view.isClickable()) return null;
        View.OnClickListener listener = null;
        try {
            Field mListenerInfoField;
            mListenerInfoField = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
            mListenerInfoField.setAccessible(true);
            Object mListenerInfo = mListenerInfoField.get(view);
            if (null == mListenerInfo) return null;
            Field mOnClickListenerField = Class.forName("android.view.View$ListenerInfo")
                    .getDeclaredField("mOnClickListener");
            mOnClickListenerField.setAccessible(true);
            if (!mOnClickListenerField.isAccessible()) mOnClickListenerField.setAccessible(true);
            listener = (View.OnClickListener) mOnClickListenerField.get(mListenerInfo);
            if (null == listener) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String e1 = "e:" + e.getMessage();
        }
        // Rejecting an existing proxy keeps repeated passes over the same tree from wrapping a
        // proxy in another proxy, which would run the hook twice per click.
        if (listener instanceof OnClickListenerProxy) {
            return null;
        }

        return listener;
    }

    /**
     * 对viewOnItemClick进行封装
     *
     * @param adapterView
     * @return
     */
    private static AdapterView.OnItemClickListener needOnItemClickHookView(View adapterView) {
        // Only AdapterView instances carry an item-click listener; every other view returns null.
        if (!(adapterView instanceof AdapterView)) return null;

        AdapterView.OnItemClickListener listener = null;
        try {
            Field mListenerInfoField;
            mListenerInfoField = Class.forName("android.widget.AdapterView").getDeclaredField("mOnItemClickListener");
            mListenerInfoField.setAccessible(true);
            listener = (AdapterView.OnItemClickListener) mListenerInfoField.get(adapterView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when there is nothing to forward to, or when an earlier pass already hooked the
        // view.
        if (null == listener || listener instanceof OnItemClickListenerProxy) {
            return null;
        }
        return listener;
    }

    /**
     * 发现并Hook所有可以点击的view
     *
     * @param view
     * @param mHookClickListener
     * @param mHookClickItemListener
     */
    public static void findAndHookAllClickView(View view, OnHookClickListener mHookClickListener,
                                               OnHookClickItemListener mHookClickItemListener) {
        if (null == view) return;
        // Each kind of hook is applied only when its callback is given, and one view can receive
        // both an item proxy and a click proxy.
        if (null != mHookClickItemListener) {
            AdapterView.OnItemClickListener listener = needOnItemClickHookView(view);
            if (null != listener) {
                hookItemViewClick((AdapterView) view, listener, mHookClickItemListener);
            }
        }
        if (null != mHookClickListener) {
            View.OnClickListener listener = needOnClickHookView(view);
            if (null != listener) {
                hookViewClick(view, listener, mHookClickListener);
            }
        }

        // Recursion covers every descendant, so one call from the window's root hooks the whole
        // current tree; views added later need another call.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i ++) {
                findAndHookAllClickView(((ViewGroup) view).getChildAt(i), mHookClickListener, mHookClickItemListener);
            }
        }
    }

    /**
     * 检查该View的内容
     *
     * @param view
     * @return
     */
    public static String checkoutView(View view) {
        // The parent's text is gathered deeply only when the view itself yields none; otherwise
        // only a TextView parent's own text is used. For example, a Button "OK" inside a
        // LinearLayout gives "viewText:OK   viewParentText:null".
        String viewText = checkoutDeepView(view);
        ViewGroup viewParent = (ViewGroup) view.getParent();
        String parentText;
        if (TextUtils.isEmpty(viewText)) {
            parentText = checkoutDeepView(viewParent);
        } else {
            parentText = checkoutThisView(viewParent);
        }
        return "viewText:" + viewText + "   viewParentText:" + parentText;
    }

    private static String checkoutThisView(View view) {
        if (view != null) {
            if (view instanceof TextView) {
                // The IconFont check sits inside the TextView branch, so icon glyph text is left
                // out of summaries.
                if (view instanceof IconFont) {
                    return null;
                }
                return ((TextView) view).getText().toString();
            }
        }
        return null;
    }

    /**
     * 检查该View以及子View文字
     *
     * @param view
     * @return
     */
    private static String checkoutDeepView(View view) {
        // Starts empty, so a null or IconFont view, or a group with no text, yields an empty
        // string rather than null.
        String exceptHappenView = "";
        if (view != null) {
            if (view instanceof TextView) {
                if (view instanceof IconFont) {
                    return exceptHappenView;
                }
                return ((TextView) view).getText().toString();
            } else {
                if (view instanceof ViewGroup) {
                    // Children are visited from last to first, and each piece is prefixed by a
                    // space: a group with TextViews "A" then "B" gives " B A". Nested groups
                    // recurse, and other non-text views are ignored.
                    for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                        View k = ((ViewGroup) view).getChildAt(i);
                        if (k instanceof TextView) {
                            if (k instanceof IconFont) {
                                continue;
                            }
                            exceptHappenView += " " + ((TextView) k).getText().toString();
                        } else {
                            if (k instanceof ViewGroup) {
                                exceptHappenView += " " + checkoutDeepView(k);
                            }
                        }
                    }
                }
            }
        }
        return exceptHappenView;
    }

    /**
     * 将点击event封装的方法
     *
     */
    static class OnClickListenerProxy implements View.OnClickListener {

        private View.OnClickListener listener;
        private OnHookClickListener mHookClickListener;

        private OnClickListenerProxy(View.OnClickListener listener, OnHookClickListener mHookClickListener) {
            this.listener = listener;
            this.mHookClickListener = mHookClickListener;
        }

        @Override
        public void onClick(View v) {
            // The hook runs before the original listener, so tracking records the click even if
            // the original listener throws.
            if (null != mHookClickListener) {
                mHookClickListener.onClick(v);
            }
            if (null != listener) {
                listener.onClick(v);
            }
        }
    }

    /**
     * 将点击ListItemEvent封装的方法
     *
     */
    static class OnItemClickListenerProxy implements AdapterView.OnItemClickListener {

        private AdapterView.OnItemClickListener listener;
        private OnHookClickItemListener mHookClickListener;

        private OnItemClickListenerProxy(AdapterView.OnItemClickListener listener,
                                         OnHookClickItemListener mHookClickListener) {
            this.listener = listener;
            this.mHookClickListener = mHookClickListener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the same order as the click proxy: the hook runs first, then the replaced item
            // listener with the same arguments.
            if (null != mHookClickListener) {
                mHookClickListener.onItemClick(parent, view, position, id);
            }
            if (null != listener) {
                listener.onItemClick(parent, view, position, id);
            }
        }
    }

    /**
     * 按钮点击Listener
     *
     */
    public interface OnHookClickListener {
        void onClick(View view);
    }


    /**
     * 列表点击Listener
     *
     */
    public interface OnHookClickItemListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }



    /**
     * 获取对应view唯一坐标的方法,不考虑滚动等情况；
     * @param v
     * @param activity
     * @return
     */
    public static String getPath(View v, Activity activity) {
        if (v == null || activity == null)
            return null;

        // The path starts with the activity's simple class name, followed by one comma-separated
        // {[Class][index]} entry per level going upward. For example,
        // "MainActivity{[Button][2]},{[LinearLayout][0]}" is a button at index 2 in a layout at
        // index 0 of the content root.
        StringBuffer path = new StringBuffer();
        ViewGroup parent = null;
        String em = activity.getClass().getSimpleName();
        path.append(em);

        int count = 0;
        boolean first = true;
        // Climbing stops at a parent that is not a ViewGroup, or right after recording the child
        // of a root container.
        while (v.getParent() != null && ViewGroup.class.isInstance(v.getParent())) {

            parent = (ViewGroup) v.getParent();
            count = getViewPositionInParent(parent, v);
            String vName = v.getClass().getSimpleName();
            if (first) {
                path.append("{[").append(vName).append("][").append(count).append("]}");
            } else {
                path.append(",{[").append(vName).append("][").append(count).append("]}");
            }
            first = false;

            if (isRootContainer(parent))
                break;
            v = parent;
        }
        // A null or non-ViewGroup parent here means no root container was reached; this is only
        // logged, and the partial path is still returned.
        if (v.getParent() == null || !ViewGroup.class.isInstance(v.getParent())) {
            String className = v.getParent() == null ? "null" : v.getParent().getClass().getName();
            TaoLog.Loge("ViewClickHook", "error:" + className);
        }
        return path.toString();
    }

    private static int getViewPositionInParent(ViewGroup parent, View v) {
        int position = 0;
        // A child of a ListView or tabcontent always gets index 0, so every row of a list shares
        // one path. A view not found among the children also gets 0.
        if (ListView.class.isInstance(parent)
                || parent.getId() == android.R.id.tabcontent) {
            // ListView和tabcontent中的子View位置固定为0
        } else {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (parent.getChildAt(i) == v) {
                    position = i;
                }
            }
        }
        return position;
    }


    /**
     * The window's content frame and the action bar container mark where getPath stops climbing.
     */
    private static boolean isRootContainer(View v) {
        int id = v.getId();
        if (id == android.R.id.content) {
            return true;
        }
        if (id == R.id.action_bar_container) {
            return true;
        }
        return false;
    }



}
