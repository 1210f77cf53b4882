// Stand-in for ARouter's Postcard: a route path with the extras, flags and options to open it with.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.launcher.ARouter;

public final class Postcard extends RouteMeta {
    private final Bundle extras = new Bundle();
    private String action;
    private int flags;
    private int enterAnim = -1;
    private int exitAnim = -1;
    private ActivityOptionsCompat optionsCompat;
    private IProvider provider;

    /**
     * ARouter.build sets each Postcard's group from the path's first segment; here only the path
     * is kept and LogisticsCenter derives the group.
     */
    public Postcard(String path) {
        setPath(path);
    }

    @Override
    public void setMeta(RouteMeta meta) {
        super.setMeta(meta);
    }

    public Postcard with(Bundle bundle) {
        if (bundle != null) {
            // ARouter's with swaps in the given bundle; here its entries are copied in, keeping
            // earlier extras.
            extras.putAll(bundle);
        }
        return this;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withAction(String action) {
        this.action = action;
        return this;
    }

    /** -1 is the callers' "no flags" value. */
    public Postcard addFlags(int flag) {
        if (flag != -1) {
            flags |= flag;
        }
        return this;
    }

    public Postcard withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public Postcard withOptionsCompat(ActivityOptionsCompat compat) {
        this.optionsCompat = compat;
        return this;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getAction() {
        return action;
    }

    public int getFlags() {
        return flags;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public ActivityOptionsCompat getOptionsCompat() {
        return optionsCompat;
    }

    public IProvider getProvider() {
        return provider;
    }

    public void setProvider(IProvider provider) {
        this.provider = provider;
    }

    public Object navigation() {
        return navigation(null);
    }

    public Object navigation(Context context) {
        return ARouter.getInstance().navigation(context, this, -1);
    }

    public void navigation(Activity activity, int requestCode) {
        ARouter.getInstance().navigation(activity, this, requestCode);
    }
}
