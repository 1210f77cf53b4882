// Stand-in for WindVane's bridge helpers (outside web container SDK): files a page may reach by a virtual URL.
package android.taobao.windvane.jsbridge.utils;

import android.taobao.windvane.cache.WVCacheManager;
import android.taobao.windvane.util.DigestUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class WVUtils {
    private static final String VIRTUAL_PREFIX = "http://wvcache.local/";

    public static String getVirtualPath(String key) {
        return VIRTUAL_PREFIX + key;
    }

    /** Copies the file into the image cache under the MD5 of its virtual URL; returns its key. */
    public static String saveBitmapToCache(File file) throws IOException {
        String key = System.currentTimeMillis() + "_" + file.getName();
        File target = new File(WVCacheManager.getInstance().getCacheDir(true), DigestUtils.md5ToHex(getVirtualPath(key)));
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return key;
    }
}
