/*
 * Writes values into static fields of other libraries' classes by reflection. At application
 * attach it stores the current process name into fields those libraries keep for it. After consent
 * it stores the device MAC address into one analytics class and sets an Android ID flag to true in
 * another. Each write stands alone and catches every Throwable, so a missing class or field only
 * prints a stack trace and the remaining writes still run.
 */
package com.briretec.client.privacy;

import android.content.Context;

import com.briretec.client.system.ProcessUtil;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.utils.AHDeviceInfoUtils;

import java.lang.reflect.Field;

public class PrivacySecurity {

    public static void onApplicationCreate(Context context){
    }
    public static void onApplicationAttach(Context context){
        fixGetRunningAppProcessesApi(context);
    }
    /**
     * The MAC address is read through AHDeviceInfoUtils only here, when this method is called, not
     * at attach.
     */
    public static void onPrivacyAgree(Context context) {
        fixMacAddressApi(context);
        fixAndroidIdApi(context);
    }

    // 通过反射预先写入各库缓存的当前进程名
    public static void fixGetRunningAppProcessesApi(Context context){
        // tinker
        setCurrentProcessNameByClass(context,"com.tencent.tinker.loader.shareutil.ShareTinkerInternals","processName");
        // accs
        setCurrentProcessNameByClass(context,"com.taobao.accs.asp.Utils","sCurrentProcess");
        // orange
        setCurrentProcessNameByClass(context,"com.taobao.orange.util.AndroidUtil","currentProcess");
        setCurrentProcessNameByClass(context,"com.taobao.update.utils.UpdateUtils","sCurrentProcessName");
        setCurrentProcessNameByClass(context,"android.taobao.windvane.util.CommonUtils","currentProcessName");

        setCurrentProcessNameByClass(context,"com.uc.platform.base.util.ProcessUtils","sCurrentProcessName");
        setCurrentProcessNameByClass(context,"com.alipay.mobile.nebula.util.H5Utils","currentProcessName");
        setCurrentProcessNameByClass(context,"com.alipay.xmedia.common.biz.utils.AppUtils","currentProcessName");
    }

    /**
     * Passing null as the target to field.set only works for static fields; an instance field, a
     * missing class or a type mismatch throws and is caught. The process name is looked up again
     * on every call.
     */
    public static void setCurrentProcessNameByClass(Context context,String classPath,String fieldName){
        try {
            Class mClass = Class.forName(classPath);
            Field field = mClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, ProcessUtil.getCurrProcessName(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void fixMacAddressApi(Context context){
        setFieldValueByClass("com.alibaba.analytics.core.logbuilder.LogAssemble", "s_mac_str", AHDeviceInfoUtils.getMacAddress());
        printField("com.alibaba.analytics.core.logbuilder.LogAssemble", "s_mac_str");
    }

    public static void fixAndroidIdApi(Context context){
        // Sets the flag to true without writing mAndroidId, leaving that field at whatever value
        // it already holds.
        setFieldValueByClass("com.alibaba.analytics.core.logbuilder.Reserve5Helper", "bInitAndroidId", true);
        printField("com.alibaba.analytics.core.logbuilder.Reserve5Helper", "mAndroidId");
        printField("com.alibaba.analytics.core.logbuilder.Reserve5Helper", "bInitAndroidId");
    }

    public static void setFieldValueByClass(String classPath,String fieldName, Object obj){
        try {
            Class mClass = Class.forName(classPath);
            Field field = mClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, obj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing outside debug builds; otherwise it resolves and reads the static field, with
     * Field.get ignoring the passed class object for statics, so only a failed lookup or read
     * produces output.
     */
    public static void printField(String classPath,String fieldName){
        if(!GlobalConfig.isDebug()){
            return;
        }
        try {
            Class mClass = Class.forName(classPath);
            Field field = mClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.get(mClass);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
