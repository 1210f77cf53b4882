/*
 * Acts as the host app's static entry point. It holds the current user id and the tint color,
 * hands out the DramelorApi implementation, and opens the SDK's home, site and content screens,
 * passing data as Intent extras. It also clears the per-user cache. Changing the user id resets
 * all DAO holders, and clearing the cache does nothing while the id is empty.
 */
package com.dramelor.sdk.admin;

import app.database.DaoHolder;
import app.sdk.impl.DramelorApiImpl;
import app.util.ContentUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.activity.ZhDetialSiteActivity;
import com.dramelor.sdk.activity.ZhHomeActivity;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Site;

import java.util.ArrayList;
import java.util.List;

public class DramelorSDK {

	public static List<String> listNotNeedUser = new ArrayList<>();
	static {
		// Filled once when the class loads, and getListNotNeedUser returns this same mutable list.
		listNotNeedUser.add("ZhHomeActivity");
	}
	public static String userId = "";
	public static String  tingColor ="#ffffff";
	public static void setTingColor (String temptingColor)
	{
		tingColor =temptingColor;
	}
	public static List<String> getListNotNeedUser() {
		return listNotNeedUser;
	}

	/* 清除缓存*/
	public static void clearCache() {
		// With an empty user id there is no per-user directory to remove, so nothing is deleted.
		String userId = getUserId();
		if (!TextUtils.isEmpty(userId)) {
			String userZipDir = ContentUtils.getUserZipDir();
			DramelorManager.delFolder(userZipDir);
		}
	}

	public static void Log(String msg) {
		// A null message bypasses the debug flag and always prints a fixed notice.
		if(msg!=null)
			DramelorManager.Log(msg);
		else
			System.out.println("msg为空");
	}

	/**
	 * 获取 DramelorApi的实例
	 *
	 * @return
	 */
	public static DramelorApi getDramelorApiInstance() {
		return DramelorApiImpl.getInstance();
	}

	/**
	 * 根据 site 跳转到站点详情页
	 *
	 * @param context
	 */

	public static void goToZhDetailSiteActivity(Context context, Site site) {
		Intent intent = new Intent(context, ZhDetialSiteActivity.class);
		intent.putExtra("intent_site", site);
		context.startActivity(intent);
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		// DaoHolder.resetAll runs on every call, even when the id is unchanged.
		DramelorSDK.userId = userId;
		DaoHolder.resetAll();
	}

	public static int getTingColor()
	{
		// Color.parseColor throws IllegalArgumentException if tingColor is not a valid color
		// string, such as one set through setTingColor.
		return Color.parseColor(tingColor);
	}

	/**
	 * 根据context跳转到分类站点数据页
	 *
	 * @param context
	 */
	public static void goToZhHomeActivity(Context context) {
		Intent intent = new Intent(context, ZhHomeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 根据 context 跳转到内容页
	 *
	 * @param context
	 * @param content
	 */
	public static void goToZhWebActivity(Context context, Content content) {
		Intent intent = new Intent(context, ZhContentDownLoadActivity.class);
		intent.putExtra("intent_content", content);
		context.startActivity(intent);

	}
}
