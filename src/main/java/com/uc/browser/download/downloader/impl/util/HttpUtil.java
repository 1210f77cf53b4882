/*
 * Static helpers for the HTTP side of downloads: checking URLs and status codes, reading headers,
 * building a Host header, parsing Content-Range and picking a file name. guessFileName works in
 * stages, taking a name from Content-Disposition through parseContentDisposition, else from the
 * URL's last path segment, else a fixed default, then adding an extension from the MIME type when
 * the name has no dot. The header-map helpers match keys case-insensitively over a plain HashMap.
 */
package com.uc.browser.download.downloader.impl.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HttpUtil {
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. Group 1 captures an optional opening quote and the
     * backreference demands the same closing one; group 2 is the name, which must end the header,
     * and only the attachment form matches.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", 2);

    /**
     * Parsed Content-Range; a number that fails to parse leaves its field at 0, while -1 marks a *
     * part.
     */
    public static class ContentRange {
        public static final long UNKNOWN_SIZE = -1;
        public long end;
        public long fileSize;
        public long start;
        public String unit;

        @Override
        public String toString() {
            return this.unit + " " + this.start + "-" + this.end + "/" + this.fileSize;
        }
    }

    /**
     * 200 is a full body and 206 a partial one for a range request; every other code, other 2xx
     * included, is rejected.
     */
    public static boolean isStatusCodeValid(int statusCode) {
        return statusCode == 200 || statusCode == 206;
    }

    public static String guessFileName(String url, String contentDisposition, String contentType) {
        String suffix;
        String filename = null;
        if (contentDisposition != null) {
            filename = parseContentDisposition(contentDisposition);
            if (filename != null) {
                // 47 is '/': only the part after the last slash is kept, so a header name that
                // contains directories yields just its last segment.
                int index = filename.lastIndexOf(47) + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }
        if (filename == null) {
            String decodeUrl = Uri.decode(url);
            if (decodeUrl != null) {
                // 63 is '?': the query string is cut off, though a '?' at index 0 is left in
                // place.
                int queryIndex = decodeUrl.indexOf(63);
                if (queryIndex > 0) {
                    decodeUrl = decodeUrl.substring(0, queryIndex);
                }
                if (!decodeUrl.endsWith("/")) {
                    int index2 = decodeUrl.lastIndexOf(47) + 1;
                    if (index2 > 0) {
                        filename = decodeUrl.substring(index2);
                    }
                }
            }
        }
        if (filename == null) {
            filename = "downloadfile";
        }
        // 46 is '.'; the first dot is used, so a.tar.gz keeps .tar.gz as its suffix.
        int dotIndex = filename.indexOf(46);
        if (dotIndex < 0) {
            String extension = null;
            if (contentType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                if (extension != null) {
                    extension = "." + extension;
                }
            }
            suffix = extension;
            if (extension == null) {
                // When MimeTypeMap gives no extension: text/html gives .html, other text/ types
                // give .txt, and any other type or a null type gives .bin.
                if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("text/")) {
                    suffix = ".bin";
                } else {
                    suffix = contentType.equalsIgnoreCase("text/html") ? ".html" : ".txt";
                }
            }
        } else {
            if (contentType != null) {
                String contentTypeGuess = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(filename.lastIndexOf(46) + 1));
                // the result of this comparison is not used; the file's own extension is kept
                if (contentTypeGuess != null && contentTypeGuess.equalsIgnoreCase(contentType)) {
                }
            }
            // The name is split at the first dot and joined again unchanged, so a name that has a
            // dot comes back as it was.
            String extensionPart = filename.substring(dotIndex);
            filename = filename.substring(0, dotIndex);
            suffix = extensionPart;
        }
        return filename + suffix;
    }

    public static String parseContentDisposition(String contentDisposition) {
        try {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                // Group 2 is the name without its surrounding quotes; no match returns null.
                return m.group(2);
            }
        } catch (IllegalStateException e) {
        }
        return null;
    }

    public static ContentRange parseContentRange(String range) {
        if (TextUtils.isEmpty(range)) {
            return null;
        }
        // Expects the unit, one space, then range/size: "bytes 0-499/1234" gives unit bytes, start
        // 0, end 499, fileSize 1234. Any other count of space-separated parts returns null.
        String[] gussToSplit = range.split(" ");
        if (gussToSplit.length != 2) {
            return null;
        }
        ContentRange contentRange = new ContentRange();
        contentRange.unit = gussToSplit[0];
        String[] sizeToSplit = gussToSplit[1].split("/");
        if (sizeToSplit.length != 2) {
            return null;
        }
        // A * size means the total is unknown (UNKNOWN_SIZE).
        if ("*".equals(sizeToSplit[1])) {
            contentRange.fileSize = -1;
        } else {
            try {
                contentRange.fileSize = Long.parseLong(sizeToSplit[1]);
            } catch (NumberFormatException e) {
            }
        }
        if ("*".equals(sizeToSplit[0])) {
            contentRange.start = -1;
            contentRange.end = -1;
        } else {
            String[] rangeToSplit = sizeToSplit[0].split("-");
            // A range that does not split into exactly two parts leaves start and end at 0.
            if (rangeToSplit.length == 2) {
                try {
                    contentRange.start = Long.parseLong(rangeToSplit[0]);
                } catch (NumberFormatException e2) {
                }
                try {
                    contentRange.end = Long.parseLong(rangeToSplit[1]);
                } catch (NumberFormatException e3) {
                }
            }
        }
        return contentRange;
    }

    public static String hostHeader(URL url, boolean includeDefaultPort) {
        String host;
        // A host containing ':' is wrapped in brackets unless it has them, as an IPv6 literal needs in a Host header.
        if (url.getHost().contains(":") && !url.getHost().startsWith("[")) {
            host = "[" + url.getHost() + "]";
        } else {
            host = url.getHost();
        }
        // An explicit port wins; otherwise the scheme default is used, or -1 for a scheme other
        // than http or https.
        int port = url.getPort() != -1 ? url.getPort() : defaultPort(url.getProtocol());
        if (!includeDefaultPort || port == -1) {
            if (port == -1 || port == defaultPort(url.getProtocol())) {
                return host;
            }
        }
        return host + ":" + port;
    }

    public static int defaultPort(String protocol) {
        if (protocol.equals("http")) {
            return 80;
        }
        if (protocol.equals("https")) {
            return 443;
        }
        return -1;
    }

    public static String replaceSpace(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.contains(" ")) {
            // Only spaces are encoded; other characters are left as they are.
            return url.replaceAll(" ", "%20");
        }
        return url;
    }

    public static String removeHeaderValue(String key, HashMap<String, String> header) {
        if (!TextUtils.isEmpty(key) && header != null && header.size() != 0) {
            // Removes and returns only the first key matched case-insensitively; returning right
            // after the remove means the iterator is not used again once the map has changed. With
            // several keys differing only in case, which one goes depends on HashMap order.
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (key.equalsIgnoreCase(entry.getKey())) {
                    String value = entry.getValue();
                    header.remove(entry.getKey());
                    return value;
                }
            }
        }
        return null;
    }

    public static long getHeaderFieldLong(HttpURLConnection c, String key, long defaultValue) {
        String kValue = c.getHeaderField(key);
        try {
            // A missing or non-numeric value makes parseLong throw, which prints the trace and
            // yields defaultValue.
            return Long.parseLong(kValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static String getHeaderValue(String key, HashMap<String, String> header) {
        if (!TextUtils.isEmpty(key) && header != null && header.size() != 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (key.equalsIgnoreCase(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public static boolean isHttpOrHttpsUrl(String url) {
        return isHttpUrl(url) || isHttpsUrl(url);
    }

    public static boolean isFtpUrl(String url) {
        if (url == null || url.length() <= 5 || !url.substring(0, 6).equalsIgnoreCase("ftp://")) {
            return false;
        }
        return true;
    }

    public static boolean isValidUrl(String url) {
        return url != null && url.length() != 0 && (isHttpOrHttpsUrl(url) || isFtpUrl(url));
    }

    public static boolean isHttpUrl(String url) {
        if (url == null || url.length() <= 6 || !url.substring(0, 7).equalsIgnoreCase("http://")) {
            return false;
        }
        return true;
    }

    public static boolean isHttpsUrl(String url) {
        if (url == null || url.length() <= 7 || !url.substring(0, 8).equalsIgnoreCase("https://")) {
            return false;
        }
        return true;
    }

    public static boolean shouldRegardAsUrlExpire(int status) {
        // Every 4xx status and the codes 608 and 610 count as expired; 5xx and all others do not.
        if (status >= 400 && status < 500) {
            return true;
        }
        if (status == 610 || status == 608) {
            return true;
        }
        return false;
    }
}
