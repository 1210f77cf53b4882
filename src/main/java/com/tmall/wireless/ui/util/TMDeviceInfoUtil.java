/*
 * Reads the default display's metrics once through the application context and serves density and
 * size values from them. instance() creates one shared object on the first call with a non-null
 * context; calls before that with a null context return null. If no window manager is available,
 * dm stays null and the getters return fallbacks: 0 for density, width and height, and
 * DENSITY_XHIGH for dpi.
 */
package com.tmall.wireless.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class TMDeviceInfoUtil {

	private static TMDeviceInfoUtil singletonHolder;

	private DisplayMetrics dm = null;

	public TMDeviceInfoUtil(Context context) {

		try {
			WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			if (wm != null) {
				dm = new DisplayMetrics();
				Display display = wm.getDefaultDisplay();
				// A null display leaves dm as a freshly constructed DisplayMetrics, so the getters
				// read its default values rather than the fallbacks.
				if (display != null) {
					com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getMetrics(display, dm);
				}
			}
		}
		catch (Throwable t) {
			// Any Throwable, checked or not, leaves the constructor unchanged and unwrapped.
			throw sneakyRethrow(t);
		}
	}

	public static TMDeviceInfoUtil instance(Context context) {

		if (singletonHolder == null && context != null) {
			singletonHolder = new TMDeviceInfoUtil(context);
		}

		return singletonHolder;
	}

	public float getScreenDensity() {

		if (dm != null) {
			return dm.density;
		}
		else {
			return 0;
		}
	}

	public int getScreenDensityDpi() {

		if (dm != null) {
			return dm.densityDpi;
		}
		else {
			return DisplayMetrics.DENSITY_XHIGH;
		}
	}

	public int getScreenHeight() throws Throwable {

		if (dm != null) {
			return com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(dm);
		}
		else {
			return 0;
		}
	}

	public int getScreenWidth() {

		try {
			if (dm != null) {
				return com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(dm);
			}
			else {
				return 0;
			}
		}
		catch (Throwable t) {
			throw sneakyRethrow(t);
		}
	}

	/**
	 * Rethrows any throwable unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
