package com.taobao.alijk.utils;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Sorts a failed mtop response for the MVP models: a network failure or an expired session. A null
 * response counts as a network failure.
 */
public class ResponseUtils {
    public static boolean isNetWorkError(MtopResponse response) {
        return response == null || response.isNetworkError();
    }

    public static boolean isSessionInValid(MtopResponse response) {
        return response != null && response.isSessionInvalid();
    }
}
