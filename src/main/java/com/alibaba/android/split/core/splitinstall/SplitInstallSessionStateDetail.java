/*
 * Holds one snapshot of a split install session's fields and gives it value semantics. Instances
 * come from SplitInstallSessionState.create or straight from the constructors; the fields are
 * fixed at construction, though lists and intents are kept by reference as passed. equals and
 * hashCode use the same nine fields and leave out errorType and args, and toString lays out every
 * field except args for logging.
 */
package com.alibaba.android.split.core.splitinstall;

import android.app.PendingIntent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

final class SplitInstallSessionStateDetail extends SplitInstallSessionState {
    private final String args;
    private final long bytes_downloaded;
    private final int error_code;
    private final int error_type;
    /**
     * Split file intents that the registry passes to SplitLoader.load through getIntents; null
     * when the bundle had no split_file_intents.
     */
    private final List<Parcelable> intents;
    /**
     * Stored as passed and possibly null; this class overrides the base's copying accessors, so
     * callers get this reference itself.
     */
    private final List languages;
    private final List module_names;
    private final int session_id;
    private final int status;
    private final long total_bytes_to_download;
    private final PendingIntent user_confirmation_intent;

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public String args() {
        return this.args;
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public final long bytesDownloaded() {
        return this.bytes_downloaded;
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        // Same object is equal without checking any field.
        if (o == this) {
            return true;
        }
        // Accepts any SplitInstallSessionState, not only this class, and compares through the
        // other side's accessors.
        if (!(o instanceof SplitInstallSessionState)) {
            return false;
        }
        SplitInstallSessionState splitInstallSessionState = (SplitInstallSessionState) o;
        // Scalars are checked first, and a mismatch in any of them skips the list and intent
        // checks; errorType and args play no part in equality.
        if (this.session_id == splitInstallSessionState.sessionId() && this.status == splitInstallSessionState.status() && this.error_code == splitInstallSessionState.errorCode() && this.bytes_downloaded == splitInstallSessionState.bytesDownloaded() && this.total_bytes_to_download == splitInstallSessionState.totalBytesToDownload()) {
            List moduleNames = this.module_names;
            // A null field matches only a null on the other side; otherwise List.equals compares
            // elements pairwise in order.
            if (moduleNames == null) {
                if (splitInstallSessionState.moduleNames() != null) {
                    return false;
                }
            } else if (!moduleNames.equals(splitInstallSessionState.moduleNames())) {
                return false;
            }
            List languages = this.languages;
            if (languages == null) {
                if (splitInstallSessionState.languages() != null) {
                    return false;
                }
            } else if (!languages.equals(splitInstallSessionState.languages())) {
                return false;
            }
            PendingIntent pendingIntent = this.user_confirmation_intent;
            if (pendingIntent == null) {
                if (splitInstallSessionState.resolutionIntent() != null) {
                    return false;
                }
            } else if (!pendingIntent.equals(splitInstallSessionState.resolutionIntent())) {
                return false;
            }
            // The parcelable list depends on each element's own equals.
            List<Parcelable> intents = this.intents;
            if (intents == null) {
                if (splitInstallSessionState.getIntents() != null) {
                    return false;
                }
            } else if (!intents.equals(splitInstallSessionState.getIntents())) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public final int errorCode() {
        return this.error_code;
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public final int errorType() {
        return this.error_type;
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public final List getIntents() {
        return this.intents;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Multiply-xor chain with 1000003: each step xors in one field, then multiplies. Longs
        // fold their two halves, e.g. bytesDownloaded 4294967301 (2^32 + 5) gives 4294967301 ^ 1 =
        // 4294967300, whose low 32 bits are 4.
        int hash = (((((((this.session_id ^ 1000003) * 1000003) ^ this.status) * 1000003) ^ this.error_code) * 1000003) ^ ((int) (this.bytes_downloaded ^ (this.bytes_downloaded >>> 32)))) * 1000003;
        long totalBytes = this.total_bytes_to_download;
        int hashWithTotal = (hash ^ ((int) (totalBytes ^ (totalBytes >>> 32)))) * 1000003;
        List moduleNames = this.module_names;
        // A null list or intent contributes 0, matching equals, which treats two nulls as equal.
        int hashWithModules = hashWithTotal ^ (moduleNames == null ? 0 : moduleNames.hashCode());
        int scaledModules = hashWithModules * 1000003;
        List languages = this.languages;
        int hashWithLanguages = scaledModules ^ (languages == null ? 0 : languages.hashCode());
        int scaledLanguages = hashWithLanguages * 1000003;
        PendingIntent pendingIntent = this.user_confirmation_intent;
        int hashWithIntent = scaledLanguages ^ (pendingIntent == null ? 0 : pendingIntent.hashCode());
        int scaledIntent = hashWithIntent * 1000003;
        List<Parcelable> intents = this.intents;
        // Leaves out errorType and args just as equals does, so two equal instances of this class
        // hash alike.
        return scaledIntent ^ (intents != null ? intents.hashCode() : 0);
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public final List languages() {
        return this.languages;
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public final List moduleNames() {
        return this.module_names;
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public final PendingIntent resolutionIntent() {
        return this.user_confirmation_intent;
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public final int sessionId() {
        return this.session_id;
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public final int status() {
        return this.status;
    }

    @Override // java.lang.Object
    public final String toString() {
        int sessionId = this.session_id;
        int status = this.status;
        int errorCode = this.error_code;
        long bytesDownloaded = this.bytes_downloaded;
        int errorType = this.error_type;
        long totalBytesToDownload = this.total_bytes_to_download;
        // String.valueOf turns a null field into the text null instead of throwing.
        String moduleNamesText = String.valueOf(this.module_names);
        String languagesText = String.valueOf(this.languages);
        String resolutionIntentText = String.valueOf(this.user_confirmation_intent);
        String intentsText = String.valueOf(this.intents);
        // Capacity is the variable text lengths plus a fixed 251; it only sizes the builder up
        // front, and a longer result still grows it.
        StringBuilder sb = new StringBuilder(moduleNamesText.length() + 251 + languagesText.length() + resolutionIntentText.length() + intentsText.length());
        sb.append("SplitInstallSessionState{sessionId=");
        sb.append(sessionId);
        sb.append(", status=");
        sb.append(status);
        sb.append(", errorCode=");
        sb.append(errorCode);
        sb.append(", errorType=");
        sb.append(errorType);
        sb.append(", bytesDownloaded=");
        sb.append(bytesDownloaded);
        sb.append(", totalBytesToDownload=");
        sb.append(totalBytesToDownload);
        sb.append(", moduleNamesNullable=");
        sb.append(moduleNamesText);
        sb.append(", languagesNullable=");
        sb.append(languagesText);
        sb.append(", resolutionIntent=");
        sb.append(resolutionIntentText);
        sb.append(", splitFileIntents=");
        sb.append(intentsText);
        sb.append("}");
        return sb.toString();
    }

    @Override // com.alibaba.android.split.core.splitinstall.SplitInstallSessionState
    public final long totalBytesToDownload() {
        return this.total_bytes_to_download;
    }

    public SplitInstallSessionStateDetail(int sessionId, int status, int errorType, int errorCode, long bytesDownloaded, long totalBytesToDownload, List<String> moduleNames, List<String> languages, PendingIntent confirmationIntent, ArrayList<Parcelable> intents) {
        // Shorter form for callers with no args; args is filled with an empty string.
        this(sessionId, status, errorType, errorCode, bytesDownloaded, totalBytesToDownload, moduleNames, languages, confirmationIntent, intents, "");
    }

    public SplitInstallSessionStateDetail(int sessionId, int status, int errorType, int errorCode, long bytesDownloaded, long totalBytesToDownload, List<String> moduleNames, List<String> languages, PendingIntent confirmationIntent, ArrayList<Parcelable> intents, String args) {
        this.session_id = sessionId;
        this.status = status;
        this.error_type = errorType;
        this.error_code = errorCode;
        this.bytes_downloaded = bytesDownloaded;
        this.total_bytes_to_download = totalBytesToDownload;
        // Lists are stored by reference, not copied, so later changes by the caller show through
        // this state.
        this.module_names = moduleNames;
        this.languages = languages;
        this.user_confirmation_intent = confirmationIntent;
        this.intents = intents;
        this.args = args;
    }
}
