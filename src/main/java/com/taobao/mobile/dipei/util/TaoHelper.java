/*
 * Static helpers shared across the app: a login counter kept in preferences, a host whitelist
 * check for URLs, MD5 signing, bitmap loading and scaling from files, file and directory clean-up
 * under the app's private data directory, version-name lookup and a device-stable random bucket.
 * Most helpers reach the application context through GlobalConfig rather than taking one as a
 * parameter. Two results are cached after the first successful lookup: the process name in the
 * static processName field, and the version name in SDKConfig. clearProgramCache relies on
 * generalDataDirectory and deleteDirectory, and deleteDirectory spares a fixed set of paths and
 * file names so that login and configuration data survive.
 */
package com.taobao.mobile.dipei.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.common.SDKConfig;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.DeviceIDManager;
import com.taobao.mobile.dipei.data.MyDbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TaoHelper
{
	public static int simtype = -1;

	public static final String NET_TYPE_CONFIG = "net_config";

	public static final String LOGIN1 = "login1";
	public static final String USERTICKER = "user_ticker";

	public static final String ACTION_TAO_RUNNING = "action_tao_running";
	public static final String EXTRA_ACTION_TAO_RUNNING = "extra_action_tao_running";

	/**
	 * Set by the first getProcessName call that finds a match, and returned as-is by later calls,
	 * whatever process id they pass.
	 */
	public static String processName;

	/**
	 * Reads the counter that setLogin1 increments; it is 0 until the first increment.
	 */
	public static int getLogin1()
	{
		SharedPreferences ticker = GlobalConfig.getApplication().getApplicationContext()
				.getSharedPreferences(USERTICKER, Context.MODE_PRIVATE);
		int c = ticker.getInt(LOGIN1, 0);
		return c;
	}

	/**
	 * Reads the stored value and writes it back plus one, so two concurrent callers can both read
	 * the same value and one increment is lost; apply() writes to disk asynchronously, and the log
	 * shows the value before the increment.
	 */
	public static void setLogin1()
	{
		SharedPreferences ticker = GlobalConfig.getApplication().getApplicationContext()
				.getSharedPreferences(USERTICKER, Context.MODE_PRIVATE);
		int c = ticker.getInt(LOGIN1, 0);
		SharedPreferences.Editor editor = ticker.edit();
		editor.putInt(LOGIN1, c + 1);
		editor.apply();
		TaoLog.Logv("setLogin1", ":" + c);
	}

	/**
	 * Returns false for unparsable or host-less URLs; otherwise compares the lower-cased host
	 * against a fixed list of seven domains, with each domain also matching any of its subdomains.
	 */
	public static boolean isTaoXiUrl(String url)
	{
		Uri uri = Uri.parse(url);
		if (uri == null || uri.getHost() == null)
			return false;
		String host = uri.getHost();
		if (host != null)
		{
			// Locale.US keeps lower-casing independent of the device locale, for example the
			// Turkish dotless i.
			host = host.toLowerCase(Locale.US);
			if (isHostOf(host, "taobao.com") || isHostOf(host, "tmall.com") || isHostOf(host, "etao.com")
					|| isHostOf(host, "alipay.com") || isHostOf(host, "alibaba-inc.com") || isHostOf(host, "tb.cn") || isHostOf(host, "tdd.la"))
				return true;
		}
		return false;
	}

	private static boolean isHostOf(String host, String domain)
	{
		// The leading dot makes "shop.example.com" match "example.com" while "myexample.com" does
		// not.
		return host.equals(domain) || host.endsWith("." + domain);
	}

	public static void removeNotify(int id)
	{
		NotificationManager notificationManager = (NotificationManager) GlobalConfig.getApplication().getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id must be the one used when the notification was posted.
		notificationManager.cancel(id); // 冲掉
	}

	/**
	 * Same digest as sign but over a single string, and lower-cased; a null input returns null,
	 * and any digest or encoding failure becomes a RuntimeException.
	 */
	public static String signutf8(String src)
	{
		if (src == null)
			return null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bResult = md.digest(src.getBytes("utf-8"));

			return byte2hex(bResult).toLowerCase();
		}
		catch (Exception e)
		{
			throw new RuntimeException("sign error !");
		}
	}

	/**
	 * TreeMap iterates keys in sorted order, so the signature does not depend on insertion order:
	 * map {b=2, a=1} with secret S hashes "Sa1b2S". The result is upper-case hex; a null value is
	 * appended as the text "null".
	 */
	public static String sign(TreeMap<String, String> map, String appSecret)
	{
		if (map == null)
			return null;

		Iterator<String> it = map.keySet().iterator();
		String tmp;
		StringBuffer strBuf = new StringBuffer(appSecret);
		while (it.hasNext())
		{
			tmp = it.next();
			strBuf.append(tmp).append(map.get(tmp));
		}
		strBuf.append(appSecret);
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bResult = md.digest(strBuf.toString().getBytes("utf-8"));

			return byte2hex(bResult);
		}
		catch (Exception e)
		{
			throw new RuntimeException("sign error !");
		}

	}

	// 二进制转字符串
	private static String byte2hex(byte[] b)
	{
		StringBuffer buf = new StringBuffer();
		String tmp = "";

		for (int n = 0; n < b.length; n++)
		{
			// Masking with 0xFF turns a negative byte into 0..255 so that -1 gives "ff" rather
			// than eight hex digits; single digits are zero-padded, so 10 gives "0a", and each
			// byte becomes exactly two characters.
			tmp = Integer.toHexString(b[n] & 0XFF);
			if (tmp.length() == 1)
			{
				buf.append("0").append(tmp);
			}
			else
			{
				buf.append(tmp);
			}
		}
		return buf.toString().toUpperCase();
	}

	/**
	 * The file path is pathName + fileName with no separator added, so pathName must end with one.
	 * Decode errors are swallowed and yield null.
	 */
	public static Bitmap fileToBitmap(Context context, String pathName, String fileName, int width, int height)
	{
		FileInputStream input = null;
		Bitmap bmp = null;
		Bitmap scaleBitmap = null;
		try
		{
			File f = new File(pathName + fileName);
			input = new FileInputStream(f);
			bmp = BitmapFactory.decodeStream(input);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		if (bmp != null)
		{
			// Scaling goes through bitmapToScaleBitmap, which keeps the aspect ratio, so the
			// result can be smaller than width x height on one side.
			if (bmp.getWidth() != width || bmp.getHeight() != height)
			{
				scaleBitmap = bitmapToScaleBitmap(bmp, width, height);
			}
		}
		// The identity check keeps the returned bitmap from being recycled if scaling handed back
		// the same object.
		if (scaleBitmap != null && scaleBitmap != bmp)
		{
			bmp.recycle();
			return scaleBitmap;
		}
		return bmp;
	}

	/**
	 * Unlike fileToBitmap, each axis is scaled on its own so the result is exactly width x height:
	 * 400x200 into 100x100 uses factors 0.25 and 0.5, which can distort the image.
	 */
	public static Bitmap fileToFixedBitmap(Context context, String pathName, String fileName, int width, int height)
	{
		FileInputStream input = null;
		Bitmap bmp = null;
		Bitmap decodeBitmap = null;
		try
		{
			File f = new File(pathName + fileName);
			input = new FileInputStream(f);
			bmp = BitmapFactory.decodeStream(input);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		if (bmp != null)
		{
			if (bmp.getWidth() != width || bmp.getHeight() != height)
			{
				float scaleWidth = ((float) width / bmp.getWidth());
				float scaleHeight = ((float) height / bmp.getHeight());
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				decodeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			}
		}
		if (decodeBitmap != null)
		{
			bmp.recycle();
			return decodeBitmap;
		}
		else
		{
			return bmp;
		}
	}

	/**
	 * Uses File(parent, child), so here pathName needs no trailing separator.
	 */
	public static boolean isFileExits(String pathName, String fileName)
	{
		File file = new File(pathName, fileName);
		return (file.exists());
	}

	/**
	 * Matches the text anywhere in the name, not only at the start; it returns the first plain
	 * file found in listFiles order, or null when there is no match or the directory cannot be
	 * listed.
	 */
	public static String isFileExitsByPerfix(String pathName, String fileNamePerfix)
	{
		File dir = new File(pathName);
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (!file.isDirectory())
				{
					if (file.getName().contains(fileNamePerfix))
					{
						return file.getName();
					}
				}
			}
		}
		return null;
	}

	/**
	 * An existing file is never overwritten, and write errors are swallowed, so the caller cannot
	 * tell whether the data was saved.
	 */
	public static void saveBitmapToFile(Context context, byte[] imageData, String pathName, String fileName)
	{
		if (imageData == null)
			return;
		FileOutputStream fos = null;
		try
		{
			File file = new File(pathName, fileName);
			if (file.exists())
				return;
			fos = new FileOutputStream(file);
			fos.write(imageData);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	public static void deleteBitmapFile(Activity context, String pathName, String fileName)
	{
		try
		{
			// A name containing a separator is treated as a path; a bare name is treated as a file
			// in the context's private files area.
			String fullName = pathName + fileName;
			if (fullName.contains(File.separator))
				new File(fullName).delete();
			else
				context.deleteFile(fullName);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Same substring match as isFileExitsByPerfix, but it deletes every matching plain file;
	 * subdirectories are skipped.
	 */
	public static void deleteFileByPerfix(String pathName, String fileNamePerfix)
	{
		File dir = new File(pathName);
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (!file.isDirectory())
				{
					if (file.getName().contains(fileNamePerfix))
					{
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Deletes three data subdirectories and clears the database, then returns true whatever
	 * happened; generalDataDirectory returns null for a missing directory, and deleteDirectory
	 * ignores null.
	 */
	public static boolean clearProgramCache()
	{
		deleteDirectory(generalDataDirectory("shared_prefs"));
		deleteDirectory(generalDataDirectory("pic"));
		deleteDirectory(generalDataDirectory("persist_images"));
		MyDbHelper db = MyDbHelper.getInstance(GlobalConfig.getApplication().getApplicationContext(), MyDbHelper.DATABASE_VERSION + 1, false);
		if (db != null)
		{
			db.clearDb();
		}
		return true;
	}

	/**
	 * Walks a directory, with special cases matched by exact absolute path: the lib directory is
	 * left alone; in shared_prefs and files only unlisted files are removed and the directory
	 * itself stays; any other directory is emptied recursively and then removed.
	 */
	public static void deleteDirectory(File dir)
	{
		if (dir != null && dir.exists() && dir.isDirectory())
		{
			String pathName = dir.getAbsolutePath();
			if(pathName.equals("/data/data/com.taobao.mobile.dipei/lib")){
				return;
			}else if (pathName.equals("/data/data/com.taobao.mobile.dipei/shared_prefs")){
				if(dir.listFiles()!=null){
					for(File prf:dir.listFiles()){
						String name = prf.getAbsolutePath();
						if(!name.contains("userinfo.xml")
								&& !name.contains("user_ticker.xml")
								&& !name.contains("CONFIG.xml")
								&& !name.contains("imei.xml")){
							// Splitting on "/" or "." leaves the preferences name second from the
							// end: ".../shared_prefs/net_config.xml" yields "net_config". Clearing
							// through SharedPreferences empties the copy the process holds in
							// memory as well as the file on disk.
							String nameArray[] = name.split("/|\\.");
							if(nameArray.length>1){
								try{
									SharedPreferences sp = GlobalConfig.getApplication().getApplicationContext()
										.getSharedPreferences(nameArray[nameArray.length-2], Context.MODE_PRIVATE);
									sp.edit().clear().apply();
								}catch (IllegalArgumentException e){
									e.printStackTrace();
								}
							}
							prf.delete();
						}
						
					}
				}
			}else if (pathName.equals("/data/data/com.taobao.mobile.dipei/files")){
				if(dir.listFiles()!=null){
					for(File prf:dir.listFiles()){
						// Subdirectories of files take the general branch, so they are deleted
						// entirely; only direct files with the listed names are kept.
						if(prf.isDirectory())
							deleteDirectory(prf);
						else{
							String name = prf.getAbsolutePath();
							if(!name.contains("libndk-tbsengine")
									&& !name.contains("DataService.config")
									&& !name.contains("resource.config")){
								prf.delete();
							}
						}
					}
				}
			}else{
				if(dir.listFiles()!=null){
					for(File prf:dir.listFiles()){
						if(prf.isDirectory())
							deleteDirectory(prf);
						else
							prf.delete();
					}
				}
				dir.delete();
			} 
		}
	}

	/**
	 * Looks up the current thread's own frames in the all-threads map and logs one line per frame,
	 * innermost first.
	 */
	public static void printfCallStack()
	{
		Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
		StackTraceElement[] elements = stackTraces.get(Thread.currentThread());
		for (StackTraceElement element : elements)
		{
			TaoLog.Logd("CallStatck", element.toString());
		}
	}

	/**
	 * The check ignores case and surrounding spaces, and either the manufacturer or the brand
	 * matching is enough.
	 */
	public static boolean isSpecialManuFacturer(String name)
	{
		String manufacturer = Build.getMANUFACTURER();
		String brand = Build.getBRAND();

		if (manufacturer != null && manufacturer.trim().equalsIgnoreCase(name))
		{
			return true;
		}

		if (brand != null && brand.trim().equalsIgnoreCase(name))
		{
			return true;
		}

		return false;
	}

	/**
	 * Builds the path of a subdirectory inside this package's private data directory; it returns
	 * null when the directory does not exist or the path cannot be built, so callers must handle
	 * null.
	 */
	public static File generalDataDirectory(String path)
	{
		try
		{
			File dir = new File(Environment.getDataDirectory().getAbsolutePath() + "/data/com.taobao.mobile.dipei/" + path);
			if (!dir.exists())
			{
				return null;
			}
			return dir;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static Boolean isExistsSD()
	{
		Boolean result = false;
		// 判断SD卡是否存在
		result = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		return result;
	}

	/**
	 * Measures free space on the internal data partition, not RAM: available blocks times block
	 * size, for example 1000 x 4096 = 4,096,000 bytes.
	 */
	public static long getSystemAvailableMemorySize()
	{

		File pathFile = Environment.getDataDirectory().getAbsoluteFile();
		StatFs statfs = new StatFs(pathFile.getPath());
		// 获取每个block的大小
		long nTotalBlocks = statfs.getBlockSize();
		// 获取可供程序使用的Block 的数量
		long nAvailaBlock = statfs.getAvailableBlocks();
		long nSDFreeSize = nAvailaBlock * nTotalBlocks;
		TaoLog.Logi("TaoHelper", "SD卡剩余空间:" + nSDFreeSize / 1024 + "B");
		return nSDFreeSize;
	}

	/**
	 * Tries names until one does not exist: if "a.jpg" is taken it tries "a(1).jpg", then
	 * "a(2).jpg". A null name returns null.
	 */
	public static String getSaveFileName(String name)
	{
		while (name != null)
		{
			File f = new File(name);
			if (!f.exists())
			{
				return name;
			}
			name = getIncreaseFileName(name);
		}
		return null;
	}

	public static String getIncreaseFileName(String fileName)
	{
		// Splitting on either parenthesis gives three parts only for a name with one "(n)" and
		// text after it: "a(1).jpg" becomes ["a", "1", ".jpg"] and then "a(2).jpg". Otherwise
		// "(1)" is inserted before the last dot, so the name must contain a dot.
		String[] array = fileName.split("[()]");
		if (array.length == 3)
		{
			int cc = StringParseUtil.parseInt(array[1]);
			cc++;
			return array[0] + "(" + cc + ")" + array[2];
		}
		int x = fileName.lastIndexOf(".");
		return fileName.substring(0, x) + "(1)" + fileName.substring(x);
	}

	/**
	 * Reads the installed package's version every time, with no caching; any failure returns
	 * "1.0.0".
	 */
	public static String getActualVersionName()
	{
		String ActualVersionName = "1.0.0";
		try
		{
			PackageInfo packInfo = GlobalConfig.getApplication().getApplicationContext().getPackageManager()
					.getPackageInfo(GlobalConfig.getApplication().getApplicationContext().getPackageName(), 0);
			ActualVersionName = packInfo.versionName;
		}
		catch (Exception e)
		{
		}
		return ActualVersionName;
	}

	/**
	 * The first call stores the package version, or "1.0.0" on failure, in SDKConfig; later calls
	 * return that stored value.
	 */
	public static String getVersionName()
	{
		if (SDKConfig.getInstance().getGlobalVersion() != null)
		{
			return SDKConfig.getInstance().getGlobalVersion();
		}
		else
		{
			try
			{
				PackageInfo packInfo = GlobalConfig.getApplication().getApplicationContext().getPackageManager()
						.getPackageInfo(GlobalConfig.getApplication().getApplicationContext().getPackageName(), 0);
				String v = packInfo.versionName;
				SDKConfig.getInstance().setGlobalVersion(v);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SDKConfig.getInstance().setGlobalVersion("1.0.0");
			}
			return SDKConfig.getInstance().getGlobalVersion();
		}
	}

	/**
	 * A target that already exists is deleted first. The nested finally blocks close the output
	 * stream and then the input stream even when copying fails, and exceptions reach the caller.
	 */
	public static void copyfile(String sourceFile, String targetFile) throws Exception
	{
		File frm = new File(sourceFile);
		File to = new File(targetFile);
		if (to.exists())
		{
			to.delete();
		}
		FileInputStream in = new FileInputStream(frm);
		try
		{
			FileOutputStream out = new FileOutputStream(to);
			try
			{
				byte buf[] = new byte[1024];
				int sum = 0;
				while ((sum = in.read(buf)) > 0)
				{
					out.write(buf, 0, sum);
				}
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}

	}
	
	/**
	 * With a device id, the value is a hash of its bytes reduced modulo max, so the same device
	 * always lands in the same bucket; without one it is a fresh random value on every call. max
	 * must be positive.
	 */
	public static int getRandom(int max){
		int random;
		String deviceId = DeviceIDManager.getInstance().getLocalDeviceID(SDKConfig.getInstance().getGlobalContext());
		if (!(TextUtils.isEmpty(deviceId))){
			byte[] dd = deviceId.getBytes();
			random = (Math.abs(MurmurHash.hash(dd,
        0, dd.length, Integer.MAX_VALUE)))%max;
		} else {
			random = (int) (Math.random() * max);
		}
		return random;
	}

	/**
	 * Searches the running processes for the given pid; a miss returns null and is not cached, so
	 * a later call searches again.
	 */
	public static String getProcessName(Context context, int currentProcessId)
	{
		if (processName != null)
		{
			return processName;
		}

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null)
		{
			List<ActivityManager.RunningAppProcessInfo> apps = manager.getRunningAppProcesses();
			if (apps != null && !apps.isEmpty())
			{
				for (ActivityManager.RunningAppProcessInfo app : apps)
				{
					if (app.pid == currentProcessId)
					{
						processName = app.processName;
						return processName;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * One factor is used for both axes, min(width, height) / max(bmpWidth, bmpHeight), so the
	 * longer side becomes the shorter target side: 400x200 into 100x150 uses 0.25 and gives
	 * 100x50.
	 */
	public static Bitmap bitmapToScaleBitmap(Bitmap bmp, int width, int height)
	{
		if (bmp == null)
		{
			return null;
		}
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		float scaleWidth = ((float) Math.min(width, height) / Math.max(bmpWidth, bmpHeight));
		float scaleHeight = ((float) Math.min(width, height) / Math.max(bmpWidth, bmpHeight));

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);

		return resizedBitmap;
	}
}
