/*
 * Host side handed to a task's showUI: back navigation and an extension container.
 */
package com.briretec.client.base.task;

import android.view.ViewGroup;

public interface IUIoperator {

    void goBack();


    ViewGroup getExtendView();
}
