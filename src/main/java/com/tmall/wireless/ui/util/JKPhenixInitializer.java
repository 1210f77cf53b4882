/*
 * Configures the Phenix image loader and the Pexode decoders once per process, then links an image
 * URL strategy to remote config. init runs initPhenix, then initImageStrategy, then registers the
 * TUrlImageView activity callback. initPhenix is static synchronized and guarded by sInited, so
 * repeat calls return early. It sets the cache-key inspector, HTTP loader, disk cache, scheduler
 * and bitmap pool before build(), then sets up Pexode and the monitors, logging rather than
 * throwing their failures. Memory and disk keys both come from getOssCacheKey, so URLs with the
 * same key parameters share cache entries.
 */
package com.tmall.wireless.ui.util;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import anetwork.channel.monitor.Monitor;
import anetwork.channel.monitor.speed.NetworkSpeed;

import com.taobao.android.task.Coordinator;
import com.taobao.orange.OrangeConfigListenerV1;
import com.taobao.orange.OrangeConfigLocal;
import com.taobao.pexode.Pexode;
import com.taobao.pexode.decoder.APngDecoder;
import com.taobao.pexode.decoder.Decoder;
import com.taobao.pexode.mimetype.DefaultMimeTypes;
import com.taobao.phenix.cache.CacheKeyInspector;
import com.taobao.phenix.common.UnitedLog;
import com.taobao.phenix.compat.Alivfs4Phenix;
import com.taobao.phenix.compat.PhenixInitializer;
import com.taobao.phenix.compat.StatMonitor4Phenix;
import com.taobao.phenix.compat.TBCloudConfigCenter;
import com.taobao.phenix.compat.TBModuleStrategySupplier;
import com.taobao.phenix.compat.TBNetwork4Phenix;
import com.taobao.phenix.compat.TBNetworkAnalyzer;
import com.taobao.phenix.compat.TBScheduler4Phenix;
import com.taobao.phenix.compat.TFormatLog;
import com.taobao.phenix.intf.Phenix;
import com.taobao.tao.image.IImageStrategySupport;
import com.taobao.tao.image.ImageInitBusinss;
import com.taobao.tcommon.log.FLog;
import com.taobao.uikit.extend.feature.view.TUrlImageView;

import java.util.HashMap;

public class JKPhenixInitializer extends PhenixInitializer {

	/**
	 * Set only at the end of initPhenix, under the class lock of that synchronized method.
	 */
	private static boolean sInited = false;
	
	/**
	 * 图片oss参数中缓存参数转换
	 *
	 * @param url：oss图片地址
	 *
	 * @return cache key
	 */
	private static String getOssCacheKey(String url) {
		// Both AHIMOsskey and AHIMType present gives key_type, e.g. AHIMOsskey=a1&AHIMType=s gives
		// a1_s. Only the key present gives a1. A missing key (with or without a type), or any
		// exception while parsing, falls back to the whole URL.
		try {
			Uri uri =Uri.parse(url);
			String key = uri.getQueryParameter("AHIMOsskey");
			String type = uri.getQueryParameter("AHIMType");
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) {
				if (!TextUtils.isEmpty(key)) {
					return key;
				}
			} else {
				return key + "_" + type;
			}
		} catch (Exception e) {
			UnitedLog.i(TAG, "getOssCacheKey error, url= %s", url);
		}
		return url;
	}

	private void initImageStrategy(Application application) {
		// Evaluated once, so the strategy reports WebP only if both plain and alpha WebP could be
		// decoded when this ran; init calls this after initPhenix has set up Pexode.
		final boolean isWebpSupported = Pexode.canSupport(DefaultMimeTypes.WEBP)
				&& Pexode.canSupport(DefaultMimeTypes.WEBP_A);
		ImageInitBusinss.newInstance(application, new IImageStrategySupport() {

			@Override
			public boolean isSupportWebP() {
				return isWebpSupported;
			}

			@Override
			public boolean isNetworkSlow() {
				// Checked on each call, so the answer follows the current measured speed.
				return Monitor.getNetworkSpeed() == NetworkSpeed.Slow;
			}

			@Override
			public String getConfigString(String configGroup, String key, String defaultValue) {
				return OrangeConfigLocal.getInstance().getConfig(configGroup, key, defaultValue);
			}
		});

		String[] configNames = new String[] { "android_image_strategy_config" };
		OrangeConfigLocal.getInstance().registerListener(configNames, new OrangeConfigListenerV1() {

			@Override
			public void onConfigUpdate(String groupName, boolean isFromCache) {
				// Only this config group triggers a refresh of the strategy's configs.
				if ("android_image_strategy_config".equals(groupName)) {
					ImageInitBusinss.getInstance().notifyConfigsChange();
				}
			}
		});

		Coordinator.postTask(new Coordinator.TaggedRunnable("initImageConfig") {

			@Override
			public void run() {
				 // The returned configs are discarded; the fetch runs as a coordinator task, not
				 // inline.
				 OrangeConfigLocal.getInstance().getConfigs("android_image_strategy_config");
			}
		});

		UnitedLog.i(TAG, "image_strategy init complete");
	}

	private static final String TAG = "TBCompat4Phenix";

	/**
	 * Returns true when already initialised and false after doing the work, so false does not mean
	 * failure. sInited is set even when the Pexode and monitor block below failed.
	 */
	public static synchronized boolean initPhenix(Context context) {
		if (sInited) {
			return true;
		}
		
		FLog.setFormatLog(new TFormatLog());

		Phenix.instance().with(context);
		Phenix.instance().setModuleStrategySupplier(new TBModuleStrategySupplier());
		// Both cache layers ignore originalKey and key entries by getOssCacheKey(url).
		Phenix.instance().setCacheKeyInspector(new CacheKeyInspector() {
			@Override
			public String inspectDiskCacheKey(String url, String originalKey) {
				return getOssCacheKey(url);
			}

			@Override
			public String inspectMemoryCacheKey(String url, String originalKey) {
				return getOssCacheKey(url);
			}
		});
		JKTBNetwork4Phenix.setupHttpLoader(context);
		Alivfs4Phenix.setupDiskCache();
		
		TBScheduler4Phenix.setupScheduler(TBCloudConfigCenter.getInstance(context)
				.isFeatureEnabled(12), TBCloudConfigCenter.getInstance(context)
				.isFeatureEnabled(14));
        // With feature 18 off, the bitmap pool is given a maximum size of 0.
        if (!TBCloudConfigCenter.getInstance(context).isFeatureEnabled(18)) {
            Phenix.instance().bitmapPoolBuilder().maxSize(0);
        }
        Phenix.instance().build();
		
		// Any Throwable from decoder setup or the monitors is logged and swallowed, so init still
		// completes and sInited is set.
		try {
			setupPexode(context);
			TBNetwork4Phenix.setupQualityChangedMonitor();
			StatMonitor4Phenix.setupFlowMonitor(context, new TBNetworkAnalyzer(), 
					TBCloudConfigCenter.getInstance(context)
					.getFeatureCoverage(13), 512 * 1024);
		} catch (Throwable e) {
			UnitedLog.e(TAG, "init pexode error=%s", e);
		}
		
		UnitedLog.i(TAG, "phenix init complete");
        
		sInited = true;
		return false;
	}

	/**
	 * Replace Pexode's PNG decoders with our own system decoder
	 */
	private static void replaceSystemDecoder() {
		// Every PNG decoder Pexode reports is uninstalled first, so AHSystemDecoder is not
		// installed alongside them.
		for (Decoder decoder : Pexode.getAllSupportDecoders(DefaultMimeTypes.PNG)) {
			Pexode.uninstallDecoder(decoder);
		}
		Pexode.installDecoder(new AHSystemDecoder());
	}

	private static void setupPexode(Context context) {
		Pexode.installDecoder(new APngDecoder());
		// Features 15 and 19 are inverted: when disabled, Pexode is forced to the system decoder
		// and away from ashmem, respectively.
		Pexode.forceDegrade2System(!TBCloudConfigCenter.getInstance(context)
				.isFeatureEnabled(15));
		replaceSystemDecoder();
		Pexode.enableCancellability(TBCloudConfigCenter.getInstance(context)
				.isFeatureEnabled(16));
		Pexode.forceDegrade2NoAshmem(!TBCloudConfigCenter.getInstance(context)
				.isFeatureEnabled(19));
		
		Pexode.setBytesPool(Phenix.instance().bytesPoolBuilder().build());
		// Called last, after all decoders, flags and the bytes pool are set.
		Pexode.prepare(context);
	}

	/**
	 * configMap is never read; context is passed on both as a Context and as an Application.
	 */
	@Override
	public void init(Application context, HashMap<String, Object> configMap) {
		initPhenix(context);
		initImageStrategy(context);
		TUrlImageView.registerActivityCallback(context);
		UnitedLog.i(TAG, "all init complete");
	}

}
