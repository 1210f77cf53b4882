/*
 * Lifecycle states a dynamic native library reports, from download through loading.
 */
package com.taobao.selvodor.dynamicso;

public enum DySoState {
    NOT_FOUND,//no data
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOADFAIL,
    LOADED,
    LOADED_FAIL,

}
