// Stand-in for Honor push's instance id (a phone maker's push service, not rebuilt): no push service here, a token
// request fails.
package com.hihonor.push.sdk;

import android.content.Context;

import com.hihonor.push.sdk.common.data.ApiException;

public class HonorInstanceId {
    public static HonorInstanceId getInstance(Context context) {
        return new HonorInstanceId();
    }

    public String getPushToken() throws ApiException {
        throw new ApiException(-1, "Honor push service is not available");
    }
}
