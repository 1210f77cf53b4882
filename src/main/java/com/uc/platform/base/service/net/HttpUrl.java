package com.uc.platform.base.service.net;

import android.text.TextUtils;

import java.net.URI;

/**
 * 网络URL，封装解析方法
 * 确保能支持ftp协议
 */
public class HttpUrl {
    private String mUrl;

    public static HttpUrl get(String url) {
        HttpUrl httpUrl = new Builder().url(url).build();
        return httpUrl;
    }

    private HttpUrl(String url) {
        mUrl = url;
    }

    public boolean isFtpUrl() {
        return mUrl != null && mUrl.length() > 5 && mUrl.substring(0, 6).equalsIgnoreCase("ftp://");
    }

    public boolean isHttpOrHttpsUrl() {
        return isHttpUrl() || isHttpsUrl();
    }

    public boolean isHttpUrl() {
        return mUrl != null && mUrl.length() > 6 && mUrl.substring(0, 7).equalsIgnoreCase("http://");
    }

    public boolean isHttpsUrl() {
        return mUrl != null && mUrl.length() > 7 && mUrl.substring(0, 8).equalsIgnoreCase("https://");
    }

    /**
     * Only http, https and ftp count as valid; relative forms such as "/a" or "./a" do not.
     */
    public boolean isValid() {
        return !(mUrl == null || mUrl.length() == 0)
                && (isHttpUrl() || isHttpsUrl() || isFtpUrl());
    }

    public HttpUrl relativeToAbsoluteUrl(String baseUrl) {
        if (isValid()) {
            return this;
        }

        try {
            URI base = URI.create(baseUrl);
            URI url = base.resolve(mUrl);
            mUrl = url.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public HttpUrl replaceSpace() {
        if (TextUtils.isEmpty(mUrl)) return this;
        if (mUrl.contains(" ")) {
            // Only literal spaces are replaced, e.g. "a b" becomes "a%20b"; tabs and other
            // whitespace stay.
            mUrl = mUrl.replaceAll(" ", "%20");
        }
        return this;
    }

    @Override
    public String toString() {
        return url();
    }

    /**
     * 返回URL字符串
     */
    public String url() {
        return mUrl;
    }

    public static class Builder {
        private String url = "";

        public HttpUrl build() {
            return new HttpUrl(url);
        }

        public Builder url(String url) {
            if (url == null) url = "";
            if (!url.startsWith("http") && !url.contains("://")
                    && !url.startsWith("/") && !url.startsWith(".")) {
                url = "http://" + url;
            }
            this.url = url;
            return this;
        }
    }
}
