/*
 * Downloads native libraries chosen by a remote config at run time and loads them with
 * System.load, tracking a state per library name. Construction creates a private directory and
 * appends it, through reflection, to the native library path of the app's class loader. init seeds
 * the cache from a bundled default and then requests the server config. The first reply, or the
 * cached config if there is none, is filtered to the apk's ABI and handed to the downloader. Each
 * finished download is loaded at once on a new thread, or parked until the library it depends on
 * has loaded. Callers poll getSoState or register listeners per name.
 */
package com.taobao.selvodor.dynamicso;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.business.SoBussiness;
import com.taobao.selvodor.business.out.SoConfigInner;
import com.taobao.selvodor.business.out.SoConfigItem;
import com.taobao.selvodor.business.out.SoConfigOutdata;
import com.taobao.alivfssdk.cache.AVFSCache;
import com.taobao.alivfssdk.cache.AVFSCacheManager;
import com.taobao.alivfssdk.cache.IAVFSCache;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mtopsdk.mtop.domain.MtopResponse;

public class DySoManager {
    private static final String TAG = DySoManager.class.getName();
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    static private volatile DySoManager instance;
    /**
     * Plain HashMap, written only while a config is being applied; names and URLs are copied from
     * it in matching order.
     */
    static private Map<String, String> currentAppSoConfig;//soname,url
    /**
     * Holds only names whose config md5 is non-empty; loadSoTask skips the check for names absent
     * here.
     */
    static private Map<String, String> soMd5Map;//soname,md5
    /**
     * Current state per library name; it is cleared whenever a new config is applied, and a name
     * missing here reads as NOT_FOUND.
     */
    static private Map<String, DySoState> soStateMap;
    /**
     * Library name to the name of the library it depends on, or an empty string for none; it is
     * not cleared between configs, so entries are only overwritten.
     */
    static private Map<String, String> soDepMap;
    /**
     * Load tasks parked until their dependency loads; checkDepSoLoader removes a task before
     * starting it, so each task runs at most once.
     */
    static private Map<String, Runnable> soLoadTaskMap;
    /**
     * Listeners per library name; each list is copy-on-write, so notification can iterate while
     * other threads register.
     */
    static private Map<String, List<SoLoaderListener>> soListenerMap;
    /**
     * Names loaded successfully, synchronized because loads run on separate threads;
     * onDownloadFinish reads it to decide whether a dependency is already present.
     */
    static private List<String> loadedSoList;
    /**
     * Absolute path of the private dyso directory, where a library file is expected as
     * lib<name>.so.
     */
    static private String dySoDirAbsPath;
    private static final String CACHE_KEY_SO_CONFIG = "CACHE_KEY_SO_CONFIG";
    /**
     * Set by the first config callback and never reset, so later callbacks are ignored, including
     * those from a second init call.
     */
    private boolean haveReceviedData = false;

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two racing
     * threads from both constructing it.
     */
    static public DySoManager getInstance() {
        if (instance == null) {
            synchronized (DySoManager.class) {
                if (instance == null) {
                    instance = new DySoManager();
                }
            }
        }
        return instance;
    }

    /**
     * All static maps are created here, so they are usable only after getInstance has run once.
     */
    private DySoManager() {
        soListenerMap=new ConcurrentHashMap<>();
        currentAppSoConfig = new HashMap<>();
        soMd5Map = new ConcurrentHashMap<>();
        soStateMap = new ConcurrentHashMap<>();
        loadedSoList = Collections.synchronizedList(new ArrayList<String>());
        soDepMap = new ConcurrentHashMap<>();
        soLoadTaskMap = new ConcurrentHashMap<>();
        // getDir returns the app-private directory and creates it if needed; mkdirs is an extra
        // guard.
        File file = GlobalConfig.getApplication().getDir("dyso", Context.MODE_PRIVATE);
        if (!file.exists()) {
            file.mkdirs();
        }
        dySoDirAbsPath = file.getAbsolutePath();
        // Appends the directory at the end of the class loader's native library path list.
        v23Install(file, GlobalConfig.getApplication());
    }

    public void downloadSoAndLoad(String soName, int mode) {
        AHLog.Logi(TAG, "downloadSoAndLoad|" + soName + "|" + mode);
    }

    /**
     * 添加一个监听器，监听下载、加载
     */
    public void addSoListener(String soName, SoLoaderListener listener) {
        // Creates the list on first use; the same listener added twice is called twice.
        if (!soListenerMap.containsKey(soName)) {
            soListenerMap.put(soName, new CopyOnWriteArrayList<SoLoaderListener>());
        }
        soListenerMap.get(soName).add(listener);
    }

    /**
     * 查询so当前状态，如果状态时NOT_FOUND 说明没有进行下载加载
     */
    public DySoState getSoState(String soName) {
        AHLog.Logi(TAG, "getSoState|" + soName + "|soState|" + JSON.toJSONString(soStateMap));
        // These two fixed names always report LOADED without consulting the map.
        if ("saasCorePlayer".equals(soName)) {
            return DySoState.LOADED;
        } else if ("LLVO".equals(soName)) {
            return DySoState.LOADED;
        } else if (soStateMap.containsKey(soName)) {
            DySoState state = soStateMap.get(soName);
            AHLog.Logi(TAG, "getSoState|" + soName + "|" + state);
            return state;
        } else {
            AHLog.Logi(TAG, "getSoState|" + soName + "|" + DySoState.NOT_FOUND);
            return DySoState.NOT_FOUND;
        }
    }

    /**
     * Compares dotted versions one numeric part at a time: it parses the part before the first
     * dot, compares it, and recurses on the rest, with an empty rest counting as 0. For example,
     * "1.10" against "1.9" has 1 equal to 1, then "10" against "9" returns 1; "2" against "2.0"
     * recurses to "" against "0", both 0, then "" against "" returns 0. A non-numeric part throws
     * NumberFormatException and a null argument throws NullPointerException.
     */
    public int compareVersion(String s1, String s2) {
        if (s1.equals("") && s2.equals("")) {
            return 0;
        }
        int major1 = 0, major2 = 0;
        String s1prefix = "", s2prefix = "";
        if (!s1.equals("")) {
            int i1 = s1.indexOf(".");
            if (i1 == -1) {
                major1 = Integer.parseInt(s1);
            } else {
                major1 = Integer.parseInt(s1.substring(0, i1));
                s1prefix = s1.substring(i1 + 1);
            }
        }

        if (!s2.equals("")) {
            int i2 = s2.indexOf(".");
            if (i2 == -1) {
                major2 = Integer.parseInt(s2);
            } else {
                major2 = Integer.parseInt(s2.substring(0, i2));
                s2prefix = s2.substring(i2 + 1);
            }
        }

        if (major1 > major2) {
            return 1;
        } else if (major1 < major2) {
            return -1;
        } else {
            return compareVersion(s1prefix, s2prefix);
        }
    }

    /**
     * Runs on a worker thread: it checks the md5 if one is configured, loads the absolute path,
     * records success and starts any loads waiting on this name. Any Throwable, such as an
     * UnsatisfiedLinkError, marks LOADED_FAIL, and failures notify no listener.
     */
    private void loadSoTask(String soName, String soFilePath) {
        try {
            AHLog.Logi(TAG, "start load so|" + soName);
            String expectedMd5 = soMd5Map.get(soName);
            // Without a configured md5 the file is loaded unchecked.
            if (!TextUtils.isEmpty(expectedMd5)) {
                File soFile = new File(soFilePath);
                String fileMd5 = getFileMD5(soFile);
                if (!md5Matches(expectedMd5, fileMd5)) {
                    AHLog.Loge(TAG, "load fail|" + soName + "|md5 mismatch|" + fileMd5 + "|config md5|" + expectedMd5);
                    // The mismatching file is deleted before the state is set to LOADED_FAIL.
                    soFile.delete();
                    soStateMap.put(soName, DySoState.LOADED_FAIL);
                    return;
                }
            }
            System.load(soFilePath);
            AHLog.Logi(TAG, "load success|" + soName);
            // The order is state, listeners, then loadedSoList; the name must be in loadedSoList
            // before checkDepSoLoader runs, because onDownloadFinish reads that list to decide
            // whether a dependent can load at once.
            soStateMap.put(soName, DySoState.LOADED);
            notifySoListener(soName, DySoState.LOADED);
            loadedSoList.add(soName);
            // Only a log line; it compares the count of successful loads with every name in the
            // current config.
            if (loadedSoList.size() == soStateMap.keySet().size()) {
                AHLog.Logi(TAG, "all task loaded!");
            }
            checkDepSoLoader(soName);
        } catch (Throwable e) {
            soStateMap.put(soName, DySoState.LOADED_FAIL);
            AHLog.Loge(TAG, "load fail|" + soName + "|e|" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Compares the hex strings as numbers, so case and leading zeros do not matter; this is needed
     * because getFileMD5 drops leading zeros, so a digest starting 0a comes back starting a.
     * Empty, null or non-hex input gives false.
     */
    private static boolean md5Matches(String expected, String actual) {
        if (TextUtils.isEmpty(expected) || TextUtils.isEmpty(actual)) {
            return false;
        }
        try {
            return new BigInteger(expected.trim(), 16).equals(new BigInteger(actual.trim(), 16));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Finds every library whose dependency is soName, removes its parked load task and starts it
     * on a new thread; names with no task (not downloaded yet, or already started) are skipped.
     * Example: A depends on B and finishes downloading first, so its task waits; when B loads,
     * this call with "B" finds A's entry and starts A's load.
     */
    private void checkDepSoLoader(String soName) {
        AHLog.Logi(TAG, "checkDepSoLoader|" + soName + "|" + JSON.toJSONString(soDepMap) + "|" + JSON.toJSONString(soLoadTaskMap.keySet()));
        for (Map.Entry<String, String> entry : soDepMap.entrySet()) {
            if (soName.equals(entry.getValue())) {
                Runnable runnable = soLoadTaskMap.remove(entry.getKey());
                if (runnable != null) {
                    AHLog.Logi(TAG, "checkDepSoLoader|find deps|" + soName);
                    new Thread(runnable).start();
                }
            }
        }
    }

    /**
     * Only the first callback acts: a success carrying SoConfigOutdata is applied directly, and
     * any other success or an error applies whatever the cache holds.
     */
    public void init(String appKey) {
        AHLog.Logi(TAG, "init");
        // Runs before the request, so the cache holds the bundled default if the request fails; it
        // also replaces any config cached by an earlier run.
        loadUpSoLocalConfig();
        SoBussiness soBussiness = new SoBussiness();
        soBussiness.getSoConfig(new IRemoteBusinessRequestListener() {
            @Override
            public void onSuccess(RemoteBusiness remoteBusiness, Object o, int requestType, Object result) {
                AHLog.Logi(TAG, "getSoConfig|onSuccess");
                if (!haveReceviedData) {
                    AHLog.Logi(TAG, "first time recevied onSuccess,continue：" + result.toString());
                    haveReceviedData = true;
                    if (result instanceof SoConfigOutdata) {
                        AHLog.Logi(TAG, "new data from server api");
                        SoConfigOutdata newData = (SoConfigOutdata) result;
                        filterCurrentArchSoConfig(newData);
                    } else {
                        filterCurrentArchSoConfig(getSoConfigFromCache());
                    }
                } else {
                    AHLog.Logi(TAG, "duplicate recevied onSuccess,return");
                }
            }

            @Override
            public void onError(RemoteBusiness remoteBusiness, Object o, int requestType, MtopResponse mtopResponse) {
                AHLog.Logi(TAG, "getSoConfig|onError|" + mtopResponse.getRetCode() + "|" + mtopResponse.getRetMsg());
                if (!haveReceviedData) {
                    AHLog.Logi(TAG, "first time recevied onError,continue");
                    haveReceviedData = true;
                    filterCurrentArchSoConfig(getSoConfigFromCache());
                } else {
                    AHLog.Logi(TAG, "duplicate recevied onError,return");
                }
            }
        });
    }

    /**
     * Saves the config to the cache, resets the state maps, and for each item takes the first
     * inner config whose bitNum equals the apk's ABI string; items with no match are dropped. Each
     * chosen name gets its URL, md5, dependency and DOWNLOADING state, and the whole set is passed
     * to the downloader, whose callbacks drive loading.
     */
    private void filterCurrentArchSoConfig(SoConfigOutdata data) {
        AHLog.Logi(TAG, "filterCurrentAppSoConfig|" + JSON.toJSONString(data));
        // Null or empty data changes nothing, so the previous maps and states stay.
        if (data == null || data.applicationSoConfig == null || data.applicationSoConfig.size() < 1) {
            AHLog.Loge(TAG, "filterCurrentAppSoConfig|no data,return");
            return;
        }
        IAVFSCache iavfsCache = getSQLiteCache();
        // Without a cache nothing is applied either, because the config is saved before use.
        if (iavfsCache == null) {
            AHLog.Loge(TAG, "saveRtcConfigToCache failed");
            return;
        }
        AHLog.Logi(TAG, "saveToCache|key|" + CACHE_KEY_SO_CONFIG);
        iavfsCache.setObjectForKey(CACHE_KEY_SO_CONFIG, data);
        // soDepMap and soLoadTaskMap are kept across configs.
        currentAppSoConfig.clear();
        soMd5Map.clear();
        soStateMap.clear();
        String apkBits = GlobalConfig.getApkAbiTypeStr();
        AHLog.Logi(TAG, "filterCurrentAppSoConfig|apkBits|" + apkBits + "|GlobalConfig.isDebug|" + GlobalConfig.isDebug());
        SoConfigInner appropriateConfig;
        for (SoConfigItem config : data.applicationSoConfig) {
            appropriateConfig = null;
            for (SoConfigInner travelConfig : config.soConfigToClientList) {
                // bitNum must equal the ABI string exactly, and the first match wins.
                if (apkBits.equals(travelConfig.bitNum)) {
                    appropriateConfig = travelConfig;
                    AHLog.Logd(TAG, "filter:  apkBits:" + apkBits + "; travelConfig:" + travelConfig.toString());
                    break;
                }
            }
            if (appropriateConfig != null) {
                //如果已经存在该so 且so md5不相同,先删除so 重新下载，
                File file = new File(dySoDirAbsPath + "/lib" + config.soName + ".so");
                if (file.exists()) {
                    //验证文件的md5
                    String fileMd5 = getFileMD5(file);
                    AHLog.Logi(TAG, "so file md5|" + config.soName + "|" + fileMd5 + "|config md5|" + appropriateConfig.md5);
                    // With no configured md5 an existing file is kept as it is.
                    if (!TextUtils.isEmpty(appropriateConfig.md5)) {
                        if (!md5Matches(appropriateConfig.md5, fileMd5)) {
                            AHLog.Logi(TAG, "soFile md5 error,delete|" + file.getAbsolutePath());
                            file.delete();
                        }
                    }
                }
                currentAppSoConfig.put(config.soName, appropriateConfig.soDownloadUrl);
                if (!TextUtils.isEmpty(appropriateConfig.md5)) {
                    soMd5Map.put(config.soName, appropriateConfig.md5);
                }
                soStateMap.put(config.soName, DySoState.DOWNLOADING);
                if (!TextUtils.isEmpty(config.depOn)) {
                    AHLog.Logi(TAG, "filterCurrentAppSoConfig|find dep|" + config.soName + "----->deps---->" + config.depOn);
                    soDepMap.put(config.soName, config.depOn);
                } else {
                    // An empty string marks no dependency, which onDownloadFinish treats as "load
                    // now".
                    soDepMap.put(config.soName, "");
                }
            }
        }
        // No item matched this ABI, so no download starts.
        if (currentAppSoConfig.size() == 0) {
            return;
        }
        AHLog.Logi(TAG, "after filter|" + JSON.toJSONString(currentAppSoConfig));
        DySoDownloader dySoDownloader = new DySoDownloader();
        // Names and URLs are copied from the same unchanged map, so position i of one list pairs
        // with position i of the other.
        dySoDownloader.startDownload(new ArrayList<String>(currentAppSoConfig.keySet()), new ArrayList<String>(currentAppSoConfig.values()), new DySoDownloader.DownloaderListener() {
            @Override
            public void onFinish(boolean allSuss) {
                AHLog.Logi(TAG, "onFinish|" + allSuss);
            }

            @Override
            public void onDownloadProgress(float progress) {

            }

            @Override
            public void onDownloadFinish(String soName, String md5, String filePath) {
                soStateMap.put(soName, DySoState.DOWNLOADED);
                String deps = soDepMap.get(soName);
                // Example: A with depOn B finishes downloading before B has loaded, so A's load is
                // parked in soLoadTaskMap and checkDepSoLoader starts it once B loads. If B is
                // already in loadedSoList, A loads at once.
                if (!TextUtils.isEmpty(deps) && !loadedSoList.contains(deps)) {
                    AHLog.Logi(TAG, "dep,save load task|" + filePath);
                    soLoadTaskMap.put(soName, new Runnable() {
                        @Override
                        public void run() {
                            loadSoTask(soName, filePath);
                        }
                    });
                } else {
                    //没有依赖so,开新线程直接load
                    AHLog.Logi(TAG, "no dep,start load task|" + filePath);
                    new Thread(new Runnable() {
                        @SuppressLint("UnsafeDynamicallyLoadedCode")
                        @Override
                        public void run() {
                            loadSoTask(soName, filePath);
                        }
                    }).start();
                }
            }

            @Override
            public void onDownloadError(String soName, String soDownloadUrl, int errType, String msg) {
                AHLog.Loge(TAG, "onDownloadErrors|" + soName + "|" + soDownloadUrl + "|" + errType + "|" + msg);
                // A download failure only changes the state; no listener is called.
                soStateMap.put(soName, DySoState.DOWNLOADFAIL);
            }
        });
    }

    /**
     * The cache module and the key share one constant; this returns null when the manager gives no
     * module.
     */
    private IAVFSCache getSQLiteCache() {
        AVFSCache cache = AVFSCacheManager.getInstance().cacheForModule(CACHE_KEY_SO_CONFIG);
        if (cache == null) {
            return null;
        }
        return cache.getSQLiteCache();
    }

    /**
     * Returns null when there is no cache or nothing is saved under the key, which
     * filterCurrentArchSoConfig treats as no data.
     */
    public SoConfigOutdata getSoConfigFromCache() {
        AHLog.Logi(TAG, "getLiveConfigFromCache");
        IAVFSCache cache = getSQLiteCache();
        if (cache == null || !cache.containObjectForKey(CACHE_KEY_SO_CONFIG)) {
            AHLog.Loge(TAG, "getLiveConfigFromCache failed");
            return null;
        }
        SoConfigOutdata rtcConfig = cache.objectForKey(CACHE_KEY_SO_CONFIG, SoConfigOutdata.class);
        return rtcConfig;
    }

    /**
     * 从本地default加载一次so配置
     */
    private void loadUpSoLocalConfig() {
        AHLog.Logi(TAG, "loadUpSoLocalConfig");
        try {
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators, which JSON tolerates because line breaks there
            // are only whitespace.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(GlobalConfig.getApplication().getAssets().open("soconfig_default.json")));
            String content;
            try {
                while ((content = bufferedReader.readLine()) != null) {
                    sb.append(content);
                }
            } finally {
                bufferedReader.close();
            }
            SoConfigOutdata data = JSON.parseObject(sb.toString(), SoConfigOutdata.class);
            AHLog.Logi(TAG, "loadUpSoLocalConfig|" + JSON.toJSONString(data));
            IAVFSCache iavfsCache = getSQLiteCache();
            if (iavfsCache == null) {
                AHLog.Loge(TAG, "saveRtcConfigToCache failed");
                return;
            }
            AHLog.Logi(TAG, "saveToCache|key|" + CACHE_KEY_SO_CONFIG);
            iavfsCache.setObjectForKey(CACHE_KEY_SO_CONFIG, data);
        } catch (Throwable throwable) {
            AHLog.Loge(TAG, "initConfigFromDefault failed:" + throwable);
        }
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and returns the digest as lowercase hex from
     * BigInteger, which drops leading zeros, so the result can be shorter than 32 characters.
     * Returns null for a non-file or on any read error.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
            byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 keeps the digest positive, so no minus sign appears.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    private void renameSoFile(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath)) {
            return;
        }
        if (TextUtils.isEmpty(newPath)) {
            return;
        }
        File fnew = new File(oldPath);
        File file = new File(newPath);
        fnew.renameTo(file);
    }

    private String getFileName(String absolutePath) {
        File file = new File(absolutePath);
        return file.getName();
    }

    /**
     * Adds an element for nativeLibraryDirectory to the nativeLibraryPathElements field of the
     * class loader's pathList object. The constructor is chosen by the parameter count of the
     * first public constructor: one parameter uses (File), four use (File, boolean, File,
     * DexFile), and any other count stops without changes.
     */
    private void v23Install(File nativeLibraryDirectory, Context context) {
        Object pathList = getPathList((PathClassLoader) context.getClassLoader());
        if (pathList != null) {
            try {
                Field nativeLibraryDirectoriesField = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
                nativeLibraryDirectoriesField.setAccessible(true);
                Object nativeLibraryDirectoriesObj = nativeLibraryDirectoriesField.get(pathList);
                Class<?> classElement = nativeLibraryDirectoriesField.getType().getComponentType();

                Object newElementsObj = null;
                Constructor[] constructorCount = classElement.getConstructors();
                if (constructorCount.length > 0) {
                    // getParameterAnnotations has one entry per parameter, so its length is the
                    // parameter count.
                    if (constructorCount[0].getParameterAnnotations().length == 1) {
                        AHLog.Logi(TAG, "v23Install|constructor|1");
                        Constructor<?> elementConstructor = classElement.getConstructor(new Class<?>[]{File.class});
                        elementConstructor.setAccessible(true);
                        newElementsObj = elementConstructor.newInstance(new Object[]{nativeLibraryDirectory});
                    } else if (constructorCount[0].getParameterAnnotations().length == 4) {
                        AHLog.Logi(TAG, "v23Install|constructor|4");
                        Constructor<?> elementConstructor = classElement.getConstructor(new Class<?>[]{File.class, boolean.class, File.class, DexFile.class});
                        elementConstructor.setAccessible(true);
                        newElementsObj = elementConstructor.newInstance(new Object[]{nativeLibraryDirectory, true, null, null});
                    } else {
                        AHLog.Loge(TAG, "error constructor|" + JSON.toJSONString(constructorCount[0].getParameterAnnotations()));
                        return;
                    }
                }
                // With no public constructor this stays null and nothing is changed.
                if (newElementsObj == null) {
                    return;
                }

                if (nativeLibraryDirectoriesObj instanceof List) {
                    List nativeLibrarys = (List) nativeLibraryDirectoriesObj;
                    nativeLibrarys.add(newElementsObj);
                } else if (nativeLibraryDirectoriesObj instanceof Object[]) {
                    Object[] ArrayLib = (Object[]) nativeLibraryDirectoriesObj;
                    // Arrays cannot grow, so a copy one element longer is made with the element
                    // type and written back into the field.
                    Object[] newNativeLibs = (Object[]) Array.newInstance(classElement, ArrayLib.length + 1);
                    System.arraycopy(ArrayLib, 0, newNativeLibs, 0, ArrayLib.length);
                    Array.set(newNativeLibs, ArrayLib.length, newElementsObj);
                    nativeLibraryDirectoriesField.set(pathList, newNativeLibs);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                AHLog.Loge(TAG, "v23Install|" + e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                AHLog.Loge(TAG, "v23Install|" + e.getMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                AHLog.Loge(TAG, "v23Install|" + e.getMessage());
            } catch (InstantiationException e) {
                e.printStackTrace();
                AHLog.Loge(TAG, "v23Install|" + e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                AHLog.Loge(TAG, "v23Install|" + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                AHLog.Loge(TAG, "v23Install|" + e.getMessage());
            }
            AHLog.Logi(TAG, "v23Install success");
        }
    }

    private void v14Install(File nativeLibraryDirectory, Context context) {
        //add pathlist+nativeLibraryDirectories [File]
        Object pathList = getPathList((PathClassLoader) GlobalConfig.getApplication().getClassLoader());
        if (pathList != null) {
            try {
                Field nativeLibraryDirectoriesField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
                nativeLibraryDirectoriesField.setAccessible(true);
                Object nativeLibraryDirectoriesObj = nativeLibraryDirectoriesField.get(pathList);
                if (nativeLibraryDirectoriesObj instanceof List) {
                    List<File> nativeLibraryDirectories = (List<File>) nativeLibraryDirectoriesObj;
                    nativeLibraryDirectories.add(nativeLibraryDirectory);
                } else if (nativeLibraryDirectoriesObj instanceof File[]) {
                    File[] nativeLibraryDirectories = (File[]) nativeLibraryDirectoriesObj;
                    File[] newNativeLibraryDirectories = new File[nativeLibraryDirectories.length + 1];
                    System.arraycopy(nativeLibraryDirectories, 0, newNativeLibraryDirectories, 0, nativeLibraryDirectories.length);
                    newNativeLibraryDirectories[nativeLibraryDirectories.length] = nativeLibraryDirectory;
                    nativeLibraryDirectoriesField.set(pathList, newNativeLibraryDirectories);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                AHLog.Loge(TAG, "v14Install|" + e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                AHLog.Loge(TAG, "v14Install|" + e.getMessage());
            }
            AHLog.Logi(TAG, "v14Install success");
        }
    }

    /**
     * Reads the private pathList field declared on BaseDexClassLoader; on a reflection failure it
     * returns null, which turns the install into a no-op.
     */
    private Object getPathList(Object baseDexClassLoader) {
        try {
            Field pathListField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
            pathListField.setAccessible(true);
            return pathListField.get(baseDexClassLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void loadSoByAbsPath(String absPath) {
        AHLog.Logi(TAG, "loadSoByAbsPath|" + absPath);
    }

    public void restoreAppSoConfig() {
        AHLog.Logi(TAG, "restoreAppSoConfig");
    }

    /**
     * Calls onLoadSuccess on each non-null listener registered for the name; it is invoked from
     * loadSoTask after a successful load.
     */
    public void notifySoListener(String soName, DySoState state) {
        if (soListenerMap.containsKey(soName) && soListenerMap.get(soName) != null && soListenerMap.get(soName).size() > 0) {
            for (SoLoaderListener listener : soListenerMap.get(soName)) {
                if (listener != null) {
                    listener.onLoadSuccess();
                }
            }
        }
    }
}
