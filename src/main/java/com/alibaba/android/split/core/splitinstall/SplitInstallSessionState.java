/*
 * Defines the read-only view of one split install session, and create rebuilds it from a Bundle as
 * a SplitInstallSessionStateDetail.
 */
package com.alibaba.android.split.core.splitinstall;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class SplitInstallSessionState {
    /**
     * Reads each field by a fixed key. Under Bundle's defaults a missing int or long key yields 0
     * and a missing list, parcelable or string yields null, so a sparse bundle still gives a
     * state, but one whose lists or intent may be null.
     */
    public static SplitInstallSessionState create(Bundle bundle) {
        return new SplitInstallSessionStateDetail(bundle.getInt("session_id"), bundle.getInt("status"), bundle.getInt("error_type"), bundle.getInt("error_code"), bundle.getLong("bytes_downloaded"), bundle.getLong("total_bytes_to_download"), bundle.getStringArrayList("module_names"), bundle.getStringArrayList("languages"), (PendingIntent) bundle.getParcelable("user_confirmation_intent"), bundle.getParcelableArrayList("split_file_intents"), bundle.getString("args"));
    }

    public abstract String args();

    public abstract long bytesDownloaded();

    public abstract int errorCode();

    public abstract int errorType();

    public abstract List getIntents();

    public List languages() {
        return languages() != null ? new ArrayList(languages()) : new ArrayList();
    }

    public List moduleNames() {
        return moduleNames() != null ? new ArrayList(moduleNames()) : new ArrayList();
    }

    public abstract PendingIntent resolutionIntent();

    public abstract int sessionId();

    public abstract int status();

    public abstract long totalBytesToDownload();
}
