/*
 * Builds the status-and-message value a plugin hands back to JavaScript. Each constructor stores
 * the Status as its ordinal and turns the payload into a message string. Numbers and booleans are
 * wrapped as a JSON object under the key msg. JSONObject and JSONArray payloads are serialized as
 * they are, and a plain String is kept unchanged. keepCallback can be changed afterwards, and
 * getJSONString joins status, message and keepCallback into one literal for the callback listener.
 */
package com.uc.alijkwebview.wireless.webview.jsbridge;

import org.json.JSONArray;
import org.json.JSONObject;

public class TMPluginResult {

	/**
	 * 定义消息类型
	 */
	public enum Status {
		NO_RESULT,
		OK,
		CLASS_NOT_FOUND_EXCEPTION,
		ILLEGAL_ACCESS_EXCEPTION,
		INSTANTIATION_EXCEPTION,
		MALFORMED_URL_EXCEPTION,
		IO_EXCEPTION,
		INVALID_ACTION,
		JSON_EXCEPTION,
		ERROR
	};

	/**
	 * Indexed by Status ordinal, so its order and length must match the enum's ten constants; for
	 * example Status.INVALID_ACTION, ordinal 7, picks "Invalid action".
	 */
	public static String[] StatusMessages = new String[] { "No result",
			"OK", "Class not found", "Illegal access", "Instantiation error",
			"Malformed url", "IO error", "Invalid action", "JSON error", "Error" };

	/** 回调到Javascript的消息内容，为JSON格式 */
	public final String message;
	/** 消息类型 */
	public final int status;
	/** 是否需要继续保持回调函数 */
	public boolean keepCallback = false;

	public TMPluginResult(Status status) {
		this.status = status.ordinal();
		message = getJsFormatMsg(StatusMessages[this.status]);
	}

	/**
	 * Turns "OK" into {"msg":"OK"}; if put throws, the exception is swallowed and "{}" is
	 * returned.
	 */
	private String getJsFormatMsg(String tip){
		JSONObject tipJson = new JSONObject();
		try {
			tipJson.put("msg", tip);
		} catch (Exception e) {}
		return tipJson.toString();
	}
	
	/**
	 * With Status.OK and keepCallback false this yields
	 * {status:1,message:{"msg":"OK"},keepCallback:false}; the message text is spliced in verbatim,
	 * without quoting.
	 */
	public String getJSONString(){
		return "{status:" + this.status + ",message:" + this.message + ",keepCallback:" + this.keepCallback + "}";
	}

	public TMPluginResult(Status status, String message) {
		this.status = status.ordinal();
		this.message = message;
	}

	/**
	 * 传参转为字符串，回调到Javascript后会包装成JSON对象传递给js,<br />
	 * 参数名为msg
	 * 
	 * @param status
	 * @param message
	 */
	public TMPluginResult(Status status, int message) {
		// An int 5 becomes {"msg":"5"}: the value is concatenated into a string first, so
		// JavaScript receives it as text.
		this.status = status.ordinal();
		this.message = getJsFormatMsg(message+"");
	}

	/**
	 * 传参转为字符串，回调到Javascript后会包装成JSON对象传递给js,<br />
	 * 参数名为msg
	 * 
	 * @param status
	 * @param message
	 */
	public TMPluginResult(Status status, float message) {
		this.status = status.ordinal();
		this.message = getJsFormatMsg(message+"");
	}
	/**
	 * 
	 * @param status 消息类型
	 * @param message 传递给Javascript的数据为JSON对象类型
	 */
	public TMPluginResult(Status status, JSONObject message) {
		this.status = status.ordinal();
		this.message = message.toString();
	}

	/**
	 * 
	 * @param status 消息类型
	 * @param message 传递给Javascript的数据为JSONArray对象类型
	 */
	public TMPluginResult(Status status, JSONArray message) {
		this.status = status.ordinal();
		this.message = message.toString();
	}

	/**
	 * 传参转为字符串，回调到Javascript后会包装成JSON对象传递给js,<br />
	 * 参数名为msg
	 * 
	 * @param status
	 * @param message
	 */
	public TMPluginResult(Status status, boolean message){
		this.status = status.ordinal();
		this.message = getJsFormatMsg(message+"");
	}
	
	public void setKeepCallback(boolean b) {
		this.keepCallback = b;
	}

	public boolean getKeepCallback() {
		return this.keepCallback;
	}

	public String getMessage() {
		return this.message;
	}

	public int getStatus() {
		return this.status;
	}
}
