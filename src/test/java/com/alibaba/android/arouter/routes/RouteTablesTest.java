/*
 * Collects every route that the generated ARouter group tables register, then checks each one
 * through ARouter itself. An activity route must start an intent for its destination class, and
 * that intent must resolve against the manifest. A provider route must return an instance of its
 * destination, both by path and through each provider interface the destination declares. A path
 * that no table registers must start nothing.
 */
package com.alibaba.android.arouter.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/** Every route of every group table: activities open by path (and stand in the manifest), providers come by path and by interface. */
@RunWith(RobolectricTestRunner.class)
public class RouteTablesTest {

    private static Map<String, RouteMeta> allRoutes() throws Exception {
        // The class location is turned into a File, so the compiled tables must sit as files in a
        // directory on the classpath, not inside a jar.
        File dir = new File(ARouter$$Group$$main.class.getResource("ARouter$$Group$$main.class").toURI()).getParentFile();
        // A TreeMap keeps the routes in path order whatever order dir.list returns. If two tables
        // register the same path, the table loaded later wins.
        Map<String, RouteMeta> routes = new TreeMap<>();
        for (String file : dir.list()) {
            if (file.startsWith("ARouter$$Group$$") && file.endsWith(".class")) {
                // Loads each table by name from this test's package and has it add its routes to
                // the shared map.
                Class<?> table = Class.forName(RouteTablesTest.class.getPackage().getName() + "." + file.replace(".class", ""));
                ((IRouteGroup) table.getDeclaredConstructor().newInstance()).loadInto(routes);
            }
        }
        return routes;
    }

    @Test
    public void eachActivityPathOpensItsScreenAndEachProviderIsFound() throws Exception {
        ARouter.init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, RouteMeta> routes = allRoutes();
        // Fails a scan that finds few or no tables, which would otherwise pass with nothing
        // checked.
        assertTrue(routes.size() > 40);
        for (Map.Entry<String, RouteMeta> route : routes.entrySet()) {
            Class<?> target = route.getValue().getDestination();
            if (route.getValue().getType() == RouteType.ACTIVITY) {
                ARouter.getInstance().build(route.getKey()).navigation(from);
                Intent started = shadowOf(from).getNextStartedActivity();
                assertNotNull(route.getKey(), started);
                assertEquals(route.getKey(), target.getName(), started.getComponent().getClassName());
                // resolveActivity returns null when no manifest entry matches the intent.
                assertNotNull(route.getKey() + " is not in the manifest", from.getPackageManager().resolveActivity(started, 0));
            } else {
                assertEquals(RouteType.PROVIDER, route.getValue().getType());
                // Without a context, navigation returns the provider object instead of starting
                // anything.
                Object provider = ARouter.getInstance().build(route.getKey()).navigation();
                assertTrue(route.getKey(), target.isInstance(provider));
                // getInterfaces lists only the interfaces the destination class declares itself,
                // not those of its superclasses. Each subinterface of IProvider must return the
                // very same instance.
                for (Class<?> service : target.getInterfaces()) {
                    if (IProvider.class.isAssignableFrom(service) && service != IProvider.class) {
                        assertSame(route.getKey(), provider, ARouter.getInstance().navigation(service.asSubclass(IProvider.class)));
                    }
                }
            }
        }
        // A path no table names opens nothing.
        assertNull(ARouter.getInstance().build("/main/no_such_page").navigation(from));
        assertNull(shadowOf(from).getNextStartedActivity());
        assertFalse(routes.containsKey("/main/no_such_page"));
    }
}
