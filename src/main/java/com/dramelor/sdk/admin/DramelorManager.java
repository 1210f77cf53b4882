/*
 * Sets up the SDK once per process and keeps its global state in static fields. init stores the
 * app id and key, keeps the first non-null Context, and starts preferences and the crash handler.
 * It then logs the zip directory size, queues the asset check on a background task, and configures
 * the image loader and the shared OkGo HTTP client. Later calls do nothing because mContext is
 * already set. The file helpers below delete cache folders, and deleteFile spares anything matched
 * by listFile.
 */
package com.dramelor.sdk.admin;

import app.image.cache.disc.naming.ImageNameGenerator;
import app.image.core.ImageLoader;
import app.image.core.ImageLoaderConfig;
import app.image.core.ImageOptions;
import app.sdk.impl.SdkApiImpl;
import app.util.AppConfig2;
import app.util.AssetCopier;
import app.util.ContentUtils;
import app.util.CrashHandler2;
import app.util.FileUtils;
import app.util.PrefsStore;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.dramelor.sdk.image.core.assist.QueueProcessingType;
import com.dramelor.sdk.inter.SDKApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DramelorManager{

	
	public static final String TAG = "DramelorManager";
	public static Context mContext;
	public static final String HOST_PATH_API = "http://api.cnki.net/v20/api";
	public static String PREF_NAME ="cnki.kns";
	public static String appid ="";
	public static String appkey ="";
	/**
	 * Defaults to true, so Log prints until setDebug(false) is called.
	 */
	public static boolean mDebug = true;
	public static final String mAppSvcSvr = "http://203.0.113.10:8014/appsvc";

	public static void AppLog(String msg) {
		System.out.println(msg);
	}
	
	/**
	 * Unlike AppLog, this drops null and empty messages and obeys mDebug.
	 */
	public static void Log(String msg) {
		if (mDebug) {
			if (!TextUtils.isEmpty(msg))
				AppLog(msg);
		}
	}

	/**
	 * Only the first call with a non-null context has any effect, and a null or empty appid or
	 * appkey is stored as the empty string.
	 */
	public static void init(Context context,String appid,String appkey)throws Throwable {
		if(mContext==null && context!=null){
			DramelorManager.appid = TextUtils.isEmpty(appid)?"":appid;
			DramelorManager.appkey = TextUtils.isEmpty(appkey)?"":appkey;
			mContext = context;
			PrefsStore.init(context);
			//exception
			CrashHandler2.getInstance().init(mContext);
			// Both divisions truncate. For example, 1,572,864 bytes gives 1536 KB and then 1 MB,
			// so any folder under 1 MB logs as 0M.
			long sizeKb = FileUtils.getFolderSize(new File(ContentUtils.getZipDir())) / 1024L;
			long sizeMb = sizeKb / 1024L;
			DramelorSDK.Log(sizeMb+"M");
			// CheckFile runs off the calling thread, and it copies nothing unless a user id was
			// already set through DramelorSDK.
			ContentUtils.runAsync(new Runnable() {
				@Override
				public void run() {
					CheckFile();
				}
			});
			initImageLoader();
			initOkhttp();
		}
	}
	/**
	 * 初始化并设置用户ID
	 * @ param AppId
	 * @ param AppKey
	 * @ param cid: 用户ID
	 */
	public static void init(Context context,String appid,String appkey,String cid)throws Throwable {
		if(mContext==null && context!=null) {
			DramelorManager.appid = TextUtils.isEmpty(appid) ? "" : appid;
			DramelorManager.appkey = TextUtils.isEmpty(appkey) ? "" : appkey;
			mContext = context;
			PrefsStore.init(context);
			//exception
			CrashHandler2.getInstance().init(mContext);
			long sizeKb = FileUtils.getFolderSize(new File(ContentUtils.getZipDir())) / 1024L;
			long sizeMb = sizeKb / 1024L;
			DramelorSDK.Log(sizeMb + "M");
			// The user id is stored before CheckFile is queued, so the background check sees it.
			// setUserId also resets the DAO holders.
			DramelorSDK.setUserId(cid);
			ContentUtils.runAsync(new Runnable() {
				@Override
				public void run() {
					CheckFile();
				}
			});
			initImageLoader();
			initOkhttp();
		}
	}
	/**
	 * 设置是否开启log日志
	 * @param isDebug
	 */
	public static void setDebug(boolean isDebug){
		mDebug=isDebug;
	}
	//cnki token设置
	public static void initOkhttp() {
		HttpHeaders httpHeaders = new HttpHeaders();
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Each URL is logged. Only URLs that do not start with AppConfig2.baseUrl get a CloudAuth
		// header, and the token is read again for every request.
		builder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				DramelorSDK.Log(request.url().url().toString());
				if(!request.url().url().toString().startsWith( AppConfig2.baseUrl)){
					request.headers();
					//添加Token验证
					request = request.newBuilder().header( "CloudAuth",ContentUtils.getCloudAccessToken()).build();
					return  chain.proceed(request);
				}
				return chain.proceed(request);
			}
		});
		// 60000 ms is 60 seconds, and it applies to read, write and connect alike.
		long sTIME=60000;
		builder.readTimeout(sTIME, TimeUnit.MILLISECONDS);
		builder.writeTimeout(sTIME, TimeUnit.MILLISECONDS);
		builder.connectTimeout(sTIME, TimeUnit.MILLISECONDS);
		OkHttpClient okHttpClient = builder.build();
		// The cast requires that the Context given to init be an Application. With caching off and
		// a retry count of 0, a failed request is not sent again by OkGo.
		OkGo.getInstance().init((Application) mContext)
				.setOkHttpClient(okHttpClient)
				.setCacheMode(CacheMode.NO_CACHE).setCacheTime(-1L)
				.setRetryCount(0).addCommonHeaders(httpHeaders);
	}


	//初始化图像加载
	public static void initImageLoader() throws Throwable{
		// Every display caches in memory and on disk. Three threads take tasks last in, first out,
		// so the newest image request loads first.
		ImageOptions      options = new ImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfig    config = new ImageLoaderConfig.Builder(mContext)
				.defaultDisplayImageOptions(options)
				.threadPoolSize(3)
				.enableMemoryCache()
				.diskCacheFileNameGenerator(new ImageNameGenerator())
				.tasksProcessingType(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 获取 SDKApi的实例
	 * @return
	 */
	public static SDKApi getSDKApiInstance() {
		return SdkApiImpl.getInstance();
	}
	/**
	 * 获取上下文对象
	 * @return
	 */
	public static Context getContext() {
		// Returns null before init, and the notice only prints when debug logging is on.
		if (mContext == null) {
			DramelorManager.Log("未初始化");
		}
		return mContext;
	}
	public static String getAppid() {
		return appid;
	}
	public static String getAppkey() {
		return appkey;
	}
	/**
	 * Paths to keep: deleteFile skips any child whose absolute path ends with one of these.
	 */
	public static List<File> listFile = new ArrayList<File>();

	/**
	 * Empties a directory recursively but leaves the directory itself. It returns false for a
	 * missing path or a plain file, and true only when at least one subdirectory was found.
	 */
	public static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			// A subdirectory is emptied before delFolder removes it, because File.delete fails on
			// a non-empty directory.
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);
				delFolder(path + "/" + tempList[i]);
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Failures are printed and swallowed, so the caller gets no signal that deletion did not
	 * happen.
	 */
	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath);
			String filePath = folderPath;
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 判断缓存文件夹中是否包含了必要的文件
	 * 显示模块的js及css，缺少时从assets复制
	 * @return
	 */
	public static boolean CheckFile() {
		String userId = DramelorSDK.getUserId();
		if(TextUtils.isEmpty(userId))
			return false;
		else {
			if (ContentUtils.isEnabled()) {
				ContentUtils.runAsync(new Runnable() {
					@Override
					public void run() {
						File css = new File(ContentUtils.getZipDir(), "mobile_content.css");
						File jquery = new File(ContentUtils.getZipDir(), "jquery-1.7.js");
						File js = new File(ContentUtils.getZipDir(), "css_cma_qikan_art.js");
						ArrayList<File> asset = new ArrayList<>();
						asset.add(css);
						asset.add(jquery);
						asset.add(js);
						// If any of the three files is missing, the full asset set is copied once
						// and the loop stops.
						for (File file : asset
						) {
							if (!file.exists()) {
								AssetCopier.copyAssets(mContext, "", ContentUtils.getZipDir());
								break;
							}
						}
					}
				});
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 删除指定文件夹下除 listFile 中文件以外的所有文件
	 * param f 文件夹
	 */
	public static void deleteFile(File f) {
		try {
			// listFiles yields null when f is not a directory, and the exception that follows in
			// the loop is caught below.
			File[] list = f.listFiles();
				for (int i = 0; i < list.length; i++) {
				boolean contain=false;
				for (File fi:listFile
				) {
					String s = fi.getAbsolutePath();
					// Matching is by suffix, so keeping /a/b.zip also spares /x/a/b.zip.
					if(list[i].getAbsolutePath().endsWith(s))
					{
						contain=true;
						break;
					}
				}
				if(!contain)
				{
					// Directories are removed through FileUtils.delete and are also scheduled for
					// deletion when the VM exits. Plain files are deleted directly.
					if (list[i].isDirectory()) {
						FileUtils.delete(list[i].getAbsolutePath(), true);
						list[i].deleteOnExit();
					} else {
						list[i].delete();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
