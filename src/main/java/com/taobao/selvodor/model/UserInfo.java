/*
 * Holds the logged-in user's profile data as a process-wide singleton. Identity values (user id,
 * nick, sid, ecode and head URL) are read live from a LoginUtil instance. Score, counters, picture
 * URL and activity credit are filled from a server JSON reply by updateFromJson. resetUserInfo and
 * clearUserInfo write local copies of the name, id, ecode and sid, but the matching getters read
 * LoginUtil instead. Most methods synchronize on the instance.
 */
package com.taobao.selvodor.model;

import android.text.TextUtils;

import com.taobao.mobile.dipei.login.LoginUtil;

import mtopsdk.mtop.domain.IMTOPDataObject;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements IMTOPDataObject {

    public static class Credit {

        /**
         * optString yields "" for missing keys, and the picture URL comes from the "img" key. obj
         * must be non-null.
         */
        public static Credit createFromJson(JSONObject obj) {
            Credit activity = new Credit();
            activity.title = obj.optString("title");
            activity.link = obj.optString("link");
            activity.picUrl = obj.optString("img");

            return activity;
        }

        String title;

        String link;

        String picUrl;

        public String getLink() {
            return link;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile UserInfo sUserInfo;

    private int mAvailableCount;

    private int mBuyerScore;

    private Credit mCredit;

    private String mECode;

    private String mHeadUrl;

    /**
     * Identity getters and isLogin read from this instance rather than from the cached fields.
     */
    private LoginUtil mLoginUtil = new LoginUtil();

    private int mNotPayCount;

    /**
     * This flag records whether setNotUsed has been called since the last clear.
     */
    private boolean mNotUsedExcuted = false;

    private int mNotUsed = 0;

    private String mPicUrl;

    private String mSid;

    private String mUserId;

    private String mUserName;

    private String userArchiveUrl;

    private boolean mIsInitFromSelvodor = false;

    public static UserInfo getInstance() {
        if (sUserInfo == null) {
            synchronized (UserInfo.class) {
                if (sUserInfo == null) {
                    sUserInfo = new UserInfo();
                }
            }
        }
        return sUserInfo;
    }

    private UserInfo() {}

    /**
     * Only the locally cached fields are reset; mHeadUrl and userArchiveUrl keep their values.
     * LoginUtil is untouched, so isLogin and the identity getters still report the login state.
     */
    public synchronized void clearUserInfo() {
        mUserName = null;
        mUserId = null;
        mECode = null;
        mSid = null;
        mPicUrl = null;
        mBuyerScore = 0;
        mNotPayCount = 0;
        mAvailableCount = 0;
        mCredit = null;
        mNotUsedExcuted = false;
        mNotUsed = 0;
        mIsInitFromSelvodor = false;
    }

    public synchronized int getAvailableCount() {
        return mAvailableCount;
    }

    public synchronized int getBuyerScore() {
        return mBuyerScore;
    }

    public synchronized Credit getCredit() {
        return mCredit;
    }

    public synchronized String getECode() {
        return mLoginUtil.getEcode();
    }

    public synchronized int getNotPayCount() {
        return mNotPayCount;
    }

    public synchronized int getNotUsed() {
        return mNotUsed;
    }

    public synchronized String getPicUrl() {
        return mPicUrl;
    }

    public synchronized String getSid() {
        return mLoginUtil.getSid();
    }

    /**
     * Returns the head URL from LoginUtil, not mHeadUrl.
     */
    public synchronized String getTaobaoUrl() {
        return mLoginUtil.getHeadUrl();
    }

    public synchronized String getUserArchiveUrl() {
        return userArchiveUrl;
    }

    public synchronized String getUserId() {
        return mLoginUtil.getUserId();
    }

    public synchronized String getUserName() {
        return mLoginUtil.getNick();
    }

    public synchronized boolean isInitFromSelvodor() {
        return mIsInitFromSelvodor;
    }

    /**
     * Not synchronized; it is true whenever LoginUtil reports a non-empty sid.
     */
    public boolean isLogin(){
        return !TextUtils.isEmpty(mLoginUtil.getSid());
    }

    public synchronized boolean isNotUsedExecuted() {
        return mNotUsedExcuted;
    }

    // 是否有效
    public synchronized boolean isValid() {
        return isLogin();
    }

    public synchronized void resetUserInfo(String userName, String userId, String eCode, String sid, String headUrl) {
        mUserName = userName;
        mUserId = userId;
        mECode = eCode;
        mSid = sid;
        mHeadUrl = headUrl;
    }

    public synchronized void setNotUsed(int notUsed) {
        // Storing a count also marks the query as executed.
        mNotUsedExcuted = true;
        mNotUsed = notUsed;
    }

    public synchronized void setNotUsedExecuted(boolean notUsedExcuted) {
        mNotUsedExcuted = notUsedExcuted;
    }

    public synchronized boolean updateFromJson(final JSONObject json) {
        if (json != null) {
            try {
                // Only the presence of a "detail" object leads to the success path.
                JSONObject obj = json.optJSONObject("detail");
                if (obj != null) {
                    // optInt and optString default to 0 and "", but getInt throws on a missing or
                    // non-numeric count. In that case the catch returns false with the score,
                    // picture URL and any earlier count already overwritten.
                    mBuyerScore = obj.optInt("buyerScore");
                    mPicUrl = obj.optString("picUrl");
                    mNotPayCount = obj.getInt("notPaycount");
                    mAvailableCount = obj.getInt("availableCount");

                    JSONObject sub;
                    sub = obj.optJSONObject("activity");
                    // A reply without "activity" keeps the previous credit.
                    if (sub != null) {
                        mCredit = Credit.createFromJson(sub);
                    }


                    return true;
                }
                // Without "detail", a non-zero "error" clears the local sid, yet getSid still
                // reads LoginUtil.
                int error = json.optInt("error");
                if (error != 0) {
                    mSid = null;
                }
            } catch (JSONException e) {
            }

        }
        // Returns false for null JSON, a missing "detail" object or a parse failure.
        return false;
    }

}
