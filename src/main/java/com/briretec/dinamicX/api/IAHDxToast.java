/*
 * Host hook that shows a short text message with a given length and gravity.
 */
package com.briretec.dinamicX.api;

public interface IAHDxToast {
    void show(String text, int length, int gravity);
}
