/*
 * Classifies the app build against the device by comparing the ABI string from GlobalConfig with
 * the CPU architecture code from CpuArchUtils. Both checks require that string to be exactly "64";
 * they differ only in whether the architecture code equals 8 or not.
 */
package com.briretec.inspect.utils;

import android.content.Context;

import com.taobao.selvodor.GlobalConfig;
import com.uc.platform.sample.utils.CpuArchUtils;

public class AbiHelper {

    /**
     * 64位设备，64位安装包
     */
    public static boolean is64Device64AbiApk(Context context) {
        boolean is64abi = "64".equals(GlobalConfig.getApkAbiTypeStr());
        return is64abi && CpuArchUtils.getCpuArch(context) == 8;
    }

    public static boolean isIn32Device64AbiApkStatus(Context context) {
        boolean is64abi = "64".equals(GlobalConfig.getApkAbiTypeStr());
        return is64abi && CpuArchUtils.getCpuArch(context) != 8;
    }
}
