/*
 * Builds lookup tables from the "app-config" section of a JSON object. Each entry of its "page"
 * array becomes a page config, indexed by page name, by class name (giving the page name) and,
 * when it has one, by class name again (giving the alias). Page objects are made through the
 * registered proxy's datatype factory, so ProxyFactory must hold a proxy before bindData runs.
 * bindData must also run before any lookup, since it creates the maps.
 */
package com.alibaba.android.resourcelocator.datatype.impl;

import com.alibaba.android.resourcelocator.ProxyFactory;
import com.alibaba.android.resourcelocator.datatype.IAppConfig;
import com.alibaba.android.resourcelocator.datatype.IPageConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig implements IAppConfig<JSONObject> {

    private Map<String, IPageConfig> pageMap;

    private Map<String, String> pageReverseMap;

    private Map<String, String> pageAliasMap;

    @Override
    public IPageConfig getPage(String pageName) {
        if (pageName != null) {
            return pageMap.get(pageName);
        }
        return null;
    }

    @Override
    public String getPageAlias(String className) {
        if (className != null) {
            return pageAliasMap.get(className);
        }
        return null;
    }

    public Map<String, IPageConfig> getPageMap() {
        return pageMap;
    }

    @Override
    public String getPageName(String className) {
        if (className != null) {
            return pageReverseMap.get(className);
        }
        return null;
    }

    public void setPageMap(Map<String, IPageConfig> pageMap) {
        this.pageMap = pageMap;
    }

    @Override
    public boolean bindData(JSONObject o) {
        // New maps on every call, so rebinding drops earlier pages; a null object or one without
        // "app-config" leaves all maps empty and still returns true.
        pageMap = new HashMap<>();
        pageReverseMap = new HashMap<>();
        pageAliasMap = new HashMap<>();
        if (o != null) {
            JSONObject app = o.optJSONObject("app-config");
            if (app != null) {

                JSONArray pagesArr = app.optJSONArray("page");
                // Only this object's runtime class is used: the helper creates a fresh instance
                // per array entry and keeps only those whose own bindData succeeds.
                IPageConfig pageConfig = ProxyFactory.getProxy().getDatatypeFactory().createPageConfig();
                JSONDatatypeHelper<IPageConfig> datatypeHelper = new JSONDatatypeHelper<IPageConfig>();
                List<IPageConfig> pageList = datatypeHelper.createArray(pageConfig.getClass(), pagesArr);
                // The helper returns null when "page" is missing, hence the null check.
                if (pageList != null && pageList.size() > 0) {
                    for (IPageConfig page : pageList) {
                        // With duplicate names or class names, the later page overwrites the
                        // earlier entry.
                        pageMap.put(page.getName(), page);
                        pageReverseMap.put(page.getClassName(), page.getName());
                        if (page.hasAlias()) {
                            pageAliasMap.put(page.getClassName(), page.getAlias());
                        }
                    }
                }
            }
        }
        return true;
    }
}
