/*
 * Static logging front end that formats a message, can append a throwable's stack trace, and
 * writes the result to the Android log under the image loader's tag. Every level method funnels
 * into log, which first checks the global enabled switch; debug also checks debugEnabled before
 * any formatting is done.
 */
package app.image.util;

import app.image.core.ImageLoader;

import android.util.Log;

public final class AppLog {

	/**
	 * Volatile so that a switch flipped on one thread is seen by logging calls on other threads.
	 */
	public static volatile boolean enabled = true;
	public static volatile boolean debugEnabled = false;

	public static void debug(String message, Object... args) {
		if (debugEnabled) {
			log(Log.DEBUG, null, message, args);
		}
	}

	public static void info(String message, Object... args) {
		log(Log.INFO, null, message, args);
	}

	public static void warn(String message, Object... args) {
		log(Log.WARN, null, message, args);
	}

	public static void error(String message, Object... args) {
		log(Log.ERROR, null, message, args);
	}

	/**
	 * Enables/disables debug logging.
	 */
	public static void setDebugEnabled(boolean debugEnabled) {
		AppLog.debugEnabled = debugEnabled;
	}

	public static void logThrowable(Throwable ex) {
		log(Log.ERROR, ex, null);
	}

	public static void log(int priority, Throwable throwable, String message, Object... args) {
		if (!enabled) return;
		// Formatting runs only when arguments are passed, so a message without arguments is
		// printed as is, percent signs included.
		if (args.length > 0) message = String.format(message, args);

		if (throwable != null) {
			// With no message, as from logThrowable, the throwable's own message heads the output,
			// followed by its stack trace.
			if (message == null) message = throwable.getMessage();
			message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(throwable));
		}

		Log.println(priority, ImageLoader.TAG, message);
	}
}
