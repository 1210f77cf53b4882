/*
 * Posts files or byte buffers over HttpURLConnection, reads and parses the replies, uploads log
 * records, and finds native libraries inside the app's APK files. The classId field, set by the
 * constructors, picks a branch in the instance methods: upload takes one path for 5 and another
 * for every other value, while the other switches test 9 or 10 and send all other values to a
 * default branch with the same steps. The static HTTP helpers are meant to run in this order:
 * openConnection, write the body, readResponse, then closeConnection. parseResponseExtra then
 * fills the response's extra map from the body text. The library lookup starts from
 * sourceDirectories, which lists the base APK and then any split APKs, and getSupportedABIs and
 * findAPKWithLibrary scan those archives for lib/<abi>/<name> entries.
 */
package com.efs.sdk.base.core.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.selvodor.UIConfigFactory;
import com.android.taobao.zstd.ZstdLoader;
import com.efs.sdk.base.core.config.remote.RemoteConfigManager;
import com.efs.sdk.base.core.log.Logger;
import com.efs.sdk.base.core.record.LogHeader;
import com.efs.sdk.base.core.record.LogRecord;
import com.efs.sdk.base.core.sink.RequestExecutor;
import com.efs.sdk.base.core.sink.WorkerTask;
import com.efs.sdk.base.core.logging.RequestConfig;
import com.efs.sdk.base.core.logging.ResponseDispatcher$Holder;
import com.efs.sdk.base.core.upload.UrlBuilder;
import com.efs.sdk.base.core.util.Digest;
import com.efs.sdk.base.core.util.IoUtils2;
import com.efs.sdk.base.core.util.request.HttpRequest;
import com.efs.sdk.base.http.HttpEnv$SingletonHolder;
import com.efs.sdk.base.http.HttpResponse;
import com.getkeepsafe.relinker.ApkLibraryInstaller$ZipFileInZipEntry;
import com.taobao.android.remoteso.api.loader.LoadCallback;
import com.taobao.android.remoteso.api.loader.LoadResult;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import pl.droidsonroids.relinker.ReLinkerInstance;

/**
 * Serves as a load callback that records whether a remote library load succeeded, and as a request
 * executor for log uploads.
 */
public final class NetworkHelper implements LoadCallback, RequestExecutor {
    /**
     * Chooses the branch in each switch below and defaults to 8. Only upload treats 5 specially,
     * and the other switches test 9 or 10.
     */
    public int classId;

    public NetworkHelper() {
        this.classId = 8;
    }

    /**
     * No range check is made. A value that no switch names runs the default branches.
     */
    public NetworkHelper(int i) {
        this.classId = i;
    }

    /**
     * Sends one multipart part named file, using bytes when non-null and otherwise the file's
     * contents. The returned code is -2 for an unknown host, -3 for a socket timeout, or the
     * server's status from readResponse. Other failures are logged and leave the code a new
     * HttpResponse starts with. The URL is stored on the response on every path except the early
     * return.
     */
    public static HttpResponse postFile(String url, Map headers, File file, byte[] bytes) {
        HttpURLConnection httpURLConnection = null;
        OutputStream outputStream = null;
        DataOutputStream dataOutputStream = null;
        FileInputStream fileInputStream = null;
        HttpResponse httpResponse = new HttpResponse();
        try {
            // Applies the timeouts and the caller's headers. If this throws, the connection stays
            // null, and closeConnection skips a null connection in the finally block.
            httpURLConnection = openConnection(url, headers);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "close");
            // The boundary here must match the delimiter lines written below, which add the two
            // leading hyphens that multipart framing requires. Changing one without the other
            // leaves the body unparseable.
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=----WebKitFormBoundaryP0Rfzlf32iRoMhmb");
            outputStream = httpURLConnection.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeBytes("------WebKitFormBoundaryP0Rfzlf32iRoMhmb\r\n");
            // A byte buffer takes precedence over the file, and in that case the part's filename
            // is the fixed f.
            if (bytes == null) {
                if (file == null || !file.exists()) {
                    // nothing to send: the request URL is left unset
                    return httpResponse;
                }
                dataOutputStream.writeBytes("Content-Disposition: form-data;name=\"file\";filename=\"" + file.getName() + "\"\r\n");
                dataOutputStream.writeBytes("\r\n");
                fileInputStream = new FileInputStream(file);
                // The file is streamed in 4096-byte chunks, so it is never held in memory whole.
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    dataOutputStream.write(buffer, 0, read);
                }
            } else {
                dataOutputStream.writeBytes("Content-Disposition: form-data;name=\"file\";filename=\"f\"\r\n");
                dataOutputStream.writeBytes("\r\n");
                dataOutputStream.write(bytes, 0, bytes.length);
            }
            // The CRLF ends the part's data, and the delimiter with a trailing -- closes the
            // multipart body.
            dataOutputStream.writeBytes("\r\n");
            dataOutputStream.writeBytes("------WebKitFormBoundaryP0Rfzlf32iRoMhmb--\r\n");
            // readResponse asks for the status code, which completes the request, then reads the
            // body text into a new response object.
            httpResponse = readResponse(httpURLConnection);
        } catch (UnknownHostException e) {
            httpResponse.setHttpCode(-2);
            Logger.e("WPK.Http", "post file '" + url + "' error\uff0c maybe network is disconnect", e);
        } catch (SocketTimeoutException e2) {
            httpResponse.setHttpCode(-3);
            Logger.e("WPK.Http", "post file '" + url + "' error", e2);
        } catch (Throwable th) {
            Logger.e("WPK.Http", "post file '" + url + "' error", th);
        } finally {
            // Runs on every path, including the early return, so the connection and the streams
            // are released whether or not the post worked.
            closeConnection(httpURLConnection);
            IoUtils2.closeQuietly(outputStream);
            IoUtils2.closeQuietly(dataOutputStream);
            IoUtils2.closeQuietly(fileInputStream);
        }
        httpResponse.setReqUrl(url);
        return httpResponse;
    }

    /**
     * Splits the body on backticks into key=value pieces and copies them into extra, storing the
     * key retcode, in any letter case, as biz_code. For example, the body retcode=0`msg=ok stores
     * biz_code=0 and msg=ok. A piece without = is skipped. For a=b=c only a and b are used,
     * because elements after index 1 are ignored. A null response or empty data does nothing.
     */
    public static void parseResponseExtra(HttpResponse httpResponse) {
        if (httpResponse == null || TextUtils.isEmpty(httpResponse.data)) {
            return;
        }
        for (String str : httpResponse.data.split("`")) {
            String[] split = str.split("=");
            if (split.length >= 2) {
                if (split[0].equalsIgnoreCase("retcode")) {
                    httpResponse.extra.put("biz_code", split[1]);
                } else {
                    httpResponse.extra.put(split[0], split[1]);
                }
            }
        }
    }

    /**
     * Collects the distinct ABI folder names under lib/ that hold mappedLibraryName, across the
     * base and split APKs. The array order comes from the HashSet, so it is not a preference
     * order. An empty array means no readable APK had the library.
     */
    public final String[] getSupportedABIs(Context context, String mappedLibraryName) {
        switch (this.classId) {
            case 9:
                // Matches "lib/<abi>/<mappedLibraryName>" with the ABI folder captured in group 1. For example,
                // the entry "lib/arm64-v8a/libfoo.so" with mappedLibraryName "libfoo.so" yields "arm64-v8a". The
                // character class excludes the separator, so nested folders do not match.
                Pattern compile = Pattern.compile(new StringBuilder("lib").append(File.separatorChar).append("([^\\").append(File.separatorChar).append("]*)").append(File.separatorChar).append(mappedLibraryName).toString());
                // The set keeps each ABI once, even when several APKs contain the same one.
                HashSet hashSet = new HashSet();
                for (String sourceDir : sourceDirectories(context)) {
                    try {
                        // An APK that cannot be opened is skipped, and its ABIs are simply
                        // absent from the result.
                        ZipFile zipFile = new ZipFile(new File(sourceDir), ZipFile.OPEN_READ);
                        Enumeration<? extends ZipEntry> entries = zipFile.entries();
                        while (entries.hasMoreElements()) {
                            Matcher matcher = compile.matcher(entries.nextElement().getName());
                            if (matcher.matches()) {
                                hashSet.add(matcher.group(1));
                            }
                        }
                        closeSilently(zipFile);
                    } catch (IOException e) {
                    }
                }
                return (String[]) hashSet.toArray(new String[hashSet.size()]);
            // Runs the same scan for any classId other than 9.
            default:
                Pattern compile2 = Pattern.compile(new StringBuilder("lib").append(File.separatorChar).append("([^\\").append(File.separatorChar).append("]*)").append(File.separatorChar).append(mappedLibraryName).toString());
                HashSet hashSet2 = new HashSet();
                for (String sourceDir : sourceDirectories(context)) {
                    try {
                        ZipFile zipFile2 = new ZipFile(new File(sourceDir), ZipFile.OPEN_READ);
                        Enumeration<? extends ZipEntry> entries2 = zipFile2.entries();
                        while (entries2.hasMoreElements()) {
                            Matcher matcher2 = compile2.matcher(entries2.nextElement().getName());
                            if (matcher2.matches()) {
                                hashSet2.add(matcher2.group(1));
                            }
                        }
                        closeSilently(zipFile2);
                    } catch (IOException e2) {
                    }
                }
                return (String[]) hashSet2.toArray(new String[hashSet2.size()]);
        }
    }

    /**
     * Disconnects first, then fetches and closes the input stream. Any Throwable from
     * getInputStream is swallowed, so this cleanup never throws.
     */
    public static void closeConnection(HttpURLConnection httpURLConnection) {
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
            try {
                IoUtils2.closeQuietly(httpURLConnection.getInputStream());
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Closes the resource, ignoring null and any IOException. Both branches act the same way.
     */
    public final void closeSilently(Closeable closeable) {
        switch (this.classId) {
            case 9:
                if (closeable != null) {
                    try {
                        closeable.close();
                        return;
                    } catch (IOException e) {
                        return;
                    }
                }
                return;
            default:
                if (closeable != null) {
                    try {
                        closeable.close();
                        return;
                    } catch (IOException e2) {
                        return;
                    }
                }
                return;
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, flushes, and returns the number of bytes
     * written. Neither stream is closed here, so the caller keeps ownership. An IOException from
     * either side propagates.
     */
    public final long copy(InputStream inputStream, FileOutputStream fileOutputStream) throws IOException {
        switch (this.classId) {
            case 9:
                long copied = 0;
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        fileOutputStream.flush();
                        return copied;
                    }
                    fileOutputStream.write(buffer, 0, read);
                    copied += read;
                }
            default:
                long totalCopied = 0;
                byte[] copyBuffer = new byte[4096];
                while (true) {
                    int read2 = inputStream.read(copyBuffer);
                    if (read2 == -1) {
                        fileOutputStream.flush();
                        return totalCopied;
                    }
                    fileOutputStream.write(copyBuffer, 0, read2);
                    totalCopied += read2;
                }
        }
    }

    /**
     * Leaves a name already shaped like lib...so unchanged and passes any other name to
     * System.mapLibraryName. On Android, foo becomes libfoo.so, while libfoo without the .so
     * suffix becomes liblibfoo.so.
     */
    public final String mapLibraryName(String libraryName) {
        switch (this.classId) {
            case 10:
                return (libraryName.startsWith("lib") && libraryName.endsWith(".so")) ? libraryName : System.mapLibraryName(libraryName);
            default:
                return (libraryName.startsWith("lib") && libraryName.endsWith(".so")) ? libraryName : System.mapLibraryName(libraryName);
        }
    }

    @Override // com.taobao.android.remoteso.api.loader.LoadCallback
    public final void onLoadFinished(LoadResult loadResult) {
        // Stores the load outcome in a shared flag that other code can read. This callback only
        // records the result and starts nothing else.
        ZstdLoader.isRemoteLoaded.set(loadResult.isLoadSuccess());
    }

    /**
     * Returns the base APK path first, then any split APK paths in the order ApplicationInfo lists
     * them. With no splits, or an empty split array, the result has exactly one element.
     */
    public final String[] sourceDirectories(Context context) {
        switch (this.classId) {
            case 9:
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo.splitSourceDirs == null || applicationInfo.splitSourceDirs.length == 0) {
                    return new String[]{applicationInfo.sourceDir};
                }
                String[] strArr = new String[applicationInfo.splitSourceDirs.length + 1];
                strArr[0] = applicationInfo.sourceDir;
                System.arraycopy(applicationInfo.splitSourceDirs, 0, strArr, 1, applicationInfo.splitSourceDirs.length);
                return strArr;
            default:
                ApplicationInfo applicationInfo2 = context.getApplicationInfo();
                if (applicationInfo2.splitSourceDirs == null || applicationInfo2.splitSourceDirs.length == 0) {
                    return new String[]{applicationInfo2.sourceDir};
                }
                String[] strArr2 = new String[applicationInfo2.splitSourceDirs.length + 1];
                strArr2[0] = applicationInfo2.sourceDir;
                System.arraycopy(applicationInfo2.splitSourceDirs, 0, strArr2, 1, applicationInfo2.splitSourceDirs.length);
                return strArr2;
        }
    }

    /**
     * Uses Build.SUPPORTED_ABIS when it has entries. Only when it is empty does it fall back to
     * the primary ABI from the wrapper Build class, plus CPU_ABI2 when that is non-empty.
     */
    public final String[] supportedAbis() {
        String[] strArr = Build.SUPPORTED_ABIS;
        if (strArr.length <= 0) {
            return (Build.CPU_ABI2 == null || Build.CPU_ABI2.length() == 0) ? new String[]{com.alibaba.wireless.security.aopsdk.replace.android.os.Build.getCPU_ABI()} : new String[]{com.alibaba.wireless.security.aopsdk.replace.android.os.Build.getCPU_ABI(), Build.CPU_ABI2};
        }
        return strArr;
    }

    /**
     * Searches each APK, base first, for lib/<abi>/<name>, trying the abis in the order given. It
     * returns the archive paired with the first matching entry. For abis {arm64-v8a, armeabi-v7a},
     * the arm64-v8a entry wins when both exist. The archive in the returned pair is left open for
     * the caller to read and close. Archives without a match are closed before the next one is
     * tried. Returns null when no APK holds the library for any listed ABI.
     */
    public final ApkLibraryInstaller$ZipFileInZipEntry findAPKWithLibrary(Context context, String[] abis, String mappedLibraryName, ReLinkerInstance reLinkerInstance) {
        for (String sourceDir : sourceDirectories(context)) {
            ZipFile zipFile = null;
            // up to five attempts to open the APK
            int tries = 0;
            // Each failed open is ignored. After five failures zipFile is still null, and this APK
            // is skipped.
            while (tries++ < 5) {
                try {
                    zipFile = new ZipFile(new File(sourceDir), ZipFile.OPEN_READ);
                    break;
                } catch (IOException e) {
                }
            }
            if (zipFile != null) {
                int lookups = 0;
                while (lookups++ < 5) {
                    for (String abi : abis) {
                        // For abi arm64-v8a and name libfoo.so this gives lib/arm64-v8a/libfoo.so,
                        // with File.separatorChar as the separator.
                        String jniNameInApk = "lib" + File.separatorChar + abi + File.separatorChar + mappedLibraryName;
                        reLinkerInstance.log("Looking for %s in APK %s...", jniNameInApk, sourceDir);
                        ZipEntry entry = zipFile.getEntry(jniNameInApk);
                        if (entry != null) {
                            return new ApkLibraryInstaller$ZipFileInZipEntry(zipFile, entry);
                        }
                    }
                }
                try {
                    zipFile.close();
                } catch (IOException e2) {
                }
            }
        }
        return null;
    }

    /**
     * Same search as the overload above, with progress logged through the other ReLinkerInstance
     * type.
     */
    public final ApkLibraryInstaller$ZipFileInZipEntry findAPKWithLibrary(Context context, String[] abis, String mappedLibraryName, com.getkeepsafe.relinker.ReLinkerInstance reLinkerInstance) {
        for (String sourceDir : sourceDirectories(context)) {
            ZipFile zipFile = null;
            // up to five attempts to open the APK
            int tries = 0;
            while (tries++ < 5) {
                try {
                    zipFile = new ZipFile(new File(sourceDir), ZipFile.OPEN_READ);
                    break;
                } catch (IOException e) {
                }
            }
            if (zipFile != null) {
                int lookups = 0;
                while (lookups++ < 5) {
                    for (String abi : abis) {
                        String jniNameInApk = "lib" + File.separatorChar + abi + File.separatorChar + mappedLibraryName;
                        reLinkerInstance.log("Looking for %s in APK %s...", jniNameInApk, sourceDir);
                        ZipEntry entry = zipFile.getEntry(jniNameInApk);
                        if (entry != null) {
                            return new ApkLibraryInstaller$ZipFileInZipEntry(zipFile, entry);
                        }
                    }
                }
                try {
                    zipFile.close();
                } catch (IOException e2) {
                }
            }
        }
        return null;
    }

    /**
     * Sets a 15-second connect timeout and a 10-second read timeout, turns on output so a body can
     * be written, and disables caches. The connection is returned before connecting, so callers
     * can still add request properties, as postFile does. The headers map must hold String keys
     * and values, or the casts throw ClassCastException.
     */
    public static HttpURLConnection openConnection(String url, Map headers) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setConnectTimeout(15000);
        httpURLConnection.setReadTimeout(10000);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setUseCaches(false);
        // A null headers map adds no headers. Keys and values must be Strings because of the casts.
        for (Map.Entry entry : (headers == null ? Collections.emptyMap() : headers).entrySet()) {
            httpURLConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
        }
        return httpURLConnection;
    }

    /**
     * Records the status code before reading the body. For error statuses HttpURLConnection's
     * getInputStream throws, which is logged, so the response keeps the code but no data. The body
     * text is decoded with the platform default charset.
     */
    public static HttpResponse readResponse(HttpURLConnection httpURLConnection) {
        HttpResponse httpResponse = new HttpResponse();
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            httpResponse.setHttpCode(httpURLConnection.getResponseCode());
            inputStream = httpURLConnection.getInputStream();
            byte[] bArr = new byte[1024];
            // available() only sizes the starting buffer; the loop still reads until -1, so a
            // short estimate just lets the buffer grow.
            outputStream = new ByteArrayOutputStream(inputStream.available());
            while (true) {
                int read = inputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                outputStream.write(bArr, 0, read);
            }
            httpResponse.data = outputStream.toString();
        } catch (Throwable th) {
            Logger.e("WPK.Http", "get response error", th);
        } finally {
            IoUtils2.closeQuietly(inputStream);
            IoUtils2.closeQuietly(outputStream);
        }
        return httpResponse;
    }

    @Override // com.efs.sdk.base.core.sink.RequestExecutor
    public final HttpResponse upload(LogRecord logRecord, boolean deleteAfterUpload) {
        switch (this.classId) {
            case 5: {
                // These config fields are set from this record before buildHeader and UrlBuilder
                // read them below, so the header and URL describe this upload.
                RequestConfig config = RequestConfig.getInstance();
                LogHeader header = logRecord.header;
                config.compressType = header.compressType;
                config.encryptType = header.encryptType;
                config.subType = header.subType;
                config.logType = header.logType;
                // bodySize is read only after calculateSize has run on the record, from the header
                // it leaves on the record.
                logRecord.calculateSize();
                LogHeader sizedHeader = logRecord.header;
                config.bodySize = sizedHeader.bodySize;
                String baseUrl = RemoteConfigManager.Holder.INSTANCE.getUploadUrl(false);
                int bodyType = sizedHeader.bodyType;
                HttpResponse httpResponse;
                // Body type 0 sends logRecord.data from memory, and 1 sends logRecord.file.
                if (bodyType == 0) {
                    // upload the in-memory buffer
                    byte[] data = logRecord.data;
                    String wpkHeader = config.buildHeader();
                    String url = UrlBuilder.build(baseUrl, config);
                    Logger.i("WPK.PxApi", "upload buffer file, url is ".concat(String.valueOf(url)));
                    HashMap<String, String> headers = new HashMap<>(1);
                    // The built config header travels in the wpk-header request header. The URL
                    // combines the remote upload address with the same config.
                    headers.put("wpk-header", wpkHeader);
                    UIConfigFactory factory = new UIConfigFactory(url);
                    HttpRequest request = (HttpRequest) factory.mIPullViewLoadingFactory;
                    request.headers = headers;
                    request.body = data;
                    request.hasBody = true;
                    factory.a("type", config.logType);
                    factory.a("size", "" + config.bodySize);
                    factory.a("flow_limit", Boolean.toString(true));
                    factory.a(ResponseDispatcher$Holder.INSTANCE);
                    WorkerTask task = factory.a();
                    ((HttpRequest) task.request).method = "post";
                    // The request method is set to post on the built task before runSync produces
                    // the response.
                    httpResponse = task.runSync();
                } else if (1 == bodyType) {
                    // upload the log file
                    File file = logRecord.file;
                    String wpkHeader = config.buildHeader();
                    String url = UrlBuilder.build(baseUrl, config);
                    Logger.i("WPK.PxApi", "Upload file, url is ".concat(String.valueOf(url)));
                    HashMap<String, String> headers = new HashMap<>(1);
                    headers.put("wpk-header", wpkHeader);
                    UIConfigFactory factory = new UIConfigFactory(url);
                    HttpRequest request = (HttpRequest) factory.mIPullViewLoadingFactory;
                    request.headers = headers;
                    request.file = file;
                    factory.a("type", config.logType);
                    factory.a("size", "" + config.bodySize);
                    factory.a("flow_limit", Boolean.toString(true));
                    factory.a(ResponseDispatcher$Holder.INSTANCE);
                    WorkerTask task = factory.a();
                    ((HttpRequest) task.request).method = "post";
                    httpResponse = task.runSync();
                } else {
                    httpResponse = new HttpResponse();
                }
                // The file is deleted only when deleteAfterUpload is true and either the upload
                // succeeded or the business code read from the response is 1006.
                if ((httpResponse.succ || "1006".equals(httpResponse.getBizCode())) && deleteAfterUpload) {
                    IoUtils2.delete(logRecord.file);
                }
                return httpResponse;
            }
            default: {
                int length = 0;
                HttpResponse httpResponse = null;
                try {
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // The checksum digests the app id, uuid, timestamp and a fixed suffix. Only
                    // its last 8 characters go into chk, and the same timestamp is sent as vno.
                    String checksum = Digest.digest(Logger.appId + Logger.uuid + timestamp + "CHECKSUM_SALT_PLACEHOLDER");
                    StringBuilder sb = new StringBuilder();
                    String uploadUrl = Logger.uploadUrl;
                    if (uploadUrl.startsWith("http")) {
                        sb.append(uploadUrl);
                        sb.append("?chk=");
                    } else {
                        sb.append(uploadUrl);
                        sb.append("?chk=");
                    }
                    // With upload URL U, a digest ending in 1a2b3c4d and timestamp T, the result
                    // is U?chk=1a2b3c4d&vno=T&uuid=...&app=...&zip=gzip. A digest shorter than 8
                    // characters throws here and reaches the catch below.
                    String url = sb.append(checksum.substring(checksum.length() - 8)).append("&vno=").append(timestamp)
                            .append("&uuid=").append(Logger.uuid).append("&app=").append(Logger.appId).append("&zip=gzip").toString();
                    byte[] body = new byte[0];
                    int bodyType = logRecord.header.bodyType;
                    // Body type 0 sends the in-memory data. Type 1 reads the file into an array
                    // sized by available() with a single read call.
                    if (bodyType == 0) {
                        body = logRecord.data;
                        length = body.length;
                    } else if (1 == bodyType) {
                        String path = logRecord.file.getPath();
                        body = new byte[0];
                        InputStream inputStream = null;
                        // If the file cannot be opened, the error is logged and body stays empty,
                        // so the post still goes out with Content-Length 0.
                        try {
                            inputStream = new FileInputStream(path);
                            body = new byte[inputStream.available()];
                            inputStream.read(body);
                        } catch (Exception e) {
                            Logger.e("WPK.File", "read data error", e);
                        } finally {
                            IoUtils2.closeQuietly(inputStream);
                        }
                        length = body.length;
                    }
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    // Content-Length comes from length, which stays 0 unless the body type is 0 or
                    // 1.
                    headers.put("Content-Length", String.valueOf(length));
                    HttpRequest request = new HttpRequest();
                    request.url = url;
                    request.headers = headers;
                    request.body = body;
                    WorkerTask task = new WorkerTask(request);
                    UIConfigFactory env = HttpEnv$SingletonHolder.INSTANCE;
                    // Copies the interceptor list held in env.mDefaultIconFontPath, so this task
                    // runs with the shared interceptors. An empty list adds none.
                    ArrayList list = new ArrayList<>((List) env.mDefaultIconFontPath);
                    if (list.size() > 0) {
                        ((List) task.interceptors).addAll(list);
                    }
                    ((HttpRequest) task.request).method = "post";
                    httpResponse = task.runSync();
                    // The body's key=value pairs are parsed into extra before success is checked,
                    // so the failure log includes them.
                    parseResponseExtra(httpResponse);
                    // In this path deletion depends only on success, not on deleteAfterUpload.
                    if (httpResponse.succ) {
                        IoUtils2.delete(logRecord.file);
                    } else {
                        Logger.i("WPK.WA", "wa upload fail, resp is " + httpResponse.toString());
                    }
                } catch (Throwable th) {
                    // Any Throwable, such as a null upload URL or a short digest, is logged. A new
                    // empty HttpResponse is returned unless runSync had already produced one.
                    if (httpResponse == null) {
                        httpResponse = new HttpResponse();
                    }
                    Logger.e("WPK.WA", "get file size error", th);
                }
                return httpResponse;
            }
        }
    }
}
