/*
 * Identifies the vendor ROM by probing system properties through the getprop command, caching the
 * result in static fields so later checks skip the probes. isRom tries known properties in a fixed
 * order and keeps the first non-empty value in romInfo. If none is set, it falls back to
 * Build.DISPLAY and then the uppercased manufacturer.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 检测rom信息
 */
public class RomDetector {
	public static String romName;
	public static String romInfo;

	public static boolean isFlyme() throws Throwable {
		return isRom("FLYME");
	}

	public static boolean isMiui() throws Throwable {
		return isRom("MIUI");
	}

	public static boolean isRom(String name) throws Throwable {
		// After the first call the cached name answers every query, whatever name is asked for.
		if (romName != null) return romName.equals(name);
		if (!TextUtils.isEmpty(romInfo = getSystemProperty("ro.miui.ui.version.name"))) {
			romName = "MIUI";
		} else if (!TextUtils.isEmpty(romInfo = getSystemProperty("ro.build.version.emui"))) {
			romName = "EMUI";
		} else if (!TextUtils.isEmpty(romInfo = getSystemProperty("ro.build.version.opporom"))) {
			romName = "OPPO";
		} else if (!TextUtils.isEmpty(romInfo = getSystemProperty("ro.vivo.os.version"))) {
			romName = "VIVO";
		} else if (!TextUtils.isEmpty(romInfo = getSystemProperty("ro.smartisan.version"))) {
			romName = "SMARTISAN";
		} else if ((romInfo = Build.DISPLAY).toUpperCase().contains("FLYME")) {
			romName = "FLYME";
		} else {
			romInfo = "unknown";
			romName = com.alibaba.wireless.security.aopsdk.replace.android.os.Build.getMANUFACTURER().toUpperCase();
		}
		return romName.equals(name);
	}

	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		Process p = null;
		try {
			// Only the first line of getprop's output is kept; an IOException gives null.
			p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(
					new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			return null;
		} finally {
			if (p != null) {
				// The child process is destroyed on every path once read.
				p.destroy();
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return line;
	}
}
