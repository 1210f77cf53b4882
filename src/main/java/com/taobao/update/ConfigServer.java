/*
 * Holds the update Config passed to init and decides whether the v2 update dialog is used,
 * combining a default shared-preferences string with the config's own flag. The single instance is
 * created lazily, the first time HOLDER is touched through getInstance.
 */
package com.taobao.update;

import android.preference.PreferenceManager;

import com.taobao.update.datasource.UpdateConstant;
import com.taobao.update.framework.UpdateRuntime;

/**
 * Config Server
 */
public class ConfigServer {

    /**
     * ###################
     * Property
     * ###################
     */

    private Config config;

    /**
     * ###################
     * Constructor
     * ###################
     */

    private ConfigServer() {
    }

    public static class HOLDER {
        private static final ConfigServer INSTANCE = new ConfigServer();

        private HOLDER() {
        }
    }

    public static ConfigServer getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * ###################
     * Public
     * ###################
     */

    public boolean enableDialogUiV2() {
        String enableUiV2 = PreferenceManager.getDefaultSharedPreferences(UpdateRuntime.getContext())
                .getString(UpdateConstant.UPDATE_DIALOG_UI_V2, "true");

        // The dialog is enabled only when both sources agree; a missing preference reads as
        // "true", so then the config flag alone decides. init must already have run, since config
        // is dereferenced here.
        return ("true").equals(enableUiV2) && config.enableDialogUiV2;
    }

    public void init(Config config) {
        this.config = config;
    }

}
