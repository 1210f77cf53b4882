package app.http.cnki;

import android.provider.Settings;

import com.dramelor.sdk.admin.DramelorManager;

/**
 * Identifies this device in requests that carry a user mark (the e-mail request's uid).
 */
public class RequestSigner {

    public static String getDeviceId() {
        String id = Settings.Secure.getString(DramelorManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
