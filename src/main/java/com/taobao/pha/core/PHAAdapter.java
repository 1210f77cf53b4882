/*
 * Holds the pluggable services a PHA container reads at run time, such as assets, JS bridge,
 * network, page views, pull-to-refresh, image loading, logging and threads. It is assembled
 * through the nested Builder, whose setters write straight into one adapter instance. Several
 * getters fall back to a process-wide default held in a static field, which is created on the
 * first request and shared by every adapter that has no service of its own. Setting a custom
 * service of that kind through the Builder nulls the shared default. The page view getter wraps
 * any supplied factory, so a null result from that factory falls back to DefaultPageView.
 */
package com.taobao.pha.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.pha.core.concurrent.IThreadHandler;
import com.taobao.pha.core.controller.AppController;
import com.taobao.pha.core.devtools.DevToolsHandler;
import com.taobao.pha.core.image.DefaultImageLoader;
import com.taobao.pha.core.jsbridge.IBridgeAPIHandler;
import com.taobao.pha.core.jsbridge.handlers.DefaultAPIHandler;
import com.taobao.pha.core.model.PageModel;
import com.taobao.pha.core.model.TabBarModel;
import com.taobao.pha.core.model.TabHeaderModel;
import com.taobao.pha.core.monitor.IMonitorHandler;
import com.taobao.pha.core.network.INetworkHandler;
import com.taobao.pha.core.phacontainer.IDataPrefetchFactory;
import com.taobao.pha.core.phacontainer.pullrefresh.DefaultPullRefreshLayout;
import com.taobao.pha.core.phacontainer.pullrefresh.IPullRefreshLayout;
import com.taobao.pha.core.storage.IStorageHandler;
import com.taobao.pha.core.tabcontainer.IDowngradeHandler;
import com.taobao.pha.core.tabcontainer.IPackageResourceHandler;
import com.taobao.pha.core.ui.view.DefaultPageView;
import com.taobao.pha.core.ui.view.IPageView;
import com.taobao.pha.core.ui.view.IPageViewFactory;
import com.taobao.pha.core.ui.view.IPreRenderWebViewHandler;
import com.taobao.pha.core.ui.view.IWebViewFactory;

import java.util.Map;

public class PHAAdapter {

    /**
     * Static fallbacks are shared by every adapter instance: a getter builds one on first need and
     * reuses it afterwards, and the matching Builder setter nulls it. This one is volatile because
     * getJSAPIHandler writes it inside a lock but reads it outside the lock.
     */
    private static volatile IBridgeAPIHandler sDefaultJSAPIHandler;
    private static IPullRefreshLayout.IPullRefreshLayoutFactory sDefaultPullRefreshLayoutFactory;
    private static IWebViewFactory sDefaultWebViewFactory;
    private static INetworkHandler sDefaultNetworkHandler;
    private static AssetsHandler sDefaultAssetsHandler;
    private static IBuiltInLibraryInterceptor sDefaultBuiltInScriptInterceptor;

    /**
     * Per-instance services, written only by the Builder or the two public setters; a null here
     * means the plain getters return null, while the getters with fallbacks hand out the shared
     * default instead.
     */
    private AssetsHandler mAssetsHandler;
    private IBroadcastHandler mBroadcastHandler;
    private IBuiltInLibraryInterceptor mBuiltInScriptInterceptor;
    private IDataPrefetchFactory mDataPrefetchFactory;
    private DevToolsHandler mDevToolsHandler;
    private IDowngradeHandler mDowngradeHandler;
    private Map<String, String> mEnvOptions;
    private IImageLoader mImageLoader;
    private IBridgeAPIHandler mJSAPIHandler;
    private ILogHandler mLogHandler;
    private IMonitorHandler mMonitorHandler;
    private INetworkHandler mNetworkHandler;
    private IPackageResourceHandler mPackageResourceHandler;
    private IPageViewFactory mPageViewFactory;
    /**
     * Wrapper built lazily by getPageViewFactory; it reads mPageViewFactory on every
     * createPageView call, so the supplied factory is looked up each time a page is made, not when
     * the wrapper is created.
     */
    private IPageViewFactory mPageViewFactoryWrapper;
    private IPreRenderWebViewHandler mPreRenderWebViewHandler;
    private IPullRefreshLayout.IPullRefreshLayoutFactory mPullRefreshLayoutFactory;
    private IStorageHandler mStorageHandler;
    /**
     * Volatile so that a thread handler set through the Builder is visible to threads calling
     * getThreadHandler without any lock.
     */
    private volatile IThreadHandler mThreadHandler;
    private IUserTrack mUserTrack;
    private IWebViewFactory mWebViewFactory;

    /**
     * @return 返回外部传入的assets文件查找管理类，或默认实现
     */
    public AssetsHandler getAssetsHandler() {
        // Read the field once into a local so that the null check and the return see the same
        // value.
        AssetsHandler assetsHandler = mAssetsHandler;
        if (assetsHandler == null) {
            // The default is created once and then reused by every adapter without its own
            // handler, until setAssetsHandler on a Builder clears it and the next call here builds
            // a new one.
            if (sDefaultAssetsHandler == null) {
                sDefaultAssetsHandler = new AssetsHandler();
            }
            assetsHandler = sDefaultAssetsHandler;
        }
        return assetsHandler;
    }

    /**
     * @return PHA广播事件处理器
     */
    public IBroadcastHandler getBroadcastHandler() {
        return mBroadcastHandler;
    }

    /**
     * 内置JS库拦截器
     *
     * @return IBuiltInLibraryInterceptor
     */
    public IBuiltInLibraryInterceptor getBuiltInScriptInterceptor() {
        IBuiltInLibraryInterceptor handler = mBuiltInScriptInterceptor;
        if (handler == null) {
            // Same lazy shared default as for assets: DefaultBuiltInLibraryInterceptor is built on
            // first need and reset by setBuiltInScriptInterceptor.
            if (sDefaultBuiltInScriptInterceptor == null) {
                sDefaultBuiltInScriptInterceptor = new DefaultBuiltInLibraryInterceptor();
            }
            handler = sDefaultBuiltInScriptInterceptor;
        }
        return handler;
    }

    /**
     * @return 返回外部传入的数据预取服务创建工厂
     */
    public IDataPrefetchFactory getDataPrefetchFactory() {
        return mDataPrefetchFactory;
    }


    /**
     * 获取DevTools的功能处理类
     *
     * @return DevToolsHandler
     */
    public DevToolsHandler getDevToolsHandler() {
        // Unlike the shared defaults, this handler is created per adapter and kept in the instance
        // field, so later calls on the same adapter return the same object.
        if (mDevToolsHandler == null) {
            mDevToolsHandler = new DevToolsHandler();
        }
        return mDevToolsHandler;
    }

    /**
     * 返回外部传入的PHA降级实现
     *
     * @return 降级实现类
     */
    public IDowngradeHandler getDowngradeHandler() {
        return mDowngradeHandler;
    }

    /**
     * @return 当前PHA环境设置
     */
    public Map<String, String> getEnvOptions() {
        // Returns the map given to setPHAEnvironmentOptions as is, or null if it was never set.
        return mEnvOptions;
    }

    /**
     * 获取ImageLoader
     *
     * @return IImageLoader
     */
    public IImageLoader getImageLoader() {
        // Non-null by default because the Builder constructor installs a DefaultImageLoader,
        // unless setImageLoader(null) was called later.
        return mImageLoader;
    }

    /**
     * @return 返回外部传入的JSAPI处理器，或默认实现
     */
    @SuppressWarnings("WeakerAccess")
    @NonNull
    public IBridgeAPIHandler getJSAPIHandler() {
        IBridgeAPIHandler handler = mJSAPIHandler;
        if (handler == null) {
            // Double-checked creation: the lock on DefaultAPIHandler.class makes sure that only
            // one default handler is created when several threads find the field null at the same
            // time.
            synchronized (DefaultAPIHandler.class) {
                if (sDefaultJSAPIHandler == null) {
                    sDefaultJSAPIHandler = new DefaultAPIHandler();
                }
            }
            handler = sDefaultJSAPIHandler;
        }

        return handler;
    }

    /**
     * @return 获取PHA内部日志模块
     */
    public ILogHandler getLogHandler() {
        return mLogHandler;
    }


    /**
     * 监控埋点
     *
     * @return IMonitorHandler
     */
    @SuppressWarnings("WeakerAccess")
    public IMonitorHandler getMonitorHandler() {
        return mMonitorHandler;
    }

    /**
     * @return 返回外部传入的网络服务处理类，或默认实现
     */
    public INetworkHandler getNetworkHandler() {
        INetworkHandler handler = mNetworkHandler;
        if (handler == null) {
            // Same pattern: INetworkHandler.DefaultNetworkHandler is shared until
            // setNetworkHandler resets it.
            if (sDefaultNetworkHandler == null) {
                sDefaultNetworkHandler = new INetworkHandler.DefaultNetworkHandler();
            }
            handler = sDefaultNetworkHandler;
        }
        return handler;
    }

    /**
     * 获取预置资源提供类
     *
     * @return IPackageResourceHandler
     */
    public IPackageResourceHandler getPackageResourceHandler() {
        return mPackageResourceHandler;
    }

    /**
     * 获取PageView创建工厂
     *
     * @return IPageViewFactory
     */
    public IPageViewFactory getPageViewFactory() {
        // The wrapper is built on the first call and cached, so every caller gets the same factory
        // object.
        if (mPageViewFactoryWrapper == null) {
            mPageViewFactoryWrapper = new IPageViewFactory() {

                @Override
                public IPageView createPageView(@NonNull AppController controller, @NonNull PageModel model, @Nullable String options) {
                    IPageView pageView = null;
                    // A custom factory gets the first chance; a null from it means the default
                    // page view is used rather than an error being raised.
                    if (mPageViewFactory != null) {
                        pageView = mPageViewFactory.createPageView(controller, model, options);
                    }
                    if (pageView == null) {
                        // Page type follows the model class: a TabHeaderModel maps to header, a
                        // TabBarModel to tab, and anything else to main; the header check runs
                        // first, so a model matching both is treated as header.
                        String pageType = PHAConstants.PHA_PAGE_TYPE_MAIN;
                        if (model instanceof TabHeaderModel) {
                            pageType = PHAConstants.PHA_PAGE_TYPE_HEADER;
                        } else if (model instanceof TabBarModel) {
                            pageType = PHAConstants.PHA_PAGE_TYPE_TAB;
                        }
                        pageView = DefaultPageView.instantiatePageView(controller, model, pageType);
                    }
                    return pageView;
                }
            };
        }
        return mPageViewFactoryWrapper;
    }

    public IPreRenderWebViewHandler getPreRenderWebViewHandler() {
        return mPreRenderWebViewHandler;
    }

    /**
     * @return 返回外部传入的下拉刷新支持类，或默认实现
     */
    @NonNull
    public IPullRefreshLayout.IPullRefreshLayoutFactory getPullRefreshLayoutFactory() {
        IPullRefreshLayout.IPullRefreshLayoutFactory factory = mPullRefreshLayoutFactory;
        if (factory == null) {
            // The default factory ignores the page model and builds a DefaultPullRefreshLayout
            // from the context alone; it is shared and reset by setPullRefreshLayoutFactory.
            if (sDefaultPullRefreshLayoutFactory == null) {
                sDefaultPullRefreshLayoutFactory = new IPullRefreshLayout.IPullRefreshLayoutFactory() {
                    @Override
                    public IPullRefreshLayout createPullRefreshLayout(Context context, PageModel model) {
                        return new DefaultPullRefreshLayout(context);
                    }
                };
            }
            factory = sDefaultPullRefreshLayoutFactory;
        }
        return factory;
    }

    public IStorageHandler getStorageHandler() {
        return mStorageHandler;
    }

    /**
     * 获取线程服务
     *
     * @return IThreadHandler
     */
    public IThreadHandler getThreadHandler() {
        // May return null, since there is no default thread handler.
        return mThreadHandler;
    }

    /**
     * 获取埋点管理
     */
    public IUserTrack getUserTrack() {
        return mUserTrack;
    }

    /**
     * @return 返回外部传入的WebView创建工厂
     */
    public IWebViewFactory getWebViewFactory() {
        return mWebViewFactory;
    }

    /**
     * 设置PHA降级实现
     *
     * @param handler 降级实现类
     */
    public void setDowngradeHandler(IDowngradeHandler handler) {
        // Public setter that replaces the downgrade handler after build, overwriting any value set
        // through the Builder.
        mDowngradeHandler = handler;
    }

    /**
     * 设置预置资源提供类
     *
     * @param packageResourceHandler IPackageResourceHandler
     */
    public void setPackageResourceHandler(IPackageResourceHandler packageResourceHandler) {
        mPackageResourceHandler = packageResourceHandler;
    }

    /**
     * Writes into a single adapter made in the constructor; build returns that same instance on
     * every call, so setter calls made after build still change the built adapter.
     */
    public static class Builder {
        private final PHAAdapter mAdapter;

        public Builder() {
            mAdapter = new PHAAdapter();
            // Installs the default image loader first so that a later setImageLoader call can
            // replace it.
            setImageLoader(new DefaultImageLoader());
        }

        public PHAAdapter build() {
            return mAdapter;
        }

        /**
         * 设置assets文件查找管理类
         *
         * @param assetsHandler AssetsHandler
         * @return Builder
         */
        public Builder setAssetsHandler(AssetsHandler assetsHandler) {
            mAdapter.mAssetsHandler = assetsHandler;
            // Clearing the shared default means adapters built earlier without their own assets
            // handler get a freshly built default on their next getAssetsHandler call.
            PHAAdapter.sDefaultAssetsHandler = null;
            return this;
        }

        /**
         * 设置广播事件处理器
         *
         * @param handler IBroadcastHandler
         * @return Builder
         */
        public Builder setBroadcastHandler(IBroadcastHandler handler) {
            mAdapter.mBroadcastHandler = handler;
            return this;
        }

        /**
         * 设置内置JS库拦截器
         *
         * @param interceptor IBuiltInLibraryInterceptor
         * @return Builder
         */
        public Builder setBuiltInScriptInterceptor(IBuiltInLibraryInterceptor interceptor) {
            mAdapter.mBuiltInScriptInterceptor = interceptor;
            PHAAdapter.sDefaultBuiltInScriptInterceptor = null;
            return this;
        }

        /**
         * 设置数据预取服务的创建工厂
         *
         * @param dataPrefetchFactory 预取服务的创建工厂类
         * @return Builder
         */
        public Builder setDataPrefetchFactory(IDataPrefetchFactory dataPrefetchFactory) {
            mAdapter.mDataPrefetchFactory = dataPrefetchFactory;
            return this;
        }

        /**
         * 设置PHA降级实现
         *
         * @param handler 降级实现类
         */
        public Builder setDowngradeHandler(IDowngradeHandler handler) {
            mAdapter.mDowngradeHandler = handler;
            return this;
        }

        /**
         * 设置Image加载实现类
         *
         * @param loader IImageLoader
         * @return Builder
         */
        public Builder setImageLoader(IImageLoader loader) {
            mAdapter.mImageLoader = loader;
            return this;
        }

        /**
         * 设置JSAPI自定义能力管理类
         *
         * @param handler IBridgeAPIHandler
         * @return Builder
         */
        public Builder setJSAPIHandler(IBridgeAPIHandler handler) {
            mAdapter.mJSAPIHandler = handler;
            // Same reset as for assets: the next getJSAPIHandler call on an adapter without its
            // own handler builds a new DefaultAPIHandler under the lock.
            PHAAdapter.sDefaultJSAPIHandler = null;
            return this;
        }

        /**
         * 设置日志模块
         *
         * @param handler ILogHandler
         * @return Builder
         */
        public Builder setLogHandler(ILogHandler handler) {
            mAdapter.mLogHandler = handler;
            return this;
        }

        /**
         * 设置监控埋点
         *
         * @param handler IMonitorHandler
         * @return Builder
         */
        public Builder setMonitorHandler(IMonitorHandler handler) {
            mAdapter.mMonitorHandler = handler;
            return this;
        }

        /**
         * 设置网络请求自定义处理类
         *
         * @param networkHandler INetworkHandler
         * @return Builder
         */
        public Builder setNetworkHandler(INetworkHandler networkHandler) {
            mAdapter.mNetworkHandler = networkHandler;
            PHAAdapter.sDefaultNetworkHandler = null;
            return this;
        }

        /**
         * 设置PHA环境变量
         *
         * @param opts Map
         * @return Builder
         */
        public Builder setPHAEnvironmentOptions(Map<String, String> opts) {
            // The map is stored by reference, so later changes the caller makes to it show up
            // through getEnvOptions.
            mAdapter.mEnvOptions = opts;
            return this;
        }

        /**
         * 设置预置资源提供实现类
         *
         * @param packageResourceHandler IPackageResourceHandler
         * @return Builder
         */
        public Builder setPackageResourceHandler(IPackageResourceHandler packageResourceHandler) {
            mAdapter.mPackageResourceHandler = packageResourceHandler;
            return this;
        }

        /**
         * 页面视图创建实现类
         *
         * @param factory IPageViewFactory
         * @return Builder
         */
        @SuppressWarnings("UnusedReturnValue")
        public Builder setPageViewFactory(IPageViewFactory factory) {
            // The factory is not returned directly by getPageViewFactory; it is consulted through
            // the wrapper, which falls back to DefaultPageView when it returns null.
            mAdapter.mPageViewFactory = factory;
            return this;
        }

        /**
         * 注入预渲染 WebView 处理类
         */
        public Builder setPreRenderWebViewHandler(IPreRenderWebViewHandler handler) {
            mAdapter.mPreRenderWebViewHandler = handler;
            return this;
        }

        /**
         * 下拉刷新实现类
         *
         * @param factory IPullRefreshLayoutFactory
         * @return Builder
         */
        @SuppressWarnings("unused")
        public Builder setPullRefreshLayoutFactory(IPullRefreshLayout.IPullRefreshLayoutFactory factory) {
            mAdapter.mPullRefreshLayoutFactory = factory;
            // Clears the shared default pull refresh factory, so a new default factory is made the
            // next time an adapter without its own one asks for it.
            PHAAdapter.sDefaultPullRefreshLayoutFactory = null;
            return this;
        }

        /**
         * 设置 Storage 类
         *
         * @param handler IStorageHandler
         * @return Builder
         */
        public Builder setStorageHandler(IStorageHandler handler) {
            mAdapter.mStorageHandler = handler;
            return this;
        }

        /**
         * 设置线程服务
         *
         * @param threadHandler IThreadHandler
         * @return Builder
         */
        @SuppressWarnings("UnusedReturnValue")
        public Builder setThreadHandler(IThreadHandler threadHandler) {
            mAdapter.mThreadHandler = threadHandler;
            return this;
        }

        /**
         * 设置 埋点导出 类
         */
        public Builder setUserTrack(IUserTrack userTrack) {
            mAdapter.mUserTrack = userTrack;
            return this;
        }

        /**
         * 设置WebView实现类
         *
         * @param factory IWebViewFactory
         * @return Builder
         */
        public Builder setWebViewFactory(IWebViewFactory factory) {
            mAdapter.mWebViewFactory = factory;
            PHAAdapter.sDefaultWebViewFactory = null;
            return this;
        }
    }
}
