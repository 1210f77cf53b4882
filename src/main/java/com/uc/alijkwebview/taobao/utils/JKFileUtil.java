/*
 * File helpers for picking a directory for camera pictures, creating a unique random file name
 * there, and reading or writing text files line by line. getSavePicPathWithRandomName builds on
 * getSavePicPath, and the file chooser uses it to give the camera an output file. The text helpers
 * close their streams themselves and use the platform default charset when none is given.
 */
package com.uc.alijkwebview.taobao.utils;

import android.content.Context;
import android.os.Environment;

import com.briretec.client.uitils.MessageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

public final class JKFileUtil {

    /**
     * 获取拍照保存图片地址
     */
    public static String getSavePicPath(Context context) {
        String savePath = null;
        // The app-specific external pictures directory is tried first.
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (externalFilesDir != null && externalFilesDir.exists()) {
            savePath = externalFilesDir.getAbsolutePath();
        } else {
            File sdcardDir;
            try {
                // Fallback to the external storage root through a wrapper; any Throwable leaves it
                // null and the method returns null.
                sdcardDir = com.alibaba.wireless.security.aopsdk.replace.android.os.Environment.getExternalStorageDirectory();
            } catch (Throwable e) {
                sdcardDir = null;
            }
            if (sdcardDir == null) {
                return null;
            }
            // In the fallback the pictures go to a DCIM folder under the storage root, created
            // when missing; failures here are ignored and the path is still returned.
            savePath = sdcardDir.getAbsolutePath() + "/DCIM";
            try {
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Throwable t) {
            }
        }
        return savePath;
    }

    /**
     * 获得随机名称
     */
    public static String getSavePicPathWithRandomName(Context context) {

        // 随机种子
        Random rand = new Random();

        // 本地存储分析
        String savePath = getSavePicPath(context);
        // Null propagates when no storage directory is available, and the caller must handle it.
        if (savePath == null) {
            return null;
        }
        File fileDir = new File(savePath);
        // A directory that cannot be created makes the method show a toast and return null.
        if (!fileDir.exists()) {
            boolean bippn = fileDir.mkdirs();

            if (bippn == false) {
                MessageUtils.showToast("保存失败！");
                return null;
            }
        }

        // 取得当前时间
        Date d = null;
        Calendar cal = null;

        // 取当前日期
        SimpleDateFormat sdf = null;
        String dateTime = null;

        cal = new GregorianCalendar();
        d = cal.getTime();
        // The name starts with the current date in yyyyMMdd form.
        sdf = new SimpleDateFormat("yyyyMMdd");
        dateTime = sdf.format(d);

        // 拼装名字
        String fileName;
        File file;
        // Up to 15 random names are tried; if all exist, the last candidate is returned anyway.
        int count = 15;
        do {
            // Casting the random long to int keeps its low 32 bits, so the number may be negative,
            // e.g. "<dir>/<yyyyMMdd>_-1523876401.jpg".
            fileName = savePath + "/" + dateTime + "_" + String.valueOf((int) rand.nextLong()) + ".jpg";
            file = new File(fileName);
            count--;
            if (!file.exists()) {
                break;
            }
        } while (count > 0);

        return fileName;

    }

    /**
     * Opens the file and delegates to the stream version, which closes the stream.
     */
    public static String[] readTextFile(File file, String charSet) throws FileNotFoundException, IOException {
        return readTextFile(new FileInputStream(file), charSet);
    }

    public static void writeTextFile(File file, String str, String charSet) throws IOException {
        writeTextFile(file, new String[]{str}, charSet);
    }

    /**
     * Reads every line into an array; line terminators are dropped, and an empty stream gives an
     * empty array.
     */
    public static String[] readTextFile(InputStream inputStream, String charSet) throws IOException {
        String line;
        ArrayList<String> list = new ArrayList<String>();
        BufferedReader reader;
        // A null charset means the platform default encoding.
        if (charSet != null) {
            reader = new BufferedReader(new InputStreamReader(inputStream, charSet));
        } else {
            reader = new BufferedReader(new InputStreamReader(inputStream));
        }
        try {
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
        } finally {
            reader.close();
            inputStream.close();
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Creates missing parent folders, then overwrites the file, writing each string followed by a
     * line separator.
     */
    public static void writeTextFile(File file, String[] strs, String charSet) throws IOException {
        File fileFolder = file.getParentFile();
        if (fileFolder != null && !fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        PrintWriter printWriter;
        if (charSet != null) {
            printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), charSet));
        } else {
            // A null charset means the platform default encoding through FileWriter.
            printWriter = new PrintWriter(new FileWriter(file));
        }
        for (int i = 0; i < strs.length; i++) {
            printWriter.println(strs[i]);
        }
        // PrintWriter does not throw on write errors, so a failed write after opening passes
        // silently.
        printWriter.close();
    }

}
