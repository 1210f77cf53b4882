/*
 * Abstract URL convergence. Subclasses map a URL to a ConvergenceRet, and finalParse clears
 * noQulityControl whenever destUrl is on an OSS domain, so such results always keep quality
 * control.
 */
package com.tmall.wireless.ui.util;

import com.taobao.tao.util.OssImageUrlStrategy;

/**
 * 图片cdn收敛工具类
 */
public abstract class TMCdnConvergence {
	
	/**
	 * 收敛到默认Url
	 * @param url
	 */
	public abstract ConvergenceRet getConvergentUrl(String url);

    public ConvergenceRet finalParse(String url) {
		ConvergenceRet ret = getConvergentUrl(url);
		if (ret.noQulityControl && (OssImageUrlStrategy.getInstance().isOssDomain(ret.destUrl))) {
			ret.noQulityControl = false;
		}
		return ret;
    }
    
	public static class ConvergenceRet {
		public String destUrl;
		public boolean noQulityControl;
	}

}
