/*
 * Runs an online license check for an app key. verify records the region, builds the package and
 * key objects, and hands them to an AuthHandler. The handler's check trusts a cached server reply
 * kept in Utils.SpData, and only sends a network request when that cache is missing, expired or
 * unreadable. Requests run on a new thread, POST a signed form body, and report back through
 * IRequestCallback. The handler then parses the reply into an AuthResult, stores it with the retry
 * counters, and retries send exceptions within session, daily and lifetime limits. Outcomes reach
 * native code through nativeOnAuthorizationCallback: 1 for authorized, 0 for refused or given up,
 * -1 for an invalid key.
 */
package io.flutter.embedding.engine.authorization;

import android.text.TextUtils;

import androidx.annotation.Keep;

import io.flutter.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class UserAuthorizationOnline {
    private static final String TAG = "FlutterAuthorization";
    /**
     * Implemented in native code; receives 1, 0 or -1, either from the calling thread during check
     * or later from a request thread.
     */
    public static native void nativeOnAuthorizationCallback(int result);

    /**
     * The region must be set first because AuthRequest's constructor reads Config.serverUrl, which
     * only yields a URL for "INTL" or "CN". Returns check's value: -1 for an invalid key, the
     * cached decision as 1 or 0, or 1 while a network request is still pending, so the final
     * answer may arrive later through the native callback.
     */
    public static int verify(String pkg, String version, String user_id, String region) {
        UserAuthorizationOnline.Config.APP_REGION = region;
        Utils.PackageInfo packageInfo = new Utils.PackageInfo(pkg, version);
        Utils.AuthKey authKey = new Utils.AuthKey(user_id);
        UserAuthorizationOnline.AuthHandler authHandler = new UserAuthorizationOnline.AuthHandler(packageInfo, authKey);
        return authHandler.check();
    }

    /**
     * Holds the state for one verification: a flag that keeps one request in flight, a session
     * attempt counter starting at 1, and the last decision. Persistent counters live in SpData
     * under "sa_d" (date), "sa_dc" (retries that day), "sa_tc" (lifetime retries) and "sa_r" (raw
     * server reply).
     */
    public static class AuthHandler implements UserAuthorizationOnline.IRequestCallback {
        /**
         * True from when requestAuth starts a request until onSuccess or onFailed clears it; also
         * the lock object for onAuthFailed.
         */
        protected final AtomicBoolean mRequesting = new AtomicBoolean(false);
        /**
         * Starts at 1 and rises once per retried failure; it scales the request delay and is
         * compared against maxSessionRetryCount.
         */
        protected final AtomicInteger mRequestCnt = new AtomicInteger(1);
        protected final AtomicBoolean mResult = new AtomicBoolean(false);
        private final Utils.PackageInfo mPkg;
        private final Utils.AuthKey mAuthKey;
        /**
         * Cached on first use so all counters in one session use the same day string, even if the
         * clock passes midnight.
         */
        private volatile String mToday;

        public AuthHandler(Utils.PackageInfo pkg, Utils.AuthKey authKey) {
            mPkg = pkg;
            mAuthKey = authKey;
        }

        /**
         * Attaches the key before logging, so each stats record names the key it was checked with.
         */
        private void doStats(UserAuthorizationOnline.AuthInfo info) {
            info.key = mAuthKey;
            info.commit();
        }

        /**
         * Codes 16 to 19 are the RESPONSE_* reasons raised by Request; any other reason gets the
         * generic message.
         */
        private void reasonResponseDescription(int reason) {
            if (reason == 16) {
                Log.w("FlutterAuthorization", "Response error, unknown server fatal.");
            } else if (reason == 17) {
                Log.w("FlutterAuthorization", "Response error, read data from server failed.");
            } else if (reason == 18) {
                Log.w("FlutterAuthorization", "Response error, Send exception, check your network first.");
            } else if (reason == 19) {
                Log.w("FlutterAuthorization", "Response error, invalid responded data.");
            } else {
                Log.w("FlutterAuthorization", "Result error.");
            }

        }

        /**
         * Serialized on mRequesting because failures arrive from request threads. Only a send
         * exception (18) passes both reason tests; an invalid result (1) and every other code is
         * logged and dropped without a retry.
         */
        private void onAuthFailed(UserAuthorizationOnline.Request request, int reason) {
            synchronized(mRequesting) {
                reasonResponseDescription(reason);
                if (reason == 1 || reason == 18) {
                    if (reason != 1 && reason != 7 && reason != 8 && reason != 11 && reason != 12 && reason != 14 && reason != 15) {
                        // Session count is 1 before any failure, so the first retry makes it 2.
                        int sessionRetry = mRequestCnt.incrementAndGet();
                        // Lifetime count read from storage plus this failure; once it passes 180
                        // the handler stops retrying.
                        int totalRetry = getCurrentTotalRetryCount() + 1;
                        if (totalRetry > maxRetryCount()) {
                            Log.w("FlutterAuthorization", "Exceeded the max retry count: " + maxRetryCount());
                            if (reason != 18) {
                                this.updateAuthResult(false, new UserAuthorizationOnline.AuthInfo(reason, request, (UserAuthorizationOnline.AuthResult)null));
                                UserAuthorizationOnline.nativeOnAuthorizationCallback(0);
                            }

                            return;
                        }

                        int dayRetry = getCurrentDateRetryCount() + 1;
                        // Example: with 8 retries stored for today, dayRetry becomes 9 and reaches
                        // the limit of 9; or a third session failure makes sessionRetry 4, above
                        // 3. Either case stops retrying for this launch.
                        if (dayRetry >= this.maxDayRetryCount() || sessionRetry > this.maxSessionRetryCount()) {
                            Log.d("FlutterAuthorization", "onAF: rdc " + dayRetry + ", " + sessionRetry);
                            Log.w("FlutterAuthorization", "Exceeded the maximum number of retries for a single launch: " + this.maxSessionRetryCount());
                            if (reason != 18) {
                                UserAuthorizationOnline.nativeOnAuthorizationCallback(0);
                            }
                        } else {
                            // Starts another attempt whose delay grows with the session counter
                            // just raised.
                            this.requestAuth(reason);
                        }

                        if (reason != 18) {
                            this.updateRetryInfo(this.getDateToday(), dayRetry, totalRetry);
                            return;
                        }

                        return;
                    }

                    return;
                }

            }
        }

        /**
         * Gate checked before every request: once today's stored retry count reaches 9, native
         * code is told 0 and nothing is sent. getAndSet makes a call made while a request is
         * pending do nothing, so concurrent triggers produce one request.
         */
        private void requestAuth(int reason) {
            if (getCurrentDateRetryCount() >= maxDayRetryCount()) {
                Log.w("FlutterAuthorization", "Exceeded the max retry count of one day: " + maxDayRetryCount());
                UserAuthorizationOnline.nativeOnAuthorizationCallback(0);
                return;
            }

            if (!mRequesting.getAndSet(true)) {
                sendAuthRequest();
            }
        }

        /**
         * Decides from the cache first. A valid cached result is returned at once even when
         * expired, with a background refresh started. An invalid or absent cache, or any
         * exception, starts a request and returns 1 provisionally, leaving the real answer to the
         * native callback.
         */
        public int check() {
            try {
                if (!mAuthKey.isValid) {
                    Log.e("FlutterAuthorization", "Invalid authorization key");
                    UserAuthorizationOnline.nativeOnAuthorizationCallback(-1);
                    return -1;
                }

                UserAuthorizationOnline.AuthResult result = getCachedResult();
                if (result.isValid) {
                    // Expiry only triggers a refresh; the stale decision is still reported below.
                    // AuthResult marks every refusal as expired, so a cached refusal always
                    // refreshes.
                    if (result.isExpired) {
                        requestAuth(3);
                    }

                    // A cached refusal sends no native callback here; the refresh started above
                    // may send one later.
                    if (!result.isAuthorization) {
                        Log.w("FlutterAuthorization", "check: unmatched " + result);
                    } else {
                        UserAuthorizationOnline.nativeOnAuthorizationCallback(1);
                    }

                    // Reason 6 records that the decision came from the cache.
                    this.doStats(new UserAuthorizationOnline.AuthInfo(6, result));
                    int retn = result.isAuthorization ? 1 : 0;
                    return retn;
                }

                Log.d("FlutterAuthorization", "check: invalid cached " + result);
                this.requestAuth(4);
            } catch (Throwable e) {
                Log.d("FlutterAuthorization", "failed", e);
                Log.d("FlutterAuthorization", "check: failed");
                this.requestAuth(5);
            }

            return 1;
        }

        /**
         * Writes the three values in one call so date and counts stay in step; counts are stored
         * as strings and read back with getInt.
         */
        public void updateRetryInfo(String date, int dateCount, int totalCount) {
            Utils.SpData.set(new String[]{"sa_d", "sa_dc", "sa_tc"}, new Object[]{date, String.valueOf(dateCount), String.valueOf(totalCount)});
        }

        /**
         * A stored count from another day is ignored, which resets the daily limit without
         * clearing storage; e.g. "sa_dc" of 5 saved on an earlier day reads as 0.
         */
        public int getCurrentDateRetryCount() {
            String dateToday = this.getDateToday();
            String savedDate = Utils.SpData.get("sa_d");
            return !TextUtils.isEmpty(dateToday) && dateToday.equals(savedDate) ? Utils.SpData.getInt("sa_dc") : 0;
        }

        public String getDateToday() {
            if (TextUtils.isEmpty(this.mToday)) {
                this.mToday = new Utils.DateHelper().toDay();
            }

            return this.mToday;
        }

        /**
         * Not tied to a date, so it only returns to 0 after a successful reply writes zeros.
         */
        public int getCurrentTotalRetryCount() {
            return Utils.SpData.getInt("sa_tc");
        }

        /**
         * Delay is requestInterval times the session counter, e.g. 5000 × 2 = 10000 ms after one
         * retry. A new AuthRequest is built each time, so each one carries a fresh timestamp and
         * body.
         */
        public void sendAuthRequest() {
            (new UserAuthorizationOnline.AuthRequest(this.mPkg, this.mAuthKey)).setDalayedMillis(Config.requestInterval() * (long)this.mRequestCnt.get()).setCallback(this).start();
        }

        /**
         * Clears the in-flight flag before handling the failure, so requestAuth inside
         * onAuthFailed can start the retry.
         */
        public void onFailed(UserAuthorizationOnline.Request request, int reason, Throwable e) {
            Log.e("FlutterAuthorization", "failed: " + reason + "`" + request.getResponseCode() + "`" + request.getResponseBody(), e);
            this.mRequesting.set(false);
            this.onAuthFailed(request, reason);
        }

        /**
         * data is the AuthResult built by AuthRequest.onSuccess. A valid parsed reply is stored,
         * resets both retry counters and reaches native code as 1 or 0. An unparseable reply is
         * handled as an invalid result (1).
         */
        public void onSuccess(UserAuthorizationOnline.Request request, Object data) {
            this.mRequesting.set(false);
            AuthResult result = (UserAuthorizationOnline.AuthResult)data;
            if (result != null && result.isValid) {
                int reason = result.reason;
                // A valid parsed reply leaves reason at 0, so it is recorded as SERVER_RESULT (2).
                if (reason == 0) {
                    reason = 2;
                }

                this.updateAuthResult(result.isAuthorization, new UserAuthorizationOnline.AuthInfo(reason, request, result));
                // The raw reply is stored rather than the parsed one, so getCachedResult re-parses
                // it and re-checks expiry against the current time on later launches.
                this.saveServerResult(result.rawData);
                this.updateRetryInfo(this.getDateToday(), 0, 0);
                UserAuthorizationOnline.nativeOnAuthorizationCallback(result.isAuthorization ? 1 : 0);
            } else {
                this.onAuthFailed(request, 1);
            }

        }

        public void saveServerResult(String data) {
            Utils.SpData.set("sa_r", data);
        }

        public UserAuthorizationOnline.AuthResult getCachedResult() {
            return new UserAuthorizationOnline.AuthResult(Utils.SpData.get("sa_r"));
        }

        /**
         * These three limits match the SettingKeys constants: lifetime, per day and per session.
         */
        public int maxRetryCount() {
            return 180;
        }

        public int maxDayRetryCount() {
            return 9;
        }

        public int maxSessionRetryCount() {
            return 3;
        }

        /**
         * Logs the stats record through doStats, then stores the decision in mResult.
         */
        public void updateAuthResult(boolean result, UserAuthorizationOnline.AuthInfo info) {
            this.doStats(info);
            this.mResult.set(result);
        }
    }

    public interface IRequestCallback {
        void onSuccess(UserAuthorizationOnline.Request request, Object data);

        void onFailed(UserAuthorizationOnline.Request request, int reason, Throwable e);
    }

    /**
     * Small HTTP client. start spawns a thread that may wait, then calls send, which opens the
     * connection, checks the status and reads the body. Results go to the callback through
     * onSuccess or onFailed with a Reason code.
     */
    public static class Request {
        private static final int MAX_BODY_BYTES = 10485760;
        private static final int DEFAULT_BUFFER_SIZE = 1024;
        private static final int DEFAULT_TIME_OUT_MILLIS = 10000;
        private static final int DEFAULT_DEALYED_MILLIS = 60000;
        /**
         * Static, so it counts requests started across every Request instance in the process, and
         * that count stretches the wait before later requests.
         */
        private static final AtomicInteger mRequestCnt = new AtomicInteger(1);
        public static int STATUS_OK = 0;
        public static int STATUS_INVALID_RESPONSE = 1;
        public static int STATUS_READ_FAILED = 2;
        public static int STATUS_EXCEPTION = 3;
        public static int STATUS_INVALID_DATA = 4;
        private final String mUrl;
        protected UserAuthorizationOnline.IRequestCallback mCallback = null;
        private int mConnectTimeout = 10000;
        private int mReadTimeout = 10000;
        private long mDelayedMillis = 60000L;
        private String mRequestBody = null;
        private String mResponseData = null;
        private int mResponseCode = 0;
        private Map<String, String> mHeaders = null;

        public Request(String url) {
            mUrl = url;
        }

        /**
         * Accepts any status from 200 to 303 inclusive; e.g. 204 passes, while 404 is reported as
         * reason 16.
         */
        private boolean isResponseOk(int code) {
            return code >= 200 && code <= 303;
        }

        private void dumpRequest(HttpURLConnection connection, String url) {
        }

        private void dumpResponse(HttpURLConnection connection, String url) {
        }

        /**
         * Headers are applied before the body is written, since request properties must be set
         * before output starts. A write failure is only logged, so the request goes on with
         * whatever was written. The method is picked by whether a body was present: POST with one,
         * GET without.
         */
        private HttpURLConnection createConnection() throws Throwable {
            URL url = new URL(this.mUrl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeout);

            Map<String, String> headers = mHeaders;
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            boolean hasBody = false;
            if (!TextUtils.isEmpty(mRequestBody)) {
                connection.setDoOutput(true);
                hasBody = true;
                OutputStream outputStream = connection.getOutputStream();

                try {
                    if (outputStream != null) {
                        outputStream.write(mRequestBody.getBytes());
                        outputStream.flush();
                    } else {
                        Log.w("FlutterAuthorization", "body stream null");
                    }
                } catch (Throwable e) {
                    Log.w("FlutterAuthorization", "body failed", e);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable ignored) {
                        }
                    }

                }
            }

            if (hasBody) {
                connection.setRequestMethod("POST");
            } else {
                connection.setRequestMethod("GET");
            }

            return connection;
        }

        /**
         * A missing input stream is read from the error stream only for logging and reported as
         * READ_FAILED (17). An empty body is INVALID_DATA (19). Otherwise the text goes to
         * onSuccess, which AuthRequest overrides to parse it.
         */
        private void handleBody(HttpURLConnection connection) throws Throwable {
            InputStream inputStream = connection.getInputStream();
            if (inputStream == null) {
                inputStream = connection.getErrorStream();
                String error = readData(inputStream);
                Log.w("FlutterAuthorization", "handleBody error:" + error);
                onFailed(17);
            } else {
                mResponseData = readData(inputStream);
                if (TextUtils.isEmpty(mResponseData)) {
                    onFailed(19);
                } else {
                    onSuccess(mResponseData);
                }

            }
        }

        /**
         * Lines are concatenated without separators, so a multi-line reply becomes one line. A
         * read error keeps what was read so far, and a null stream returns null.
         */
        private String readData(InputStream inputStream) {
            if (inputStream == null) {
                return null;
            } else {
                BufferedReader bufReader = null;
                StringBuilder content = new StringBuilder();

                try {
                    bufReader = new BufferedReader(new InputStreamReader(inputStream));

                    for(String line = null; (line = bufReader.readLine()) != null; content.append(line)) {
                    }
                } catch (Throwable e) {
                    Log.w("FlutterAuthorization", "readData failed", e);
                } finally {
                    if (bufReader != null) {
                        try {
                            bufReader.close();
                        } catch (Throwable ignored) {
                        }
                    }

                }

                return content.toString();
            }
        }

        /**
         * Both overloads assume mCallback is set, which start checks before send runs on its
         * thread.
         */
        public void onFailed(int reason) {
            mCallback.onFailed(Request.this, reason, (Throwable)null);
        }

        public void onFailed(int reason, Throwable e) {
            mCallback.onFailed(this, reason, e);
        }

        public void onSuccess(Object data) {
            mCallback.onSuccess(Request.this, data);
        }

        /**
         * The header map is created on first use; a repeated key replaces the earlier value.
         */
        public Request addHeader(String key, String value) {
            if (mHeaders == null) {
                mHeaders = new HashMap();
            }

            mHeaders.put(key, value);
            return this;
        }

        public Request setReadTimeout(int readTimeout) {
            mReadTimeout = readTimeout;
            return this;
        }

        public Request setConnectTimeout(int connectTimeout) {
            mConnectTimeout = connectTimeout;
            return this;
        }

        public Request setCallback(UserAuthorizationOnline.IRequestCallback callback) {
            mCallback = callback;
            return this;
        }

        public Request setDalayedMillis(long millis) {
            mDelayedMillis = millis;
            return this;
        }

        public Request setBody(String body) {
            mRequestBody = body;
            return this;
        }

        /**
         * Returns false without starting anything when the URL is empty, e.g. a region other than
         * "INTL" or "CN", or when no callback is set; in that case no callback fires.
         */
        public boolean start() {
            if (!TextUtils.isEmpty(mUrl) && mCallback != null) {
                (new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Every request after the first waits one minute per request started so far
                            if (mRequestCnt.get() > 1) {
                                Thread.sleep(mRequestCnt.get() * 60000);
                            }

                            // Raised only after the wait, so the first request in the process runs
                            // at once and the second sleeps 2 × 60000 = 120000 ms.
                            mRequestCnt.incrementAndGet();
                            send();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })).start();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Any exception, including one thrown by createConnection or by a callback invoked from
         * handleBody, is reported as SEND_EXCEPTION (18). The connection is disconnected on every
         * path.
         */
        public void send() {
            HttpURLConnection connection = null;

            try {
                connection = createConnection();
                connection.connect();
                mResponseCode = connection.getResponseCode();
                if (!isResponseOk(mResponseCode)) {
                    onFailed(16);
                } else {
                    handleBody(connection);
                }
            } catch (Throwable e) {
                onFailed(18, e);
                return;
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Throwable ignored) {
                    }
                }

            }

        }

        public String getResponseBody() {
            return mResponseData;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        /**
         * Backtick-joined like the other debug strings; used in failure logs and in stats records.
         */
        @Override
        public String toString() {
            return mUrl + "`" + mResponseCode + "`" + mResponseData;
        }
    }

    /**
     * Process-wide settings: the region set by verify and a per-process client id.
     */
    public static final class Config {
        private static final long REQUEST_INTERVAL = 5000L;
        private static final boolean ENABLE_TEST_SERVER = false;
        private static String UID = "";
        public static String APP_REGION = "";

        /**
         * Generates a random UUID once and reuses it for the rest of the process; if generation
         * throws, the current value is returned.
         */
        public static String getUid() {
            if (!TextUtils.isEmpty(UID)) {
                return UID;
            } else {
                try {
                    UID = UUID.randomUUID().toString();
                    return UID;
                } catch (Throwable e) {
                    return UID;
                }
            }
        }

        public static long requestInterval() {
            return 5000L;
        }

        /**
         * Any other region, including the default empty string, yields an empty URL, which makes
         * Request.start refuse to run.
         */
        public static String serverUrl() {
            if(APP_REGION.equals("INTL")) {
                return "https://auth-intl.example/api/v1/sdk/auth";
            }
            else if (APP_REGION.equals("CN")){
                return "https://auth.example/api/v1/sdk/auth";
            }
            return "";
        }

        private Config() {
        }
    }

    /**
     * Stats record for one decision; isAuth copies the result's decision and stays false when no
     * result is given.
     */
    public static final class AuthInfo {
        public int reason;
        public boolean isAuth = false;
        public UserAuthorizationOnline.Request request = null;
        public UserAuthorizationOnline.AuthResult result = null;
        public Utils.AuthKey key = null;

        public AuthInfo(int reason, UserAuthorizationOnline.AuthResult result) {
            this.reason = reason;
            this.result = result;
            if (this.result != null) {
                this.isAuth = this.result.isAuthorization;
            }

        }

        public AuthInfo(int reason, UserAuthorizationOnline.Request request, UserAuthorizationOnline.AuthResult result) {
            this.reason = reason;
            this.request = request;
            this.result = result;
            if (this.result != null) {
                this.isAuth = this.result.isAuthorization;
            }

        }

        private String trimString(String s) {
            return s != null && s.length() > 1024 ? s.substring(0, 1024) : s;
        }

        /**
         * Writes the record to the log only; the request and result appear through their toString
         * forms.
         */
        public void commit() {
            StringBuilder sb = new StringBuilder();
            sb.append("Ainfo reason:").append(this.reason);
            sb.append(", ok:").append(this.isAuth).append(", req:").append(this.request != null ? this.request.toString() : "").append(", ret:").append(this.result != null ? this.result.toString() : "").append(", key:").append(this.key != null ? this.key.toString() : "");

            Log.i("FlutterAuthorization", sb.toString());
        }
    }

    /**
     * Builds a signed form body for each send, and turns the reply text into an AuthResult before
     * it reaches the handler.
     */
    public static class AuthRequest extends UserAuthorizationOnline.Request {
        private static final String HEADER_VALUE_URL_ENCODED = "application/x-www-form-urlencoded";
        private static final String HEADER_CONTENT_TYPE = "Content-Type";
        private static final String PARAM_SEPARATOR = "`";
        private static final String AUTH_VERSION = "1.0";
        private static final String KEY_AUTH_PARAMS = "sdkAuthParams";
        private static final String KEY_AUTH_SIGNATURE = "sdkAuthSignature";
        private static final String SDK_PLATFORM = "android";
        private static final String ENCODE_UTF_8 = "UTF-8";
        private final Utils.PackageInfo mPkg;
        private final Utils.AuthKey mAuthKey;

        public AuthRequest(Utils.PackageInfo pkg, Utils.AuthKey authKey) {
            super(UserAuthorizationOnline.Config.serverUrl());
            mPkg = pkg;
            mAuthKey = authKey;
        }

        /**
         * Params are backtick-joined fields: version, package name, MD5 of the raw key, fixed
         * identifiers, platform, client id and the time in seconds. The signature is the MD5 of
         * the params plus a backtick and the raw key, so the raw key itself is not in the body.
         * Returns null when hashing or encoding fails.
         */
        private String generateBody() {
            String authKey = mAuthKey.raw;
            StringBuilder b = new StringBuilder();
            b.append("1.0");
            b.append("`").append(mPkg.name());
            b.append("`").append("1.0");
            b.append("`").append(Utils.Digest.md5(authKey));
            b.append("`").append("Hummer5");
            b.append("`").append("Hummer");
            b.append("`").append("android");
            b.append("`").append(UserAuthorizationOnline.Config.getUid());
            // Whole seconds, e.g. 12345 ms becomes 12.
            b.append("`").append(System.currentTimeMillis() / 1000L);
            String params = b.toString();
            String signature = Utils.Digest.md5(params + "`" + authKey);
            String result = null;
            if (TextUtils.isEmpty(signature)) {
                Log.e("FlutterAuthorization", "md5 failed: " + params);
            } else {
                try {
                    b.setLength(0);
                    b.append("sdkAuthParams").append("=").append(URLEncoder.encode(params, "UTF-8"));
                    b.append("&").append("sdkAuthSignature").append("=").append(URLEncoder.encode(signature, "UTF-8"));
                    result = b.toString();
                } catch (Throwable e) {
                    Log.e("FlutterAuthorization", "encode failed", e);
                }
            }

            return result;
        }

        public UserAuthorizationOnline.AuthResult createAuthResult(String data) {
            return new UserAuthorizationOnline.AuthResult(data);
        }

        /**
         * Converts the text here, so the handler's onSuccess always receives an AuthResult, valid
         * or not.
         */
        public void onSuccess(Object data) {
            UserAuthorizationOnline.AuthResult result = this.createAuthResult((String)data);
            super.onSuccess(result);
        }

        /**
         * The body is rebuilt on each send so the timestamp is current. If no body could be built,
         * the request goes out without one and as GET.
         */
        public void send() {
            String body = this.generateBody();
            if (!TextUtils.isEmpty(body)) {
                this.addHeader("Content-Type", "application/x-www-form-urlencoded");
                this.setBody(body);
            }

            super.send();
        }
    }

    /**
     * Codes recorded in AuthInfo and AuthResult: 16 to 19 come from Request failures, 7 to 15 from
     * parsing a reply, and the rest from the handler.
     */
    public interface Reason {
        int NONE = 0;
        int INVALID_RESULT = 1;
        int SERVER_RESULT = 2;
        int REQUEST_EXPIRED = 3;
        int REQUEST_NO_CACHED = 4;
        int REQUEST_EXCEPTION = 5;
        int RESULT_CACHED = 6;
        int RESULT_PARSE_ERR = 7;
        int RESULT_DATA_EMPTY = 8;
        int RESULT_ERR_SEVCODE = 9;
        int RESULT_ERR_ECRDATA = 10;
        int RESULT_INV_SEVCODE = 11;
        int RESULT_INV_ECRDATA = 12;
        int RESULT_VALID_NULL = 13;
        int RESULT_SEV_INVALID = 14;
        int RESULT_NO_EXPIRED = 15;
        int RESPONSE_INVALID_RESPONSE = 16;
        int RESPONSE_READ_FAILED = 17;
        int RESPONSE_SEND_EXCEPTION = 18;
        int RESPONSE_INVALID_DATA = 19;
    }

    /**
     * Parses a reply of backtick-separated key=value pairs holding "code" and an encrypted "data"
     * field. The decrypted data is parsed the same way for "v", "auth_valid" and
     * "session_expired". The final decision fields are fixed in the constructor, while reason,
     * serverCode and failedMessage record why parsing failed.
     */
    public static class AuthResult {
        private static final String KEY_VERSION = "v";
        private static final String KEY_AUTH_VALID = "auth_valid";
        private static final String KEY_SESSION_EXPIRED = "session_expired";
        private static final String KEY_CODE = "code";
        private static final String KEY_DATA = "data";
        private static final String VALUE_CODE_OK = "1";
        private static final String SEPARATOR = "`";
        private static final String SEPARATOR_KV = "=";
        public final boolean isValid;
        public final boolean isAuthorization;
        public final long expiredTime;
        public final boolean isExpired;
        public final String rawData;
        public int reason = 0;
        public String serverCode;
        public String failedMessage;

        /**
         * A null or empty map makes the result invalid, refused and expired; reason keeps the
         * specific code set by parse, or 7 if none was set.
         */
        public AuthResult(String data) {
            this.rawData = data;
            Map<String, Object> result = this.parse(data);
            if (result != null && !result.isEmpty()) {
                this.isValid = true;
                this.isAuthorization = (Boolean)result.get("auth_valid");
                // An unauthorized result may come without an expiry time
                Long expired = (Long)result.get("session_expired");
                this.expiredTime = expired != null ? expired : 0L;
                // Example: authorized with a session_expired in milliseconds later than now is not
                // expired; any refusal counts as expired so that it gets refreshed.
                this.isExpired = !this.isAuthorization || System.currentTimeMillis() > this.expiredTime;
            } else {
                this.isValid = false;
                this.isAuthorization = false;
                this.expiredTime = 0L;
                this.isExpired = true;
                if (this.reason == 0) {
                    this.reason = 7;
                }
            }

        }

        /**
         * Returns a map only when code is "1", the data decrypts to pairs, and either auth_valid
         * is false or it is true with a session_expired. Failure paths set their own reason: 8
         * empty input, 9 no code, 10 code without data, 11 code other than "1", 12 undecodable
         * data, 13 missing auth_valid, 15 authorized without expiry.
         */
        private Map<String, Object> parse(String data) {
            if (TextUtils.isEmpty(data)) {
                this.reason = 8;
                return null;
            } else {
                Map<String, String> params = this.parseFormatData(data);
                String encryptedData = null;
                if (params != null) {
                    this.serverCode = (String)params.get("code");
                    encryptedData = (String)params.get("data");
                }

                if (!TextUtils.isEmpty(this.serverCode) && !TextUtils.isEmpty(encryptedData)) {
                    String rawData = this.decrypt(encryptedData);
                    if (!"1".equals(this.serverCode)) {
                        Log.w("FlutterAuthorization", "sf: " + rawData + ", sc:" + this.serverCode);
                        this.failedMessage = rawData;
                        this.reason = 11;
                        return null;
                    } else {
                        Map<String, String> rawResults = this.parseFormatData(rawData);
                        if (rawResults == null) {
                            Log.w("FlutterAuthorization", "dcp invalid:" + rawData);
                            this.reason = 12;
                            return null;
                        } else {
                            Map<String, Object> results = new HashMap();
                            results.put("v", rawResults.get("v"));

                            try {
                                // Boolean.valueOf treats anything but "true" in any letter case as
                                // false, so a garbled value reads as a refusal rather than an
                                // error.
                                results.put("auth_valid", Boolean.valueOf((String)rawResults.get("auth_valid")));
                            } catch (Throwable ignored) {
                            }

                            try {
                                // The server gives seconds, multiplied by 1000 to compare with
                                // currentTimeMillis, e.g. "1700" becomes 1700000. A non-numeric
                                // value is skipped, leaving the key absent.
                                results.put("session_expired", Long.valueOf((String)rawResults.get("session_expired")) * 1000L);
                            } catch (Throwable ignored) {
                            }

                            boolean valid = false;
                            Boolean authValid = (Boolean)results.get("auth_valid");
                            if (authValid != null) {
                                if (authValid) {
                                    valid = results.containsKey("session_expired");
                                } else {
                                    valid = !authValid;
                                }
                            }

                            if (!valid) {
                                Log.w("FlutterAuthorization", "dc invalid:" + rawData);
                                if (authValid == null) {
                                    this.reason = 13;
                                } else if (!authValid) {
                                    this.reason = 14;
                                } else {
                                    this.reason = 15;
                                }

                                return null;
                            }

                            return results;
                        }
                    }
                } else {
                    Log.w("FlutterAuthorization", "data invalid: " + data + ", sc:" + this.serverCode + ", ed:" + encryptedData);
                    if (TextUtils.isEmpty(this.serverCode)) {
                        this.reason = 9;
                    } else {
                        this.reason = 10;
                    }

                    return null;
                }
            }
        }

        /**
         * Returns null for empty input or when no pair has both a key and a value. Example:
         * "code=1`data=abc" gives {code=1, data=abc}. "=x" (index 0) and "abc" (no '=', index -1)
         * are dropped for lacking a key. A value may contain '=' because only the first one
         * splits.
         */
        private Map<String, String> parseFormatData(String data) {
            Map<String, String> map = null;
            if (TextUtils.isEmpty(data)) {
                return null;
            } else {
                try {
                    String[] pairs = data.split("`");
                    int count = pairs.length;

                    for(int i = 0; i < count; ++i) {
                        String pair = pairs[i];
                        int index = pair.indexOf("=");
                        String key = null;
                        String value = null;
                        if (index > 0) {
                            key = pair.substring(0, index);
                        }

                        if (index < pair.length()) {
                            value = pair.substring(index + 1);
                        }

                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            if (map == null) {
                                map = new HashMap();
                            }

                            map.put(key, value);
                        }
                    }
                } catch (Throwable e) {
                    Log.w("FlutterAuthorization", "pf, data: " + data, e);
                }

                return map;
            }
        }

        /**
         * Decodes through Utils.KeyCodec; a null or empty result becomes null, which
         * parseFormatData then treats as no data.
         */
        public String decrypt(String data) {
            byte[] plain = Utils.KeyCodec.decrypt(data);
            return plain != null && plain.length != 0 ? new String(plain) : null;
        }

        /**
         * Debug form for logs; it ends with the current time, so two calls on the same result
         * differ.
         */
        @Override
        public String toString() {
            return this.rawData + "`" + this.isValid + "`" + this.isAuthorization + "`" + this.expiredTime + "`" + this.isExpired + "`" + this.failedMessage + "`" + this.reason + "`" + System.currentTimeMillis();
        }
    }

    /**
     * Holds the same limits that AuthHandler returns from its max*Count methods.
     */
    public static final class SettingKeys {
        private static final int SDK_AUTH_MAX_RETRY_COUNT = 180;
        private static final int SDK_AUTH_MAX_DAY_RETRY_COUNT = 9;
        private static final int SDK_AUTH_MAX_SESSION_RETRY_COUNT = 3;

        private SettingKeys() {
        }
    }
}
