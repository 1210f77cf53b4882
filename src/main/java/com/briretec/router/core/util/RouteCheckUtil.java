/*
 * Checks route URLs for a malformed scheme or an unencoded query value. checkUrl parses the
 * trimmed URL and returns a CheckResult. asyncCheckUrl runs that check on AsyncTask's background
 * executor and reports only illegal results, through the route log, user tracking and the debug
 * toast.
 */
package com.briretec.router.core.util;

import android.net.Uri;
import android.os.AsyncTask;

/**
 * url检测工具类
 */
public class RouteCheckUtil {
    /**
     * Holds the verdict plus, for illegal URLs, a message. Legal results leave the message null.
     */
    public static class CheckResult {
        public enum Result {
            LEGAL, // 合法的
            ILLEGAL, // 非法的
            ;
        }

        private Result result;
        private String illegalMsg;

        private CheckResult(Result result) {
            this.result = result;
        }

        private CheckResult(Result result, String illegalMsg) {
            this.result = result;
            this.illegalMsg = illegalMsg;
        }

        public static CheckResult illegal(String illegalMsg) {
            return new CheckResult(Result.ILLEGAL, illegalMsg);
        }

        public static CheckResult legal() {
            return new CheckResult(Result.LEGAL);
        }

        public boolean isLegal() {
            return result == Result.LEGAL;
        }
    }

    private RouteCheckUtil() {
    }

    public static void asyncCheckUrl(final String url) {
        // Blank URLs are dropped silently here, although checkUrl would report them as illegal.
        if (url == null || url.trim().length() == 0) {
            return;
        }
        try {
            // The check runs off the caller's thread. A failure to schedule it is printed and
            // swallowed, so the caller never sees it.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    CheckResult checkUrl = checkUrl(url);
                    if (checkUrl != null && !checkUrl.isLegal()) {
                        String msg = checkUrl.illegalMsg;
                        RouteMonitor.log("asyncCheckUrl", "illegal", url, msg);

                        RouteMonitor.utOpenFailedOrUrlIllegal(url, msg);
                        RouteMonitor.toastOpenFailedOrUrlIllegal(url, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * url检测
     * 1) scheme是否合法
     * 2) 参数是否encode，value不是可以采用自己的encode和decode算法
     */
    public static CheckResult checkUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            return CheckResult.illegal("url is null!");
        }
        url = url.trim();

        Uri uo = Uri.parse(url);
        // 1) 是否合法
        String scheme = uo.getScheme();

        if (scheme != null && (scheme.contains("/") || scheme.contains("?") || scheme.contains("="))) {
            return CheckResult.illegal("scheme不合法：" + scheme);
        }

        // 2) 参数是否进行encode
        String encodedQuery = uo.getEncodedQuery();
        if (encodedQuery != null && encodedQuery.trim().length() > 0) {
            // Each '&'-separated pair is split on '=', and the first pair with three or more
            // pieces is reported by its key. For example, "k=a=b" splits into three pieces and
            // fails. "k=a=" gives only two, because String.split drops trailing empty strings, so
            // it passes.
            String[] splitParam = encodedQuery.split("&");
            if (splitParam != null) {
                for (String param : splitParam) {
                    if (param == null) {
                        continue;
                    }
                    String[] split = param.split("=");
                    if (split == null || split.length < 3) {
                        continue;
                    }
                    return CheckResult.illegal("参数[" + split[0] + "]的value存在encode问题");
                }

            }
        }

        return CheckResult.legal();
    }
}
