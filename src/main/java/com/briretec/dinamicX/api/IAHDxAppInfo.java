/*
 * Lets the host app supply its Utdid and app environment as strings.
 */
package com.briretec.dinamicX.api;

public interface IAHDxAppInfo {

    String getUtdid();

    String getAppEnv();
}
