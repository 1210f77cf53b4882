/*
 * Checks network reachability by probing a URL in the background and reporting the result on the
 * UI thread through a callback. isInnerNet passes the fixed address to checkPermission, which
 * starts an ExecuteTask with the URL and callback as its two parameters. doInBackground unpacks
 * them in that order and runs checkUrlConnect. onPostExecute then hands the boolean to the
 * callback.
 */
package com.briretec.client.uitils;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 判断是否处于内网环境
 */
public class NetworkVerifyUtil {
    private static final String INNER_NET_ADDRESS = "https://intranet-check.example";
    /**
     * Milliseconds, applied only as the connect timeout.
     */
    private static final int TIME_OUT = 1000;

    public interface VerifyCallBack {
        void onResult(boolean isValid);
    }

    public static class ExecuteTask extends AsyncTask<Object, Void, Boolean> {
        private VerifyCallBack callBack;

        @Override
        public Boolean doInBackground(Object... params) {
            // params must be exactly (String url, VerifyCallBack) in this order; any other type or
            // order throws ClassCastException on the worker thread.
            String checkUrl = (String) params[0];
            callBack = (VerifyCallBack) params[1];

            return checkUrlConnect(checkUrl, TIME_OUT);
        }

        @Override
        public void onPostExecute(Boolean isInner) {
            if (callBack != null) {
                callBack.onResult(isInner);
                // Clearing the field delivers the result at most once and releases the callback.
                callBack = null;
            }
        }
    }

    public static void checkPermission(String checkUrl, VerifyCallBack callBack) {
        new ExecuteTask().execute(checkUrl, callBack);
    }

    /**
     * Connects to the given url and returns whether it answers with HTTP 200.
     */
    private static boolean checkUrlConnect(String checkUrl, int timeout) {
        HttpURLConnection httpURLConnection = null;
        // Stays false on any exception, such as a malformed URL or a timeout, and on every code
        // but 200, so a 204 or 302 also yields false.
        boolean result = false;
        try {
            URL url = new URL(checkUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(timeout);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Null when URL parsing or openConnection fails.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return result;
    }

    public static void isInnerNet(VerifyCallBack callback) {
        checkPermission(INNER_NET_ADDRESS, callback);
    }
}
