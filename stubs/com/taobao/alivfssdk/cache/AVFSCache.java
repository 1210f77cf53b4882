// Stand-in for the AVFS storage SDK (outside SDK): one module's cache; string values kept as files in the
// app's cache directory, one file per key.
package com.taobao.alivfssdk.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class AVFSCache {
    private final File dir;

    AVFSCache(Context context, String module) {
        dir = new File(context.getCacheDir(), "avfs/" + module);
        dir.mkdirs();
    }

    public IAVFSCache getFileCache() {
        return new IAVFSCache() {
            private File file(String key) {
                return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
            }

            @Override
            public Object objectForKey(String key) {
                File f = file(key);
                if (!f.exists()) {
                    return null;
                }
                try (FileInputStream in = new FileInputStream(f)) {
                    byte[] bytes = new byte[(int) f.length()];
                    int read = 0;
                    while (read < bytes.length) {
                        read += in.read(bytes, read, bytes.length - read);
                    }
                    return new String(bytes, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public boolean setObjectForKey(String key, Object value) {
                try (FileOutputStream out = new FileOutputStream(file(key))) {
                    // In this stub any value is stored as its String.valueOf text and read back as
                    // a String, whereas AVFS keeps the object itself.
                    out.write(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public boolean removeObjectForKey(String key) {
                return file(key).delete();
            }
        };
    }
}
