/*
 * Lists, extracts and builds zip archives with java.util.zip. The listing and extraction methods
 * stream entries in archive order through ZipInputStream, throw SecurityException on any name
 * containing "../", and use FileUtils.isFileInFolder to skip or stop at entries resolving outside
 * a base folder. unZip instead opens one named entry by random access through ZipFile. Both
 * zipFolder overloads open a ZipOutputStream, pass each source's parent folder and name to the
 * recursive zipFiles, and finish the stream once writing ends. ensureZipEntryValid offers the same
 * name checks as separate calls.
 */
package com.uc.util.base.compress;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.file.FileUtils;
import com.uc.util.base.io.IoUtils;
import com.uc.util.base.string.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {
    /**
     * 检查目标ZipEntry是否有效, 不合法则抛异常
     * 
     * @param entry
     */
    public static void ensureZipEntryValid(final ZipEntry entry) {
        // A null entry is rejected here; otherwise only its name is checked.
        if (null == entry) {
            throw new RuntimeException("invalid zip entry, entry is null");
        }

        ensureZipEntryValid(entry.getName());
    }

    /**
     * 检查目标entry的名字是否有效
     * 
     * @param entryName
     */
    public static void ensureZipEntryValid(final String entryName) {
        // Null or empty names raise RuntimeException; any name containing the substring "../",
        // such as "a/../b", raises SecurityException.
        if (null == entryName || StringUtils.isEmpty(entryName)) {
            throw new RuntimeException("invalid zip entry name, is null!");
        } else if (entryName.contains("../")) {
            throw new SecurityException("invalid zip entry name: " + entryName);
        }
    }

    /**
     * lists contents of a zip file
     * 
     * @param zipFile
     * @param isAllowDir
     * @param isAllowFile
     * @return 返回zip文件列表
     * @throws Throwable
     */
    public static List<File> getFileList(final String zipFile,
            final boolean isAllowDir, final boolean isAllowFile) throws Throwable {
        // Returned Files are built from entry names alone, so they are relative paths like
        // "res/a.png", not paths on disk.
        final List<File> mList = new ArrayList<File>();
        final File parentFile = new File(zipFile);

        ZipInputStream is = null;
        try {
            is = new ZipInputStream(new FileInputStream(parentFile));
            ZipEntry zipEntry;
            while ((zipEntry = is.getNextEntry()) != null) {
                final String name = zipEntry.getName();
                // 防止 ../ 攻击
                if (name.contains("../")) {
                    // One bad name aborts the whole listing; the finally block still closes the
                    // stream.
                    throw new SecurityException("Invalid zip entry found!");
                }

                // 防止 ../ 攻击, 确保 zipFile/name 在 parentFile 路径下
                final File file = new File(zipFile + File.separator + name);
                if (!FileUtils.isFileInFolder(file, parentFile)) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    // Directory names end with "/", which is cut off here, so "res/img/" is listed
                    // as "res/img".
                    final String subName = name.substring(0, name.length() - 1);
                    final File folder = new File(subName);
                    if (isAllowDir) {
                        mList.add(folder);
                    }
                } else {
                    final File subFile = new File(name);
                    if (isAllowFile) {
                        mList.add(subFile);
                    }
                }
            }
            return mList;
        } finally {
            IoUtils.safeClose(is);
        }
    }

    /**
     * lists contents of a zip file 只返回其中第一个文件
     * 
     * @param zipFile
     * @return 返回zip文件列表
     * 
     * @throws Throwable
     * @throws SecurityException
     *             if entry name contains "../"
     */
    public static List<File> getOneFileList(final String zipFile)
            throws Throwable {
        final List<File> mList = new ArrayList<File>();
        final File parentFile = new File(zipFile);

        ZipInputStream is = null;
        try {
            is = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry;
            // Directories and rejected entries are passed over; the first remaining file entry is
            // returned alone, so the list holds zero or one File.
            while ((zipEntry = is.getNextEntry()) != null) {
                final String name = zipEntry.getName();
                // 防止 ../ 攻击
                if (name.contains("../")) {
                    throw new SecurityException("Invalid zip entry found!");
                }

                // 防止 ../ 攻击, 确保 zipFile/name 在 parentFile 路径下
                final File file = new File(zipFile + File.separator + name);
                if (!FileUtils.isFileInFolder(file, parentFile)) {
                    continue;
                } else if (!zipEntry.isDirectory()) {
                    final File subFile = new File(name);
                    mList.add(subFile);
                    return mList;
                }
            }
            return mList;
        } finally {
            IoUtils.safeClose(is);
        }
    }

    /**
     * 测试用
     * 
     * @param args
     */
    public static void main(final String[] args) {
        try {
            // Manual check that prints any failure; the listed result is discarded.
            getFileList("d://aa.zip", true, true);
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压zip文件中的指定文件并返回对应的流
     * 
     * @param zipFile
     * @param fileName
     * @throws Throwable
     */
    public static InputStream unZip(final String zipFile, final String fileName)
            throws Throwable {

        // ZipFile gives random access, so the named entry is found without reading earlier
        // entries; the name must match exactly, including any folder prefix.
        final ZipFile zip = new ZipFile(zipFile);
        final ZipEntry entry = zip.getEntry(fileName);
        // With no such entry the archive is closed and null is returned; otherwise the returned
        // stream reads the entry's decompressed bytes from the opened ZipFile.
        if (entry == null) {
            zip.close();
            return null;
        }

        return zip.getInputStream(entry);
    }

    /**
     * unzip contents of zip file to destination folder
     * 
     * @param zipFile
     *            zip file path
     * @param destFolder
     *            destination folder path
     * @throws Throwable
     * @throws SecurityException
     *             if entry name contains "../"
     */
    public static void unZipFolder(final String zipFile,
            final String destFolder) throws Throwable {
        ZipInputStream is = null;
        try {
            is = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry;
            // 防逃逸攻击参数
            File rootDir = new File(destFolder);

            while ((zipEntry = is.getNextEntry()) != null) {
                // 防逃逸攻击
                String name = zipEntry.getName();
                // Any "../" name stops extraction with an exception; entries already written stay
                // on disk.
                if (name.contains("../")) {
                    throw new SecurityException("Invalid zip entry found!");
                }

                if (zipEntry.isDirectory()) {
                    // Directory entries end in "/": "res/img/" is created as destFolder/res/img
                    // along with any missing parents.
                    final String folf = name.substring(0, name.length() - 1);
                    final File forder = new File(destFolder + File.separator
                            + folf);
                    forder.mkdirs();
                } else {
                    final File file = new File(destFolder + File.separator
                            + name);
                    // 防逃逸攻击
                    if (!FileUtils.isFileInFolder(file, rootDir)) {
                        // An entry outside destFolder ends the whole loop, not just this entry,
                        // and the method returns normally with earlier entries already extracted.
                        break;
                    }
                    // An archive may hold a file before its folder entry or have no folder entries
                    // at all, so missing parents are made here.
                    if (!file.getParentFile().exists()) {// 判断是否存在父目录
                        file.getParentFile().mkdirs();// 不存在则创建父目录
                    }
                    file.createNewFile();
                    // write file

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int len = 0;
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies exactly one entry in 1024-byte chunks.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            fos.flush();
                        }
                    } finally {
                        // Only the output file is closed; the zip stream stays open for the next
                        // getNextEntry.
                        IoUtils.safeClose(fos);
                    }
                }
            }
        } finally {
            IoUtils.safeClose(is);
        }
    }

    /**
     * 将文件目录压缩到指定的ZIP文件
     * 
     * @param sourcePath
     *            :文件路径
     * @param zipPath
     *            :ZIP文件路径
     */
    public static boolean zipFolder(final String sourcePath,
            final String zipPath) {
        boolean result = false;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(zipPath);
            zos = new ZipOutputStream(fos);
            final File file = new File(sourcePath);
            // Splitting into parent and name makes entries start at the source's own name:
            // "/sdcard/logs" gives entries like "logs/a.txt".
            result = zipFiles(file.getParent() + File.separator,
                    file.getName(), zos);
            // finish writes the archive's central directory; it runs even when zipFiles returned
            // false, so a partial archive may be left at zipPath.
            zos.finish();
        } catch (Exception e) {
            // Any exception, such as an unwritable zipPath, yields false; the finally block still
            // closes both streams.
            return false;
        } finally {
            IoUtils.safeClose(fos);
            IoUtils.safeClose(zos);
        }
        return result;
    }

    /**
     * 将文件目录压缩到指定的ZIP文件
     * 
     * @param sourcePathList
     *            :文件路径列表
     * @param zipPath
     *            :ZIP文件路径
     */
    public static boolean zipFolder(List<String> sourcePathList,
            final String zipPath) {
        boolean result = false;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(zipPath);
            zos = new ZipOutputStream(fos);
            // Each source becomes its own top-level name in the one archive; two sources with the
            // same final name give duplicate entry names, which makes putNextEntry throw inside
            // zipFiles and the method return false.
            for (final String sourcePath : sourcePathList) {
                final File file = new File(sourcePath);
                result = zipFiles(file.getParent() + File.separator,
                        file.getName(), zos);
                if (!result) {
                    // 只要有一个不成功就中断
                    break;
                }
            }
            zos.finish();
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.safeClose(fos);
            IoUtils.safeClose(zos);
        }
        // result holds only the last zipFiles outcome, so an empty list returns false while still
        // writing an archive with no entries.
        return result;
    }

    /**
     * 压缩文件和文件夹
     * 
     * @param folderString
     * @param fileString
     * @param zipOutputSteam
     * @return
     */
    private static boolean zipFiles(final String folderString,
            final String fileString, final ZipOutputStream zipOutputSteam) {
        // Entry names are built from fileString only, keeping folderString out of the archive.
        // A failure in any nested file or folder makes the whole call return false.
        if (zipOutputSteam == null) {
            return false;
        }
        FileInputStream inputStream = null;
        try {
            final File file = new File(folderString + fileString);
            // A regular file gets one entry named by its path relative to folderString and is
            // copied in 4096-byte chunks.
            if (file.isFile()) {
                final ZipEntry zipEntry = new ZipEntry(fileString);
                inputStream = new FileInputStream(file);
                zipOutputSteam.putNextEntry(zipEntry);
                int len;
                final byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
            } else {
                // 文件夹
                final String fileList[] = file.list();
                // File.list returns null when the path is not a directory or cannot be read, which
                // covers a path that does not exist.
                if (fileList == null) {
                    return false;
                }
                // 没有子文件和压缩
                if (fileList.length > 0) {
                    for (int i = 0; i < fileList.length; i++) {
                        // Children recurse with the same folderString and an extended relative
                        // name, e.g. "logs" then "logs/a.txt"; the first failing child ends the
                        // walk.
                        if (!zipFiles(folderString, fileString + File.separator
                                + fileList[i], zipOutputSteam)) {
                            return false;
                        }
                    }
                } else {
                    // An empty folder gets its own entry ending in the separator, so it still
                    // appears when extracted.
                    final ZipEntry zipEntry = new ZipEntry(fileString
                            + File.separator);
                    zipOutputSteam.putNextEntry(zipEntry);
                }
            }
        } catch (Exception e) {
            // Failures are handed to ExceptionHandler and reported to the caller as false.
            ExceptionHandler.processFatalException(e);
            return false;
        } finally {
            try {
                // closeEntry runs after every attempt, ending any entry left open on the stream; a
                // failure here is reported but leaves the return value unchanged.
                zipOutputSteam.closeEntry();
            } catch (Exception e) {
                ExceptionHandler.processFatalException(e);
            }
            IoUtils.safeClose(inputStream);
        }
        return true;
    }
}
