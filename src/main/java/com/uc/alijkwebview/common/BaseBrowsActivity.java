/*
 * Base activity for web pages that keeps each screen's night mode in line with the app-wide
 * AppCompat default. The base context is wrapped with a forced night flag before it is attached.
 * On create, resume and configuration change, the default mode is copied into the local mode
 * before the superclass runs, and on pause the application resources are corrected. It reports
 * page type "web" with no URL.
 */
package com.uc.alijkwebview.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.briretec.client.base.AHBaseActivity;
import com.briretec.client.base.IUrlPage;

public class BaseBrowsActivity extends AHBaseActivity implements IUrlPage {
	private static final String DARK_TAG = "WebViewDark";

	protected final String TAG = getClass().getSimpleName();

	@Override
	public void attachBaseContext(Context newBase) {
		WebViewNightMode.debugResNight(newBase);
		// Wrapping before super makes the activity's base context, and so its resources, start
		// from the forced night flag instead of the system one.
		super.attachBaseContext(WebViewNightMode.wrapBaseContext(newBase));
		WebViewNightMode.debugResNight(this);
	}

	@Override
	public String getPageType() {
		return "web";
	}

	@Override
	public String getPageUrl() {
		return null;
	}

	public void hideDialog() {
		dismissLoading();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int systemNight = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
		AppCompatDelegate delegate = getDelegate();
		// The local mode is synced before super so the delegate applies the new configuration with
		// the app-wide mode.
		WebViewNightMode.syncLocalNightMode(delegate);

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppCompatDelegate delegate = getDelegate();
		WebViewNightMode.syncLocalNightMode(delegate);
		super.onCreate(savedInstanceState);
		WebViewNightMode.debugResNight(this);
		WebViewNightMode.debugResNight(getApplicationContext());
		boolean nightMode = WebViewNightMode.isNightMode(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		WebViewNightMode.debugResNight(getApplicationContext());
		WebViewNightMode.healAppResources(getApplicationContext());

	}

	@Override
	public void onResume() {
		AppCompatDelegate delegate = getDelegate();
		WebViewNightMode.syncLocalNightMode(delegate);
		super.onResume();
		WebViewNightMode.debugResNight(this);
		WebViewNightMode.debugResNight(getApplicationContext());
	}

	public void showDialog() {
		// showDialog and hideDialog only delegate to the inherited loading indicator.
		showLoading();
	}
}
