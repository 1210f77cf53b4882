/*
 * Single-method callback for a dismissal event, carrying one boolean flag.
 */
package com.briretec.ahdxcontainer.view.noviceguide;

public interface DismissCallBack {
    void onDismiss(boolean isSkipAll);
}
