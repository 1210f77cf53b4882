/*
 * Finds a free file name in a folder by inserting a counter before the extension, trying (1), (2)
 * and so on until no file of that name exists.
 */
package com.uc.browser.download.downloader.impl.util;

import java.io.File;

public class FileUtil {
    public static final int MAX_DOWNLOAD_FILE_NAME_LENGTH = 255;
    public static final int MAX_FILE_LENGTH = 255;

    public static String generateNewFileName(String folder, String originFileName) {
        String name;
        String extension;
        int pos = originFileName.lastIndexOf(".");
        int len = originFileName.length();
        if (pos != -1) {
            extension = originFileName.substring(pos, len);
            name = originFileName.substring(0, pos);
        } else {
            extension = "";
            name = originFileName.substring(0, len);
        }
        int i = 1;
        while (true) {
            // Room left for the base so the result stays within 255 characters, with 2 for the
            // parentheses: ".txt" with i=1 gives 255-4-1-2 = 248, and a longer base is cut to 247,
            // making 247+3+4 = 254; the cut name carries over to later turns.
            int maxLength = ((255 - extension.length()) - String.valueOf(i).length()) - 2;
            if (name.length() > maxLength) {
                name = name.substring(0, maxLength - 1);
            }
            String fileName = name + "(" + i + ")" + extension;
            if (!new File(folder, fileName).exists()) {
                return fileName;
            }
            i++;
        }
    }
}
