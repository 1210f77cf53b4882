/*
 * Handles the ctrlClicked action. It reads a control type and name from the arguments and checks
 * that an optional third argument parses as a JSON object. It reports OK only for a button click
 * and ERROR otherwise.
 */
package com.uc.alijkwebview.wireless.webview.plugin;

import com.uc.alijkwebview.wireless.webview.jsbridge.TMPluginResult;
import com.uc.alijkwebview.wireless.webview.jsbridge.TMPluginResult.Status;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面操作、设置、跳转等行为
 */
public class TMTBSPage extends TMJsApiPlugin {
	private static final String ACTION_CTRLCLICKED = "ctrlClicked";
	private static final int CONTROLTYPE_BUTTON = 0;
	@Override
	public boolean isSecAction(String action) {
		return false;
	}
	@Override
	public TMPluginResult execute(String action, JSONArray args,
			String callbackId) {
		TMPluginResult res = null;
		if (action.equals(ACTION_CTRLCLICKED) && args.length()>=2){
			// optInt falls back to 0, the button type, when the first argument is missing or not
			// numeric, so ["x","ok"] still counts as a button click.
			int type = args.optInt(0);
			String controlname = args.optString(1);
			HashMap<String, Object> params = null;
			try {
				// A malformed third argument is only logged; params stays null either way.
				if(args.length()>=3){
					String paramsJson = args.optString(2);
					// 仅解析校验，参数内容未使用
					new JSONObject(paramsJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			res = ctrlClicked(type, controlname, params);
		}
		if (res == null){
			res = new TMPluginResult(Status.ERROR);
		}
		return res;
	}

	/**
	 * 控件点击
	 * @param controlType 控件类型
	 * @param controlName 控件名字
	 * @param params 其他参数
	 */
	private TMPluginResult ctrlClicked(int controlType, String controlName,HashMap<String, Object> params) {
		TMPluginResult res = null;
		if (controlName == null)
			return res;

		// Only type 0 yields OK; for example [1,"btn"] returns null here and becomes ERROR in
		// execute.
		switch (controlType) {
		case CONTROLTYPE_BUTTON:
			res = new TMPluginResult(Status.OK);
			break;
		default:
			break;
		}
		return res;
	}

}
