package com.uc.alijkwebview.common;

import java.util.Map;

/**
 * 分享结果事件
 */
public class ShareResultEvent {
	/**
	 * 分享平台
	 */
	public String channel;
	/**
	 * 分享结果
	 */
	public String result;

	/**
	 * 分享平台返回的附加字段
	 */
	public Map<String, String> data;
}
