package app.util;

import java.io.File;

/**
 * Folder size and deletion for the reader's cache.
 */
public class FileUtils {

    /** Total bytes of the files under file; 0 for a missing path. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** Deletes what is inside the folder at path (subfolders too when recursive), keeping the folder. */
    public static boolean delete(String path, boolean recursive) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            if (child.isDirectory() && recursive) {
                delete(child.getAbsolutePath(), true);
            }
            child.delete();
        }
        return true;
    }
}
