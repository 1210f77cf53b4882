/*
 * Collects DinamicX setup options through a chained Builder: a debug flag, a business-line name,
 * global widget, data-parser and event-handler maps keyed by long, and host implementations for
 * images, monitoring, logging, tracking, routing, fonts and toasts. Each setter stores its
 * argument and returns the same Builder. build copies the Builder's current values into a new
 * config through the private constructor, so later setter calls do not reach configs already
 * built. The config's fields are package-private and are read by classes in this package, such as
 * AhDxManagerInternal.init, which takes isDebug and appKey.
 */
package com.briretec.dinamicX;

import com.briretec.dinamicX.api.IAHDxAppInfo;
import com.briretec.dinamicX.api.IAHDxLog;
import com.briretec.dinamicX.api.IAHDxToast;
import com.briretec.dinamicX.api.IDXFontProvider;
import com.briretec.dinamicX.api.IDXRouter;
import com.briretec.dinamicX.api.IUserTrack;
import com.taobao.android.dinamicx.IDXEventHandler;
import com.taobao.android.dinamicx.expression.parser.IDXDataParser;
import com.taobao.android.dinamicx.model.DXLongSparseArray;
import com.taobao.android.dinamicx.monitor.IDXAppMonitor;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;
import com.taobao.android.dinamicx.widget.IDXWebImageInterface;

/**
 * 描述:DinamicX初始化配置类
 */
public class AlihDinamicXInitConfig {

    // 是否是debug环境
    boolean isDebug = false;

    // 业务线标识
    String appName;

    // global widget
    DXLongSparseArray<IDXBuilderWidgetNode> dxGlobalWidgetMap;
    // global dataParser
    DXLongSparseArray<IDXDataParser> dxGlobalDataParserMap;
    // global eventHandler
    DXLongSparseArray<IDXEventHandler> dxGlobalEventHandlerMap;
    // dx图片库提供方
    IDXWebImageInterface dxWebImageInterface;
    // appMonitor
    IDXAppMonitor appMonitor;
    // log
    IAHDxLog ahDxLogImpl;
    // track
    IUserTrack userTrackImpl;
    // router
    IDXRouter routerImpl;
    // font
    IDXFontProvider dxFontProvider;
    // toast
    IAHDxToast ahDxToast;

    /**
     * Read by AhDxManagerInternal.init and returned from its getAppKey; it stays null unless
     * setAppKey was called on the Builder.
     */
    String appKey;

    /**
     * 从Builder复制配置
     */
    private AlihDinamicXInitConfig(Builder builder) {
        // Copies field by field, so the maps and implementations are shared with the Builder by
        // reference rather than duplicated; any setter never called leaves its field null, except
        // isDebug, which stays false.
        this.isDebug = builder.isDebug;
        this.appName = builder.appName;
        this.dxGlobalWidgetMap = builder.dxGlobalWidgetMap;
        this.dxGlobalDataParserMap = builder.dxGlobalDataParserMap;
        this.dxGlobalEventHandlerMap = builder.dxGlobalEventHandlerMap;
        this.dxWebImageInterface = builder.dxWebImageInterface;
        this.appMonitor = builder.appMonitor;
        this.ahDxLogImpl = builder.dxLogImpl;
        this.userTrackImpl = builder.userTrackImpl;
        this.routerImpl = builder.routerImpl;
        this.dxFontProvider = builder.dxFontProvider;
        this.ahDxToast = builder.ahDxToast;
        this.appKey = builder.appKey;
    }

    /**
     * Mutable and unsynchronized; one Builder can produce several configs, each holding the
     * references the Builder had at its build call.
     */
    public static class Builder {
        // 是否是debug环境
        private boolean isDebug = false;

        // 业务线标识
        private String appName;

        // global widget
        private DXLongSparseArray<IDXBuilderWidgetNode> dxGlobalWidgetMap;
        // global dataParser
        private DXLongSparseArray<IDXDataParser> dxGlobalDataParserMap;
        // global eventHandler
        private DXLongSparseArray<IDXEventHandler> dxGlobalEventHandlerMap;
        // dx图片库提供方
        private IDXWebImageInterface dxWebImageInterface;
        // appMonitor
        private IDXAppMonitor appMonitor;
        // log
        private IAHDxLog dxLogImpl;
        // track
        private IUserTrack userTrackImpl;
        // route
        private IDXRouter routerImpl;
        // font
        private IDXFontProvider dxFontProvider;
        // toast
        IAHDxToast ahDxToast;
        /**
         * Package-visible with no setter, so only code in this package can assign it.
         */
        IAHDxAppInfo ahDxAppInfo;

        private String appKey;

        /**
         * Every setter returns this so calls chain, e.g. new
         * Builder().setIsDebug(true).setAppKey(key).build(); calling the same setter twice keeps
         * the last value.
         */
        public Builder setIsDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * The map is stored as given, not copied, and null is accepted.
         */
        public Builder setGlobalWidgetMap(DXLongSparseArray<IDXBuilderWidgetNode> globalWidgetMap) {
            this.dxGlobalWidgetMap = globalWidgetMap;
            return this;
        }

        public Builder setGlobalDataParserMap(DXLongSparseArray<IDXDataParser> globalDataParserMap) {
            this.dxGlobalDataParserMap = globalDataParserMap;
            return this;
        }

        public Builder setGlobalEventHandlerMap(DXLongSparseArray<IDXEventHandler> globalEventHandlerMap) {
            this.dxGlobalEventHandlerMap = globalEventHandlerMap;
            return this;
        }

        public Builder setDxWebImageInterface(IDXWebImageInterface dxWebImageInterface) {
            this.dxWebImageInterface = dxWebImageInterface;
            return this;
        }

        public Builder setAppMonitor(IDXAppMonitor iDxAppMonitor) {
            this.appMonitor = iDxAppMonitor;
            return this;
        }

        public Builder setDxLogImpl(IAHDxLog ahDxLogImpl) {
            this.dxLogImpl = ahDxLogImpl;
            return this;
        }

        public Builder setUserTrackImpl(IUserTrack userTrackImpl) {
            this.userTrackImpl = userTrackImpl;
            return this;
        }

        public Builder setDXRouterImpl(IDXRouter dxRouterImpl) {
            this.routerImpl = dxRouterImpl;
            return this;
        }

        public Builder setDxFontProvider(IDXFontProvider dxFontProvider) {
            this.dxFontProvider = dxFontProvider;
            return this;
        }

        public Builder setAhDxToast(IAHDxToast ahDxToast) {
            this.ahDxToast = ahDxToast;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * No field is required or checked: a Builder with no setters called yields a config with
         * isDebug false and every other field null.
         */
        public AlihDinamicXInitConfig build() {
            return new AlihDinamicXInitConfig(this);
        }
    }
}
