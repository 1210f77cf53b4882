/*
 * Stores, reads and removes string values in one private SharedPreferences file through static
 * calls. init must run first to capture the application context; before that the context is null,
 * so the first lookup throws inside the try and reads return the default. The public methods pass
 * the saved context to private overloads, which open the preferences once, cache the instance, and
 * then read or edit it. Writes go through applySharedPreference. All errors are swallowed, so a
 * failed read returns defValue and a failed write is dropped without notice.
 */
package com.briretec.dinamicX.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences
 */
public class AHDxSPUtil {
    

    public static final String DEFAULT_FILE_NAME = "ah_dx_pref";
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    private static SharedPreferences mInstance;


    
    public static void init(Context context){
        // The application context is kept instead of the caller's context, so no Activity stays
        // alive in this static field; the StaticFieldLeak suppression on mContext depends on this.
        mContext = context.getApplicationContext();
    }

    public static void remove(String key){
        remove(mContext,key);
    }

    public static void putStringValue(String key, String value) {
        putStringValue(mContext, key, value);
    }

    public static String getStringValue(String key, String defValue) {
        return getStringValue(mContext, key, defValue);
    }

    private static String getStringValue(Context context, String key, String defValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            if (sharedPreferences != null) {
                return sharedPreferences.getString(key, defValue);
            }
        } catch (Throwable e) {
        }
        // Reached when the preferences could not be opened or the read threw, for example when
        // init was never called.
        return defValue;
    }

    private static void putStringValue(Context context, String key, String value) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null) {
                    edit.putString(key, value);
                    applySharedPreference(edit);
                }
            }
        } catch (Throwable e) {
        }
    }


    private static void remove(Context context, String key){
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            if(sharedPreferences !=null){
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null) {
                    edit.remove(key);
                    applySharedPreference(edit);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    private static SharedPreferences getSharedPreferences(Context context) {
        // The first context that gets through here fixes the instance, and later calls ignore
        // their context argument.
        if (mInstance == null) {
            mInstance =
                    context.getSharedPreferences(DEFAULT_FILE_NAME,
                            Context.MODE_PRIVATE);
        }

        return mInstance;
    }

    /**
     * apply updates memory at once and writes to disk in the background; the synchronous commit
     * runs only if apply throws.
     */
    private static void applySharedPreference(SharedPreferences.Editor edit) {
        if (edit != null) {

            try {
                edit.apply();
            } catch (Throwable error) {
                edit.commit();
            }
        }
    }

}
