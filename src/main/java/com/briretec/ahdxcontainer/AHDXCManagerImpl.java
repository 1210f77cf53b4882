/*
 * Holds the container's one-time setup in a lazily created singleton, which stores the context and
 * init config. Setup passes the config's loading interface to AHDXLoadingConfig and registers two
 * expression evaluators with AlihDinamicXManager. getLoadingConfigInterface returns null until
 * initialize has stored a non-null config.
 */
package com.briretec.ahdxcontainer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briretec.ahdxcontainer.evaluator.AHCommunityLikeParserEvaluator;
import com.briretec.ahdxcontainer.evaluator.AhCommunityFavoriteParserEvaluator;
import com.briretec.ahdxcontainer.view.AHDXLoadingConfig;
import com.briretec.client.view.loading.LoadingConfigInterface;
import com.briretec.dinamicX.AlihDinamicXManager;

class AHDXCManagerImpl {
    private Context context;
    /**
     * Static flag guarding initialize; it is set only after registration finishes, so a call that
     * throws midway can be retried.
     */
    private static boolean hasInitialize;
    private DXContainerInitConfig containerInitConfig;

    public static AHDXCManagerImpl getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        static final AHDXCManagerImpl instance = new AHDXCManagerImpl();
    }

    private AHDXCManagerImpl() {}

    private void registerGlobalEvaluator() {
        AlihDinamicXManager.getInstance().registerEvaluator("ahCommunityFavoriteParser", new AhCommunityFavoriteParserEvaluator());
        AlihDinamicXManager.getInstance().registerEvaluator("ahCommunityLikeParser", new AHCommunityLikeParserEvaluator());
    }

    public LoadingConfigInterface getLoadingConfigInterface() {
        return containerInitConfig == null ? null : containerInitConfig.loadingConfigInterface;
    }

    public void initialize(@NonNull Context context, DXContainerInitConfig containerInitConfig) {
        // Later calls return here even when given a different config, and they skip the
        // null-context check.
        if (hasInitialize) {
            return;
        }
        if (context == null) {
            throw new RuntimeException("context is null!!");
        }
        this.context = context;
        this.containerInitConfig = containerInitConfig;
        if (containerInitConfig != null) {
            AHDXLoadingConfig.setDefaultLoadingConfig(containerInitConfig.loadingConfigInterface);
        }
        registerGlobalEvaluator();
        hasInitialize = true;
    }
}
