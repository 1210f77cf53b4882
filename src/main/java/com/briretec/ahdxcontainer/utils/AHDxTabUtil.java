/*
 * Registers or removes a DinamicX evaluator under "ahGetTabData_" plus the scene name; for
 * example, scene "home" becomes "ahGetTabData_home". Both calls build the name the same way, so
 * unregistering matches the registration, and empty scene names are ignored.
 */
package com.briretec.ahdxcontainer.utils;

import android.text.TextUtils;

import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.api.IAHDxEvaluator;

public class AHDxTabUtil {

    /**
     * 注册绑定动态化视图默认值
     *
     * @param sceneName 绑定动态化视图id
     * @param evaluator evaluator的实现
     */
    public static void registerTabDataEvaluator(String sceneName, IAHDxEvaluator evaluator) {
        if (TextUtils.isEmpty(sceneName)) {
            return;
        }
        AlihDinamicXManager.getInstance().registerEvaluator("ahGetTabData_" + sceneName, evaluator);
    }

    /**
     * 去注册绑定动态化视图默认值
     *
     * @param sceneName 绑定动态化视图id
     */
    public static void unRegisterTabDataEvaluator(String sceneName) {
        if (TextUtils.isEmpty(sceneName)) {
            return;
        }
        AlihDinamicXManager.getInstance().unregisterEvaluator("ahGetTabData_" + sceneName);
    }
}
