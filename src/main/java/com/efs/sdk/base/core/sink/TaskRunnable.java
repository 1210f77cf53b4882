/*
 * Each instance runs a single job chosen by classId, with owner and payload cast to whatever that
 * job needs. Job 0 takes a cross-process lock file for a FileLockSink and records the outcome in
 * its lockState. Job 2 fills a log from the registered providers, turns it into a LogRecord and
 * submits a job 3 to the work thread, where the record is passed to a lazily created Processor.
 * Job 4 saves a SharedPreferencesImpl, and an id without its own case turns a file-picker result
 * Intent into files or a directory path reported to a FilePickerDelegate.
 */
package com.efs.sdk.base.core.sink;

import _COROUTINE._BOUNDARY;

import app.adapter.Q$$ExternalSyntheticOutline0;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat$MediaBrowserImplBase$MediaServiceConnection;
import android.text.TextUtils;

import com.efs.sdk.base.cache.CacheManager;
import com.efs.sdk.base.cache.InfoProvider;
import com.efs.sdk.base.cache.common.InfoProviders;
import com.efs.sdk.base.core.config.AppContext;
import com.efs.sdk.base.core.handler.LogDispatcher;
import com.efs.sdk.base.core.pipeline.stage.Processor;
import com.efs.sdk.base.core.common.Logger2;
import com.efs.sdk.base.core.record.LogRecord;
import com.efs.sdk.base.core.util.Digest;
import com.efs.sdk.base.core.util.concurrent.WorkThreadUtil;
import com.efs.sdk.base.newsharedpreferences.SharedPreferencesImpl;
import com.efs.sdk.base.protocol.AbsLog;
import com.mr.flutter.plugin.filepicker.FileInfo;
import com.mr.flutter.plugin.filepicker.FilePickerDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import me.ele.uetool.UETool;

// Runs one of several background tasks, chosen by classId.
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); the one-argument constructor fixes it at 4.
     */
    public final int classId;
    /**
     * Cast to a different type in each branch: FileLockSink for 0, CacheManager for 3,
     * SharedPreferencesImpl for 4, FilePickerDelegate for the default branch.
     */
    public final Object owner;
    /**
     * Left null by the one-argument constructor; job 4 unboxes it as a Boolean, so it must be
     * assigned before run() is called.
     */
    public Object payload;

    public TaskRunnable(SharedPreferencesImpl preferences) {
        classId = 4;
        owner = preferences;
    }

    /**
     * The id decides how outerInstance and payload are cast in run(), so it must match the objects
     * passed.
     */
    public TaskRunnable(Object outerInstance, Object payload, int id) {
        classId = id;
        this.owner = outerInstance;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public void run() {
        switch(classId) {
            case 0:
                try {
                    // The returned File is used as a directory and created with its parents when
                    // absent, so the lock file can be made inside it.
                    File file = _BOUNDARY.a((Context) this.payload);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Every process builds the same path, so they all contend for one sendlock
                    // file.
                    File lockFile = new File(file.getPath() + File.separator + "sendlock");
                    if (!lockFile.exists()) {
                        lockFile.createNewFile();
                    }
                    // FileChannel.lock() blocks until an exclusive lock on the whole file is
                    // granted; file locks are held for the whole process, so another process
                    // reaching this step waits here until the lock is released. The loop repeats
                    // only if the returned lock is already invalid.
                    while (!new FileOutputStream(lockFile).getChannel().lock().isValid()) {
                    }
                    // The cached value logged as the process name is filled from a call taking
                    // this process's pid only when it is empty, then stored back for later runs.
                    String processName = UETool.a;
                    if (TextUtils.isEmpty(processName)) {
                        processName = UETool.a(android.os.Process.myPid());
                        UETool.a = processName;
                    }
                    // Once the lock is held, state 2 set right after this log lets hasFileLock
                    // answer true on its unsynchronized fast path.
                    Logger2.info("WPK.Sink", "tryFileLock sendlock sucess! processname: " + processName);
                    ((FileLockSink) this.owner).lockState = 2;
                    return;
                } catch (Exception e) {
                    // Any failure (directory, file creation or locking) is logged and the state
                    // reset to 0, so the next hasFileLock call starts a fresh attempt.
                    Logger2.info("WPK.Sink", "tryFileLock fail! " + e.getMessage());
                    ((FileLockSink) this.owner).lockState = 0;
                    return;
                }
            case 1:
                if (!MediaBrowserCompat.DEBUG) {
                    ((MediaBrowserCompat$MediaBrowserImplBase$MediaServiceConnection)this.owner).getClass();
                    throw null;
                }
                Objects.toString((ComponentName)this.payload);
                ((MediaBrowserCompat$MediaBrowserImplBase$MediaServiceConnection)this.owner).getClass();
                throw null;
            case 2:
                try {
                    // Every registered provider gets the same AbsLog in list order before it is
                    // serialized below.
                    for (InfoProvider infoProvider : (List<InfoProvider>) InfoProviders.CacheHolder.INSTANCE.providers) {
                        infoProvider.fillLog((AbsLog) this.payload);
                    }
                    // Logs whose type equals "wa", ignoring case, skip the listener pass; every
                    // other type is offered to each listener in turn.
                    if (!"wa".equalsIgnoreCase(((AbsLog) this.payload).logType)) {
                        int i = 0;
                        while (true) {
                            if (i < AppContext.logListeners.size()) {
                                // Each listener call ends in an exception, which is logged.
                                try {
                                    Q$$ExternalSyntheticOutline0.m(AppContext.logListeners.get(i));
                                    throw null;
                                } catch (Throwable th) {
                                    Logger2.error("WPK.Log", th);
                                }
                                i++;
                            } else {
                                break;
                            }
                        }
                    }
                    // The record's data comes from generate(), and updateLength runs only after
                    // data is set, so the stored length matches that data.
                    AbsLog logBase = (AbsLog) this.payload;
                    LogRecord logRecord = null;
                    try {
                        logRecord = new LogRecord(logBase.logType, (byte) 1);
                        logRecord.header.flag = 0;
                        logRecord.data = logBase.generate();
                        logRecord.updateLength();
                    } catch (Exception sendError) {
                        Logger2.error("WPK.Log", "log send error", sendError);
                    }
                    // Processing moves off this thread: a job 3 task on the work thread receives
                    // the shared CacheManager and the record.
                    CacheManager cacheManager = LogDispatcher.ProcessorHolder.DEFAULT_HEADER;
                    WorkThreadUtil.submit(new TaskRunnable(cacheManager, logRecord, 3));
                    return;
                } catch (Throwable reportError) {
                    Logger2.error("WPK.Reporter", "log send error", reportError);
                    return;
                }
            case 3:
                // The owner's value is itself a CacheManager, whose own value slot holds the
                // Processor once created.
                CacheManager targetManager = (CacheManager) ((CacheManager) this.owner).value;
                LogRecord handledRecord = (LogRecord) this.payload;
                try {
                    // Double-checked creation: the unsynchronized test avoids locking once the
                    // Processor exists, and the second test under the monitor lets concurrent job
                    // 3 tasks create it only once.
                    if (targetManager.value == null) {
                        synchronized (targetManager) {
                            if (targetManager.value == null) {
                                targetManager.value = CacheManager.createProcessor();
                            }
                        }
                    }
                    ((Processor) targetManager.value).process(handledRecord);
                    return;
                } catch (Throwable handleError) {
                    Logger2.error("WPK.PS", "log handle error", handleError);
                    return;
                }
            case 4:
                SharedPreferencesImpl preferences = (SharedPreferencesImpl) this.owner;
                // The Boolean payload is unboxed and passed straight to save().
                boolean booleanValue = ((Boolean) this.payload).booleanValue();
                Object lock = SharedPreferencesImpl.LOCK;
                preferences.save(booleanValue);
                return;
            default:
                // Owner is the FilePickerDelegate and payload the returned Intent, which may be
                // null. Sources are tried in order: clip data (several items), then a single data
                // URI, then a selectedItems extra; the first one present decides the result and
                // the rest are ignored.
                Intent intent = (Intent)this.payload;
                Object target = this.owner;
                // A null Intent is reported as unknown_activity, the same as an Intent carrying
                // none of the three sources.
                if (intent != null) {
                    ArrayList arrayList = new ArrayList();
                    if (((Intent)this.payload).getClipData() != null) {
                        // Clip items are processed in index order; items for which openFileStream
                        // returns null are dropped, and success is reported even when the list
                        // ends up empty.
                        int itemCount = ((Intent)this.payload).getClipData().getItemCount();
                        for (int index = 0; index < itemCount; index++) {
                            Uri uri = ((Intent)this.payload).getClipData().getItemAt(index).getUri();
                            if (Objects.equals(((FilePickerDelegate) target).type, "image/*") && ((FilePickerDelegate) target).compressionQuality > 0) {
                                uri = Digest.compressImage(uri, ((FilePickerDelegate) target).compressionQuality, ((FilePickerDelegate) target).activity.getApplicationContext());
                            }
                            FileInfo fileInfo = Digest.openFileStream(((FilePickerDelegate) target).activity, uri, ((FilePickerDelegate) target).loadDataToMemory);
                            if (fileInfo != null) {
                                arrayList.add(fileInfo);
                                uri.getPath();
                            }
                        }
                        ((FilePickerDelegate) target).finishWithSuccess(arrayList);
                    } else if (((Intent)this.payload).getData() != null) {
                        Uri data = ((Intent)this.payload).getData();
                        Uri compressImage = (!Objects.equals(((FilePickerDelegate)target).type, "image/*") || ((FilePickerDelegate)target).compressionQuality <= 0) ? data : Digest.compressImage(data, ((FilePickerDelegate)target).compressionQuality, ((FilePickerDelegate)target).activity.getApplicationContext());
                        // Directory mode: the tree URI from the picker is turned into a document
                        // URI for its root, then mapped to a file-system path.
                        if (((FilePickerDelegate)target).type.equals("dir")) {
                            int currentApiVersion = Build.VERSION.SDK_INT;
                            String treeDocumentId = DocumentsContract.getTreeDocumentId(compressImage);
                            compressImage = DocumentsContract.buildDocumentUriUsingTree(compressImage, treeDocumentId);
                            compressImage.toString();
                            String directoryPath = null;
                            // Below API 30 the Downloads provider is handled by document id:
                            // "downloads" maps to the public Downloads directory, ids starting
                            // "msd:" or "msf:" to that directory plus the display name, and "raw:"
                            // ids to the text after "raw:" up to any further colon, e.g.
                            // "raw:/storage/emulated/0/Download/x" gives
                            // "/storage/emulated/0/Download/x". Any other id leaves directoryPath
                            // null.
                            if (currentApiVersion < 30 && "com.android.providers.downloads.documents".equals(compressImage.getAuthority())) {
                                String documentId = DocumentsContract.getDocumentId(compressImage);
                                String path = com.alibaba.wireless.security.aopsdk.replace.android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                                if (documentId.equals("downloads")) {
                                    directoryPath = path;
                                } else if (documentId.matches("^ms[df]\\:.*")) {
                                    directoryPath = path + "/" + Digest.getFileName(compressImage, ((FilePickerDelegate)target).activity);
                                } else if (documentId.startsWith("raw:")) {
                                    directoryPath = documentId.split(":")[1];
                                }
                            } else {
                                // Otherwise the tree id has the form volume:relative-path; the
                                // part before the first colon names the volume, e.g. "primary" in
                                // "primary:Documents/Sub".
                                String volumeId = null;
                                String[] split = treeDocumentId.split(":");
                                if (split.length > 0) {
                                    volumeId = split[0];
                                }
                                FilePickerDelegate pickerDelegate = (FilePickerDelegate) target;
                                String volumePath = null;
                                try {
                                    // StorageManager.getVolumeList and the StorageVolume getters
                                    // are reached by reflection; any failure there leaves
                                    // volumePath null.
                                    StorageManager storageManager = (StorageManager) pickerDelegate.activity.getSystemService(Context.STORAGE_SERVICE);
                                    Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
                                    Method getVolumeList = storageManager.getClass().getMethod("getVolumeList", new Class[0]);
                                    Method getUuid = volumeClass.getMethod("getUuid", new Class[0]);
                                    Method isPrimary = volumeClass.getMethod("isPrimary", new Class[0]);
                                    Object volumes = getVolumeList.invoke(storageManager, new Object[0]);
                                    if (volumes != null) {
                                        int length = Array.getLength(volumes);
                                        for (int volumeIndex = 0; volumeIndex < length; volumeIndex++) {
                                            Object volume = Array.get(volumes, volumeIndex);
                                            String uuid = (String) getUuid.invoke(volume, new Object[0]);
                                            // A volume matches if it is the primary one and the id
                                            // is "primary", or if its uuid equals the id; the
                                            // first match in list order wins.
                                            if (((Boolean) isPrimary.invoke(volume, new Object[0])).booleanValue() && "primary".equals(volumeId)) {
                                                volumePath = Digest.getDirectoryPath(volumeClass, volume);
                                                break;
                                            } else if (uuid != null && uuid.equals(volumeId)) {
                                                volumePath = Digest.getDirectoryPath(volumeClass, volume);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception volumeError) {
                                    volumePath = null;
                                }
                                // Without a matching volume the result falls back to the
                                // File.separator root path rather than an error.
                                if (volumePath != null) {
                                    // Trailing separators are trimmed from both parts so exactly
                                    // one separator sits between them. Example: volume
                                    // "/storage/emulated/0/" and tree id "primary:Documents/Sub"
                                    // give "/storage/emulated/0/Documents/Sub"; "primary:" splits
                                    // to one element because split drops the trailing empty
                                    // string, so the relative part becomes a separator, then
                                    // empty, and the result is the volume path alone.
                                    if (volumePath.endsWith(File.separator)) {
                                        volumePath = volumePath.substring(0, volumePath.length() - 1);
                                    }
                                    treeDocumentId = DocumentsContract.getTreeDocumentId(compressImage);
                                    String[] split2 = treeDocumentId.split(":");
                                    String relativePath = null;
                                    if (split2.length >= 2) {
                                        relativePath = split2[1];
                                    }
                                    if (relativePath == null) {
                                        relativePath = File.separator;
                                    }
                                    if (relativePath.endsWith(File.separator)) {
                                        relativePath = relativePath.substring(0, relativePath.length() - 1);
                                    }
                                    if (relativePath.length() > 0) {
                                        if (relativePath.startsWith(File.separator)) {
                                            directoryPath = volumePath + relativePath;
                                        } else {
                                            directoryPath = volumePath + File.separator + relativePath;
                                        }
                                    } else {
                                        directoryPath = volumePath;
                                    }
                                } else {
                                    directoryPath = File.separator;
                                }
                            }
                            // directoryPath can still be null only after the Downloads branch,
                            // when the id matched none of its three forms.
                            if (directoryPath != null) {
                                ((FilePickerDelegate)target).finishWithSuccess(directoryPath);
                            } else {
                                ((FilePickerDelegate)target).finishWithError("unknown_path", "Failed to retrieve directory path.");
                            }
                        } else {
                            // Single-file result: a null FileInfo leaves the list empty, which is
                            // reported as unknown_path instead of an empty success.
                            FileInfo fileInfo = Digest.openFileStream(((FilePickerDelegate)target).activity, compressImage, ((FilePickerDelegate)target).loadDataToMemory);
                            if (fileInfo != null) {
                                arrayList.add(fileInfo);
                            }
                            if (!arrayList.isEmpty()) {
                                arrayList.toString();
                                ((FilePickerDelegate)target).finishWithSuccess(arrayList);
                            } else {
                                ((FilePickerDelegate)target).finishWithError("unknown_path", "Failed to retrieve path.");
                            }
                        }
                    } else if (((Intent)this.payload).getExtras() != null) {
                        Bundle extras = ((Intent)this.payload).getExtras();
                        // Without a selectedItems key the bundle is treated as an error; with it,
                        // even a null list is reported as an empty success.
                        if (extras.keySet().contains("selectedItems")) {
                            FilePickerDelegate pickerDelegate = (FilePickerDelegate) target;
                            ArrayList selectedItems;
                            // On API 33 (TIRAMISU) and later the typed getParcelableArrayList
                            // overload is used; earlier releases use the untyped one, which the
                            // typed overload replaces from 33.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                selectedItems = extras.getParcelableArrayList("selectedItems", Parcelable.class);
                            } else {
                                selectedItems = extras.getParcelableArrayList("selectedItems");
                            }
                            if (selectedItems != null) {
                                Iterator it = selectedItems.iterator();
                                while (it.hasNext()) {
                                    Parcelable parcelable = (Parcelable) it.next();
                                    // Only Uri entries are read, without the image compression
                                    // applied to clip and data results; other Parcelables and null
                                    // FileInfo results are skipped.
                                    if (parcelable instanceof Uri) {
                                        Uri selectedUri = (Uri) parcelable;
                                        FileInfo fileInfo = Digest.openFileStream(pickerDelegate.activity, selectedUri, pickerDelegate.loadDataToMemory);
                                        if (fileInfo != null) {
                                            arrayList.add(fileInfo);
                                            selectedUri.getPath();
                                        }
                                    }
                                }
                                pickerDelegate.finishWithSuccess(arrayList);
                            } else {
                                pickerDelegate.finishWithSuccess(arrayList);
                            }
                        } else {
                            ((FilePickerDelegate)target).finishWithError("unknown_path", "Failed to retrieve path from bundle.");
                        }
                    } else {
                        ((FilePickerDelegate)target).finishWithError("unknown_activity", "Unknown activity error, please fill an issue.");
                    }
                } else {
                    ((FilePickerDelegate)target).finishWithError("unknown_activity", "Unknown activity error, please fill an issue.");
                }
        }
    }
}
