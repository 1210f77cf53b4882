/*
 * Marker type; WorkerTask casts its executor to this, then to NetworkHelper, before uploading.
 */
package com.efs.sdk.base.core.sink;

public interface RequestExecutor {
}
