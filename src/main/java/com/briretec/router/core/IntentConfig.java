/*
 * Holds optional settings for launching a page: action, request code, intent flags, transition
 * animations and activity options. They are set through chained methods that return the same
 * instance.
 */
package com.briretec.router.core;

import androidx.core.app.ActivityOptionsCompat;

/**
 * Intent 配置信息
 **/
public class IntentConfig {
    private String action;
    /**
     * -1 marks requestCode, flags and both animations as not set.
     */
    private int requestCode = -1;
    private int flags = -1;
    private int enterAnim = -1;
    private int exitAnim = -1;
    private ActivityOptionsCompat activityOptionsCompat;

    public IntentConfig addFlags(int flags) {
        // The first call replaces the -1 marker, and later calls OR in more bits. For example,
        // addFlags(0x10) followed by addFlags(0x20) gives 0x30.
        this.flags = this.flags == -1 ? flags : this.flags | flags;
        return this;
    }

    public String getAction() {
        return action;
    }

    public ActivityOptionsCompat getActivityOptionsCompat() {
        return activityOptionsCompat;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public int getFlags() {
        return flags;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public IntentConfig withAction(String action) {
        this.action = action;
        return this;
    }

    public IntentConfig withActivityOptionsCompat(ActivityOptionsCompat activityOptionsCompat) {
        this.activityOptionsCompat = activityOptionsCompat;
        return this;
    }

    public IntentConfig withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public IntentConfig withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }
}
