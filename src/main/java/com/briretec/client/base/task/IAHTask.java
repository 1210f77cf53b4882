/*
 * Contract for a pluggable task: it is mounted with a path and data, supplies its own view, and
 * goes through pause, resume and unmount.
 */
package com.briretec.client.base.task;

import android.content.Context;
import android.view.View;

public interface IAHTask {



    void pause();


    void resume();


    void unMount();


    void showUI(IUIoperator uiContext);


    View getBizView(Context context);


    void mount(String path, String data);


    String getTaskDesc();


    boolean isFinish();

}
