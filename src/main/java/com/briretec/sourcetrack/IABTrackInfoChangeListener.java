/*
 * Single-method callback that receives the changed AB track info as one string.
 */
package com.briretec.sourcetrack;

/**
 * AB实验埋点信息变化的监听
 */
public interface IABTrackInfoChangeListener {
    void onChange(String trackPair);
}
