package app.util;

import android.text.TextUtils;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

/**
 * 压缩工具
 * */
public class ZipUtil {


    /**
     *
     * 压缩单个文件
     * @param srcFile 压缩单文件资源地址
     * @param outPath 压缩后输出文件路径
     * @param passwd 密码
     * @return
     */
    public static File doZipSingleFileWithPassword(File srcFile, String outPath, String passwd){

        if (!srcFile.exists()){
            return null;
        }

        b.a.a.d.m parameters = new b.a.a.d.m();
        parameters.F(8); // 压缩方式 deflate
        parameters.aa(5); // 压缩级别 normal
        if (!TextUtils.isEmpty(passwd)){
            parameters.t(true);
            parameters.Q(0); // 标准zip加密
            parameters.setPassword(passwd);
        }
        File zipFile;
        try {
            b.a.a.a.c zip4j = new b.a.a.a.c(outPath);
            zip4j.b(srcFile, parameters);
            zipFile = zip4j.getFile();
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        }

        return zipFile;
    }

    /**
     * 解压文件  兼容密码解压
     * @param resFile 需要解压的文件
     * @param passwd 解压密码
     * @param unZipDirectory 解压后输出文件夹
     *
     * @return true 解压成功  false 解压失败
     */
    public static boolean unZip(File resFile, String passwd, String unZipDirectory){

        boolean result = true;
        try {
            b.a.a.a.c zipFile = new b.a.a.a.c(resFile);

            if (zipFile.Xc() == true
                    && passwd != null && !passwd.isEmpty()) {
                zipFile.setPassword(passwd);
            }
            zipFile.G(unZipDirectory);

        } catch (ZipException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
