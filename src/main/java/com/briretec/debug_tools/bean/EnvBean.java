/*
 * Ties a title and an array resource id to an IEnvSetListener. All three are set once in the
 * constructor and only read back through getters, since the class has no setters.
 */
package com.briretec.debug_tools.bean;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;

import com.briretec.debug_tools.provider.IEnvSetListener;

public class EnvBean {

    private String title;
    private int envRes;
    private IEnvSetListener iEnvSetListener;

    public EnvBean(@NonNull String title, @ArrayRes int envRes, @NonNull IEnvSetListener iEnvSetListener) {
        this.title = title;
        this.envRes = envRes;
        this.iEnvSetListener = iEnvSetListener;
    }

    public int getEnvRes() {
        return envRes;
    }

    public IEnvSetListener getEnvSetListener() {
        return iEnvSetListener;
    }

    public String getTitle() {
        return title;
    }
}
