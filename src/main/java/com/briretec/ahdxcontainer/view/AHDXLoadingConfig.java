/*
 * Supplies the layout and view ids that a LoadingConfigInterface consumer uses for loading, empty
 * and error states. The empty layout, error layout and error retry button come from this module's
 * own resources. Most of the other ids are delegated to one static default config shared by all
 * instances, and each of them falls back to 0 when no default has been set. The three View getters
 * return null and the error text view id is fixed at 0.
 */
package com.briretec.ahdxcontainer.view;

import android.view.View;

import com.briretec.ahdxcontainer.R;
import com.briretec.client.view.loading.LoadingConfigInterface;

public class AHDXLoadingConfig implements LoadingConfigInterface {
    /**
     * Shared by every instance; it is read on each call, so a later setDefaultLoadingConfig
     * affects configs that already exist.
     */
    private static LoadingConfigInterface defaultLoadingConfigInterface;

    /**
     * 设置默认的loadingConfig，支持部分配置
     *
     * @param configInterface
     */
    public static void setDefaultLoadingConfig(LoadingConfigInterface configInterface) {
        // Passing null clears the default, and every delegating getter returns 0 again.
        AHDXLoadingConfig.defaultLoadingConfigInterface = configInterface;
    }

    public View getEmptyView() {
        return null;
    }

    @Deprecated
    public View getCustomEmptyView() {
        return null;
    }

    public View getErrorView() {
        return null;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.ahdxc_empty_layout;
    }

    @Override
    public int getErrorLayoutId() {
        return R.layout.ahdxc_error_layout;
    }

    @Override
    public int getLoadingLayoutId() {
        // Each delegating getter follows this pattern: the default's value if one is set,
        // otherwise 0.
        if (null != defaultLoadingConfigInterface) {
            return defaultLoadingConfigInterface.getLoadingLayoutId();
        } else {
            return 0;
        }
    }

    @Override
    public int getLoadingImageViewId() {
        if (null != defaultLoadingConfigInterface) {
            return defaultLoadingConfigInterface.getLoadingImageViewId();
        } else {
            return 0;
        }
    }

    @Override
    public int getEmptyImageViewId() {
        if (null != defaultLoadingConfigInterface) {
            return defaultLoadingConfigInterface.getEmptyImageViewId();
        } else {
            return 0;
        }
    }

    @Override
    public int getEmptyTextViewId() {
        if (null != defaultLoadingConfigInterface) {
            return defaultLoadingConfigInterface.getEmptyTextViewId();
        } else {
            return 0;
        }
    }

    @Override
    public int getErrorTextViewId() {
        // Fixed at 0 and never delegated, unlike the other text view id.
        return 0;
    }

    @Override
    public int getNetworkErrorLayoutId() {
        if (null != defaultLoadingConfigInterface) {
            return defaultLoadingConfigInterface.getNetworkErrorLayoutId();
        } else {
            return 0;
        }
    }

    @Override
    public int getEmptyTodoViewId() {
        if (null != defaultLoadingConfigInterface) {
            return defaultLoadingConfigInterface.getEmptyTodoViewId();
        } else {
            return 0;
        }
    }

    @Override
    public int getErrorRetryViewId() {
        // Matches the retry button inside the module's own error layout returned above.
        return R.id.ahdxc_error_retry_btn;
    }

    @Override
    public int getNetworkErrorRetryViewId() {
        if (null != defaultLoadingConfigInterface) {
            return defaultLoadingConfigInterface.getNetworkErrorRetryViewId();
        } else {
            return 0;
        }
    }
}
