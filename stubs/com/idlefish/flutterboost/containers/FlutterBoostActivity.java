// Stand-in for FlutterBoost's page container (outside Flutter plugin): an activity holding an empty Flutter
// view for the page named in its intent (the Dart page itself does not run here).
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FlutterBoostActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_URL_PARAM = "url_param";

    public static Intent intent(Context context, Class<? extends FlutterBoostActivity> type, String url, Map<String, Object> params) {
        return new Intent(context, type).putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_URL_PARAM, params == null ? new HashMap<String, Object>() : new HashMap<>(params));
    }

    public FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public String getUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    public Serializable getUrlParams() {
        return getIntent().getSerializableExtra(EXTRA_URL_PARAM);
    }
}
