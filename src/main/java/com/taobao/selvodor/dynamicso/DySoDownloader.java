/*
 * Downloads native library files into the app's private "dyso" directory and skips any URL whose
 * file is already there. soNameList and urlList are parallel lists. A name is found by looking up
 * its URL's index in urlList, so both lists must be the same length and in the same order. Each
 * file is stored under its URL's last path segment, so the existence check and the download target
 * both resolve through getSoDir. Every outcome is passed on to the caller's DownloaderListener.
 */
package com.taobao.selvodor.dynamicso;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.downloader.Downloader;
import com.taobao.downloader.request.DownloadListener;
import com.taobao.downloader.request.DownloadRequest;
import com.taobao.downloader.request.Item;
import com.taobao.downloader.request.Param;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DySoDownloader{
    public static final String TAG = DySoDownloader.class.getName();

    /**
     * Uri drops any query, so a path ending "/a/b/libfoo.so" gives "libfoo.so".
     */
    public static String getFileName(String url){
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment();
    }

    public static String getFilePath(String url){
        Uri uri = Uri.parse(url);
        String dirPath = getSoDir();
        return dirPath + "/" + uri.getLastPathSegment();
    }

    /**
     * Context.getDir creates the directory if it is missing and prefixes its name with "app_".
     */
    public static String getSoDir() {
        return GlobalConfig.getApplication().getDir("dyso", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Any exception, such as a null url, counts as absent, so that file will be downloaded.
     */
    public static boolean isSoExist(String url){
        try{
            return new File(getFilePath(url)).exists();
        }catch (Exception e){
            return false;
        }
    }

    public void startDownload(final List<String> soNameList, final List<String> urlList, final DownloaderListener downloaderListener) {
        AHLog.Logi(TAG,"startDownload|" + JSON.toJSONString(urlList));
        // A size mismatch returns without calling any listener method.
        if(soNameList.size() != urlList.size()){
            AHLog.Loge(TAG, "soNameList length not equal urlList|" + soNameList.size() + "|" + urlList.size());
            return;
        }
        List<Item> downloadList = new ArrayList<>(1);
        for(String url:urlList){
            // A file that already exists is reported through onDownloadFinish at once, before any
            // download starts. If urlList holds a URL twice, indexOf always picks the first
            // matching name.
            if(isSoExist(url)){
                AHLog.Logi(TAG,"startDownload|so exist,continue|" + Uri.parse(url).getLastPathSegment());
                if(downloaderListener != null){
                    downloaderListener.onDownloadFinish(soNameList.get(urlList.indexOf(url)),url,getFilePath(url));
                }
                continue;
            }
            Item item = new Item();
            downloadList.add(item);
            item.url = url;
            item.name = getFileName(url);
        }
        // When every file already exists, onFinish(true) is reported right away and the downloader
        // is never called.
        if(downloadList.size() < 1){
            if(downloaderListener != null){
                downloaderListener.onFinish(true);
            }
            return;
        }
        Param downloadParam = new Param();
        DownloadRequest request = new DownloadRequest();
        request.downloadList = downloadList;
        request.downloadParam = downloadParam;
        // The store path and item.name match getFilePath, so a later isSoExist call finds the
        // downloaded file.
        downloadParam.fileStorePath = getSoDir();

        AHLog.Logd(TAG, "startDownload fileStorePath:" + downloadParam.fileStorePath);

        Downloader.getInstance().download(request, new DownloadListener() {
            @Override
            public void onDownloadError(String url, int errorCode, String msg) {
                AHLog.Logi(TAG,"onDownloadError|errorCode|" + errorCode + "|msg|" + msg + "|url|" + url);
                if(downloaderListener != null){
                    // The url passed back by the downloader must equal an entry of urlList
                    // exactly, or indexOf gives -1 and the name lookup throws.
                    downloaderListener.onDownloadError(soNameList.get(urlList.indexOf(url)),url,errorCode,msg);
                }
            }

            @Override
            public void onDownloadProgress(int i) {
                if(downloaderListener != null){
                    // The integer progress is widened to float for the caller's listener.
                    downloaderListener.onDownloadProgress(i);
                }
            }

            @Override
            public void onDownloadStateChange(String s, boolean b) {

            }

            @Override
            public void onNetworkLimit(int i, Param param, NetworkLimitCallback networkLimitCallback) {

            }

            @Override
            public void onFinish(boolean allSuccess) {
                AHLog.Logi(TAG,"onFinish|" + allSuccess);
                if(downloaderListener != null){
                    downloaderListener.onFinish(allSuccess);
                }
            }

            @Override
            public void onDownloadFinish(String url, String filePath) {
                AHLog.Logi(TAG,"onDownloadFinish|url|" + url + "|filePath|" + filePath);
                if(downloaderListener != null){
                    downloaderListener.onDownloadFinish(soNameList.get(urlList.indexOf(url)),url,filePath);
                }
            }
        });
    }

    /**
     * onFinish is called once for each startDownload call that passes the size check, either at
     * once or from the downloader.
     */
    public interface DownloaderListener{
        void onFinish(boolean allSuccess);
        void onDownloadProgress(float progress);
        void onDownloadFinish(String name,String url,String filePath);
        void onDownloadError(String name,String url,int errorCode,String msg);
    }
}
