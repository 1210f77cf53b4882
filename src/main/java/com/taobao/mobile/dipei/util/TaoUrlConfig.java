package com.taobao.mobile.dipei.util;

public class TaoUrlConfig {

	public static synchronized String getServiceUrl(int resID) {
		return UrlConfigManager.getInstance().getServiceUrl(resID);
	}

	public synchronized static String[] getFilterUrl(int resID) {
		return UrlConfigManager.getInstance().getFilterUrl(resID);

	}


    /**
     * 获取url指定参数的值，需要区分大小写
     *
     * @param url url
     * @param paramName 参数名
     * @return 返回参数值，在url中未出现该参数则返回null
     */
    public static String getUrlParam(String url, String paramName) {
        if (url == null || paramName == null) {
            return null;
        }
        // Search for the name at the url start or after "?" or "&": pass "id=" so "?id=5&x=1" yields "5";
        // the value runs to the next "&" or the end, undecoded.
        int start = url.indexOf(paramName);
        while (start > 0 && "?&".indexOf(url.charAt(start - 1)) < 0
                && !paramName.startsWith("&") && !paramName.startsWith("?")) {
            start = url.indexOf(paramName, start + 1);
        }
        if (start < 0) {
            return null;
        }

        start += paramName.length();
        int end = url.indexOf("&", start);
        return (end < 0) ? url.substring(start) : url.substring(start, end);
    }
}
