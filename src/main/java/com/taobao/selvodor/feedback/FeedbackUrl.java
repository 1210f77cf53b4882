/*
 * Assembles a feedback page URL. Builder collects optional string fields. create() starts from an
 * address looked up by key through JKOrangeUrlUtil, then appends one query parameter for each
 * non-empty field. The nick parameter is handled last and falls back to the logged-in user's name
 * when no nick was set.
 */
package com.taobao.selvodor.feedback;

import android.net.Uri;
import android.text.TextUtils;

import com.taobao.selvodor.model.UserInfo;
import com.taobao.selvodor.utils.JKOrangeUrlUtil;

public class FeedbackUrl {
    private static final String PROFILE_MY_FEEDBACK_URL = "selvodor_profile_feedback";

    private static final String BASE_URL_DAILY = "https://h5.daily.example/feedback/index.html";
    private static final String BASE_URL_PRE = "http://h5.pre.example/feedback/index.html";
    private static final String BASE_URL_ONLINE = "https://h5.online.example/feedback/index.html";
    private static final String BASE_URL_DEBUG = "http://dev.local.example:3333/src/p/detail/index.html";
    private static final String FROMPAGE = "fromPage";
    private static final String BIZIDENTIFIERS = "bizIdentifiers";
    private static final String EXTRA = "extra";
    private static final String APPTYPE = "appType";
    private static final String ERRORCODE = "errorCode";
    private static final String TITLE = "title";
    private static final String OUTTERUSERNICK = "outterUserNick";
    private static final String LOCALPATH = "localPath";
    private static final String ARGS = "args";


    /**
     * Six setters return the builder for chaining; setAppType, setArgs and setLocalPath return
     * nothing, so they are called as separate statements before create().
     */
    public static class Builder {
        private String fromPage;
        private String bizIdentifiers;
        private String extra;
        private String appType;
        private String errorCode;
        private String title;
        private String outterUserNick;
        private String localPath;
        private String args;

        public Builder setFromPage(String from) {
            fromPage = from;
            return this;
        }

        public Builder setBizIdentifiers(String ids) {
            bizIdentifiers = ids;
            return this;
        }

        public Builder setExtra(String ext) {
            extra = ext;
            return this;
        }

        public Builder setErrorCode(String code) {
            errorCode = code;
            return this;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setOutterUserNick(String nick) {
            outterUserNick = nick;
            return this;
        }

        public void setAppType(String type) {
            appType = type;
        }

        public void setArgs(String args) {
            this.args = args;
        }

        public void setLocalPath(String path) {
            localPath = path;
        }

        /**
         * Each field adds key=value& only when TextUtils.isEmpty is false, so null and empty are
         * skipped alike. The order is appType, fromPage, bizIdentifiers, extra, errorCode, title,
         * localPath, args, then the nick. Example: appType "a", title "t" and no user name give
         * base?appType=a&title=t&; with no fields and no user name the result is base?.
         */
        public String create() {
            StringBuilder url = new StringBuilder();
            url.append(JKOrangeUrlUtil.getInstance().getUrl(PROFILE_MY_FEEDBACK_URL));
            url.append("?");
            // Field values are appended as given, without URL encoding, so a value holding & or =
            // must already be encoded by the caller.
            if (!TextUtils.isEmpty(appType)) {
                url.append(APPTYPE)
                        .append("=")
                        .append(appType)
                        .append("&");
            }

            if (!TextUtils.isEmpty(fromPage)) {
                url.append(FROMPAGE)
                        .append("=")
                        .append(fromPage)
                        .append("&");
            }

            if (!TextUtils.isEmpty(bizIdentifiers)) {
                url.append(BIZIDENTIFIERS)
                        .append("=")
                        .append(bizIdentifiers)
                        .append("&");
            }

            if (!TextUtils.isEmpty(extra)) {
                url.append(EXTRA)
                        .append("=")
                        .append(extra)
                        .append("&");
            }

            if (!TextUtils.isEmpty(errorCode)) {
                url.append(ERRORCODE)
                        .append("=")
                        .append(errorCode)
                        .append("&");
            }

            if (!TextUtils.isEmpty(title)) {
                url.append(TITLE)
                        .append("=")
                        .append(title)
                        .append("&");
            }

            if (!TextUtils.isEmpty(localPath)) {
                url.append(LOCALPATH)
                        .append("=")
                        .append(localPath)
                        .append("&");
            }

            if (!TextUtils.isEmpty(args)) {
                url.append(ARGS)
                        .append("=")
                        .append(args)
                        .append("&");
            }

            // fall back to the logged-in user's name when no nick was given
            if (!TextUtils.isEmpty(outterUserNick)) {
                url.append(OUTTERUSERNICK)
                        .append("=")
                        .append(outterUserNick)
                        .append("&");
            }else{
                // Only this fallback name passes through Uri.encode, so a name with spaces or &
                // stays one parameter; an explicit outterUserNick above is appended raw.
                String nickName = UserInfo.getInstance().getUserName();
                if (!TextUtils.isEmpty(nickName)){
                    url.append(OUTTERUSERNICK)
                            .append("=")
                            .append(Uri.encode(nickName))
                            .append("&");
                }
            }

            // The string ends in ? when nothing was added, otherwise in &.
            return url.toString();
        }
    }
}
