/*
 * Debug screen built in code without a layout file. It copies the route set from
 * StaticFlutterRouteChecker, sorts it and lists it, and a tap opens that route through
 * FlutterBoost with empty arguments.
 */
package com.briretec.inspect.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briretec.flutter.api.route.StaticFlutterRouteChecker;
import com.idlefish.flutterboost.FlutterBoost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Debug menu screen: the Flutter routes the app ships (flutter_routes.json); tapping one opens it.
 */
public class FlutterRouteListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied so that sorting acts on this list only; the adapter and the click handler share
        // it, so a tapped position indexes the same route that is shown.
        final List<String> routes = new ArrayList<>(StaticFlutterRouteChecker.getAllRoutes());
        Collections.sort(routes);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, routes));
        list.setOnItemClickListener((parent, view, position, id) ->
                FlutterBoost.instance().open(routes.get(position), new HashMap<>()));
        setContentView(list);
    }
}
