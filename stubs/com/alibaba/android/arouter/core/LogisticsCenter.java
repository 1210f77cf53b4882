// Stand-in for ARouter's LogisticsCenter: finds each group table (com.alibaba.android.arouter.routes.ARouter$$Group$$<group>)
// by its class name, completes postcards from it and keeps one instance of each provider.
package com.alibaba.android.arouter.core;

import android.content.Context;

import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class LogisticsCenter {
    private static final String ROUTES_PACKAGE = "com.alibaba.android.arouter.routes";
    private static final String GROUP_PREFIX = "ARouter$$Group$$";

    private static final Map<String, RouteMeta> routes = new HashMap<>();
    private static final Set<String> loadedGroups = new HashSet<>();
    private static final Map<Class<?>, IProvider> providers = new HashMap<>();
    private static Context context;

    /**
     * ARouter's init takes a thread pool and loads the route index tables from the app's dex
     * files; this stub only keeps the context, and each group table loads on first use.
     */
    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    /** Fills the postcard's type and target from its group table; a provider's instance comes with it. */
    public static synchronized void completion(Postcard postcard) {
        if (postcard == null) {
            throw new NoRouteFoundException("No postcard!");
        }
        String path = postcard.getPath();
        String group = groupOf(path);
        // ARouter finds the group through its index filled at init; here the group table class is
        // looked up by its generated name, so a group without one gives the exception below.
        RouteMeta meta = group != null && loadGroup(group) ? routes.get(path) : null;
        if (meta == null) {
            throw new NoRouteFoundException("There is no route match the path [" + path + "], in group [" + group + "]");
        }
        postcard.setMeta(meta);
        if (meta.getType() == RouteType.PROVIDER) {
            postcard.setProvider(provider(meta.getDestination()));
        }
    }

    /** The provider whose class implements the given interface, searched through every group table. */
    public static synchronized Object providerFor(Class<?> service) {
        for (String group : groupNames()) {
            loadGroup(group);
        }
        for (RouteMeta meta : routes.values()) {
            if (meta.getType() == RouteType.PROVIDER && service.isAssignableFrom(meta.getDestination())) {
                return provider(meta.getDestination());
            }
        }
        return null;
    }

    private static IProvider provider(Class<?> cls) {
        IProvider provider = providers.get(cls);
        if (provider == null) {
            try {
                provider = (IProvider) cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create provider " + cls.getName(), e);
            }
            provider.init(context);
            providers.put(cls, provider);
        }
        return provider;
    }

    private static String groupOf(String path) {
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        int end = path.indexOf('/', 1);
        return end > 1 ? path.substring(1, end) : null;
    }

    private static boolean loadGroup(String group) {
        if (loadedGroups.contains(group)) {
            return true;
        }
        try {
            Class<?> table = Class.forName(ROUTES_PACKAGE + "." + GROUP_PREFIX + group);
            ((IRouteGroup) table.getDeclaredConstructor().newInstance()).loadInto(routes);
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load route group " + group, e);
        }
        loadedGroups.add(group);
        return true;
    }

    /** Names of the group tables on the class path (class files in a directory or a jar). */
    private static Set<String> groupNames() {
        Set<String> names = new TreeSet<>();
        String dir = ROUTES_PACKAGE.replace('.', '/');
        try {
            Enumeration<URL> urls = LogisticsCenter.class.getClassLoader().getResources(dir);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    String[] files = new File(url.toURI()).list();
                    for (String file : files != null ? files : new String[0]) {
                        addGroup(names, file);
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(dir + "/")) {
                            addGroup(names, name.substring(dir.length() + 1));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            return names;
        }
        return names;
    }

    private static void addGroup(Set<String> names, String file) {
        if (file.startsWith(GROUP_PREFIX) && file.endsWith(".class")) {
            names.add(file.substring(GROUP_PREFIX.length(), file.length() - ".class".length()));
        }
    }
}
