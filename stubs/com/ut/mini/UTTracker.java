// Stand-in for UT's tracker (outside tracking SDK): keeps global and page properties and the hits sent, in memory;
// registered tracker listeners hear page and send calls.
package com.ut.mini;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.ut.mini.module.trackerlistener.UTTrackerListener;
import com.ut.mini.module.trackerlistener.UTTrackerListenerMgr;

public class UTTracker {
    /** The hits sent, oldest first. */
    public final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> globals = new HashMap<>();
    private final Map<Object, Map<String, String>> pageProperties = new WeakHashMap<>();
    private final Map<Object, String> pageNames = new WeakHashMap<>();
    private Map<String, String> nextPageProperties = new HashMap<>();

    public void send(Map<String, String> hit) {
        if (hit == null) return;
        Map<String, String> copy = new HashMap<>(hit);
        for (UTTrackerListener l : UTTrackerListenerMgr.getInstance().getListeners()) l.send(this, copy);
        sent.add(copy);
    }

    public synchronized String getGlobalProperty(String key) {
        return globals.get(key);
    }

    public synchronized void setGlobalProperty(String key, String value) {
        globals.put(key, value);
    }

    public synchronized void removeGlobalProperty(String key) {
        globals.remove(key);
    }

    public synchronized void pageAppear(Object page) {
        pageAppear(page, page == null ? null : page.getClass().getSimpleName());
    }

    public synchronized void pageAppear(Object page, String pageName) {
        pageNames.put(page, pageName);
        Map<String, String> props = pageProperties.computeIfAbsent(page, k -> new HashMap<>());
        props.putAll(nextPageProperties);
        nextPageProperties = new HashMap<>();
        for (UTTrackerListener l : UTTrackerListenerMgr.getInstance().getListeners()) l.pageAppear(this, page, pageName, false);
    }

    public void pageAppearDonotSkip(Object page) {
        pageAppear(page);
    }

    public void pageAppearDonotSkip(Object page, String pageName) {
        pageAppear(page, pageName);
    }

    public synchronized void pageDisAppear(Object page) {
        for (UTTrackerListener l : UTTrackerListenerMgr.getInstance().getListeners()) l.pageDisAppear(this, page);
        Map<String, String> hit = new HashMap<>();
        hit.put("page", pageNames.get(page));
        Map<String, String> props = pageProperties.get(page);
        if (props != null) hit.putAll(props);
        sent.add(hit);
    }

    public synchronized void updatePageName(Object page, String pageName) {
        pageNames.put(page, pageName);
        for (UTTrackerListener l : UTTrackerListenerMgr.getInstance().getListeners()) l.updatePageName(this, page, pageName);
    }

    public synchronized void updatePageProperties(Object page, Map<String, String> properties) {
        if (properties != null) pageProperties.computeIfAbsent(page, k -> new HashMap<>()).putAll(properties);
    }

    public synchronized void updatePageProperties(Map<String, String> properties) {
        if (properties != null) nextPageProperties.putAll(properties);
    }

    public synchronized void updateNextPageProperties(Map<String, String> properties) {
        if (properties != null) nextPageProperties.putAll(properties);
        for (UTTrackerListener l : UTTrackerListenerMgr.getInstance().getListeners()) l.updateNextPageProperties(this, properties);
    }

    public synchronized Map<String, String> getPageProperties(Object page) {
        Map<String, String> props = pageProperties.get(page);
        return props == null ? new HashMap<>() : new HashMap<>(props);
    }

    /** The spm-url the page came with (from the previous page's next-page properties). */
    public synchronized String getPageSpmUrl(Object page) {
        Map<String, String> props = pageProperties.get(page);
        return props == null ? null : props.get("spm-url");
    }

    public synchronized void skipPage(Object page) {
        pageNames.remove(page);
    }

    /** Exposure blocks: view -> {block, viewId, args}; each refresh sends the tagged views' exposures again. */
    private final Map<Object, Object[]> exposureTags = new WeakHashMap<>();

    public synchronized void setExposureTag(Object view, String block, String viewId, Map<String, String> args) {
        if (view != null) exposureTags.put(view, new Object[]{block, viewId, args == null ? new HashMap<String, String>() : new HashMap<>(args)});
    }

    public void refreshExposureData() {
        refreshExposureData(null);
    }

    @SuppressWarnings("unchecked")
    public synchronized void refreshExposureData(String block) {
        for (Object[] tag : exposureTags.values()) {
            if (block == null || block.equals(tag[0])) {
                Map<String, String> hit = new HashMap<>((Map<String, String>) tag[2]);
                hit.put("_field_event_id", "2201");
                hit.put("_field_arg1", (String) tag[0]);
                send(hit);
            }
        }
    }

    public synchronized void refreshExposureDataByViewId(String viewId, String bindId) {
        for (Object[] tag : exposureTags.values()) {
            if (viewId != null && viewId.equals(tag[1])) {
                refreshExposureData((String) tag[0]);
                return;
            }
        }
    }

    public void setCommitImmediatelyExposureBlock(String block) {
        refreshExposureData(block);
    }
}
