/*
 * Wraps one private SharedPreferences file as a lazily created singleton. Each user getter and
 * setter prefixes its key with the current user id. Writes use apply, so they are queued rather
 * than written before the call returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.admin.DramelorSDK;

/**
 * The reader's settings file; "user" values are kept per user id (search filters, e-mail).
 */
public class PrefsStore {

    private static PrefsStore instance;
    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences(DramelorManager.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        // The application context is kept, so the singleton never holds on to an activity.
        instance = new PrefsStore(context.getApplicationContext());
    }

    /**
     * Synchronized so that two first callers cannot both build the instance; without init it falls
     * back to DramelorManager's context.
     */
    public static synchronized PrefsStore getInstance() {
        if (instance == null) {
            init(DramelorManager.getContext());
        }
        return instance;
    }

    private static String userKey(String key) {
        // The id is read on each call, so changing users changes the keys. For example, id 42 and
        // key "filter" give "42_filter".
        return DramelorSDK.getUserId() + "_" + key;
    }

    public String getUserString(String key) {
        return prefs.getString(userKey(key), "");
    }

    public String getUserStringOrDefault(String key, String defValue) {
        return prefs.getString(userKey(key), defValue);
    }

    public void putUserString(String key, String value) {
        prefs.edit().putString(userKey(key), value).apply();
    }

    public int getUserInt(String key, int defValue) {
        return prefs.getInt(userKey(key), defValue);
    }

    public void putUserInt(String key, int value) {
        prefs.edit().putInt(userKey(key), value).apply();
    }
}
