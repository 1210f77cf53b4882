package com.uc.util.base.net;

import android.net.Uri;
import android.text.TextUtils;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.endecode.EndecodeUtil;
import com.uc.util.base.file.FileUtils;
import com.uc.util.base.string.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLUtil {
    private static final String LOGTAG = "webkit";

    public static final String ASSET_BASE = "file:///android_asset/";
    static final String PROXY_BASE = "file:///cookieless_proxy/";
    static final String FILE_BASE = "file://";

    private static final String LOCAL_FILE_URL_PREFIX = "file:///data/data/";
    private static final String EXT_URL_PREFIX = "ext:";

    //used to verify URL
    private static final String PATTERN_END = "(:\\d{1,5})?(/|\\?|$)";
    /**
     * Needs a scheme of two or more letters or digits, then "://", then one or more dot-separated
     * host labels of letters, digits and hyphens. PATTERN_END then allows an optional 1 to 5 digit
     * port followed by '/', '?' or the end of input.
     */
    private static final Pattern URL_WITH_PROTOCOL_PATTERN = Pattern.compile("[a-zA-Z0-9]{2,}://[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)*" + PATTERN_END);

    /**
     * Needs at least one "label." group followed by a final label of two or more characters, so
     * "a.b" fails while "example.com/x" passes; a bare "localhost" matches neither pattern.
     */
    private static final Pattern URL_WITHOUT_PROTOCOL_PATTERN = Pattern.compile("([a-zA-Z0-9\\-]+\\.)+[a-zA-Z0-9\\-]{2,}" + PATTERN_END);

    /**
     * Matches the quoted filename of an attachment Content-Disposition header.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
        Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    /**
     * protocol scheme in URL
     */
    static public final String PROTOCOL_HTTP = "http://";
    static public final String PROTOCOL_HTTPS = "https://";
    static public final String PROTOCOL_THUNDER = "thunder://";
    static public final String PROTOCOL_FLASHGET = "flashget://";
    static public final String PROTOCOL_EMULE = "ed2k://";

    public static final String DEFAULT_NAME = "index.html";

    public static boolean isFileUrl(String url) {
        return !StringUtils.isEmpty(url) &&
                 url.startsWith(FILE_BASE) &&
                !url.startsWith(ASSET_BASE) &&
                !url.startsWith(PROXY_BASE);
    }
    static public boolean isValideIP4Address(String ip)
    {
        boolean isValide = false;
        if(ip == null)
            return isValide;

        ip = ip.trim();
        if(ip.length() == 0)
            return isValide;

        try
        {
            if(ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"))
            {
                String[] ipParts = ip.split("\\.");
                if(Integer.parseInt(ipParts[0]) < 256 && Integer.parseInt(ipParts[1]) < 256 && Integer.parseInt(ipParts[2]) < 256 && Integer.parseInt(ipParts[3]) < 256)
                    isValide = true;
            }
        }
        catch(Throwable e)
        {
            ExceptionHandler.processFatalException(e);
        }
        return isValide;
    }

    public static boolean isHttpUrl(final String url){
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        if (url.length() > 6 && (url.substring(0, 7).equalsIgnoreCase(PROTOCOL_HTTP))) {
            return true;
        }

        return false;
    }

    public static boolean isHttpsUrl(final String url){
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        if (url.length() > 7 && (url.substring(0, 8).equalsIgnoreCase(PROTOCOL_HTTPS))) {
            return true;
        }
        return false;
    }


    public static boolean isNetworkUrl(final String url){
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        return isHttpUrl(url) || isHttpsUrl(url);
    }

    /**
     * A null prefix or an empty url gives false instead of reaching startsWith.
     */
    public static boolean isUrlHasPrefix(String url, String prefix) {
        return prefix != null && !StringUtils.isEmpty(url) && url.startsWith(prefix);
    }


    /**
     * 提供thunder协议的URL生成正常URL化的方法
     */
    public static String getUrlFromThunder(String thunder) {
        String realUrl = "";
        String urlPrefix = "thunder://";

        if (thunder == null) {
            return "";
        }
        if (thunder.trim().length() == 0) {
            return "";
        }

        try {
            if (thunder.regionMatches(true, 0, urlPrefix, 0, urlPrefix.length())) {
                thunder = thunder.substring(urlPrefix.length());
            } else {
                // 如果不是thunder过来的话，该函数只做判断使用。
                return "";
            }

            // The payload after the prefix must be longer than four characters before decoding is
            // tried.
            if (thunder.length() <= 4) {
                return "";
            }

            byte[] bTemp = null;
            bTemp = EndecodeUtil.base64Decode(thunder);
            // The bytes are turned into text with whichever charset judgeEncoding picks, then the
            // text must end in "ZZ"; the first two and last two characters are removed to leave
            // the address. Any exception, including a too-short decoded string, yields "".
            String strEn = judgeEncoding(bTemp);
            String strTemp = new String(bTemp, strEn);
            String strCheck = strTemp.substring(strTemp.length() - 2);
            if (!strCheck.equals("ZZ")) {
                return "";
            }

            realUrl = new String(strTemp.substring(2, strTemp.length() - 2));
        } catch (Exception e) {
            return "";
        }
        return realUrl;
    }

    /**
     * Tries GBK, UTF-8 and BIG5 in that order and returns the first charset whose
     * decode-then-encode round trip gives back exactly the same bytes. Plain ASCII bytes survive
     * the GBK round trip, so they are reported as GBK. GB2312 is returned for null or empty input,
     * when no candidate round-trips, or after any exception, which also stops the loop.
     */
    private static String judgeEncoding(byte[] array) {
        String strEn = "GB2312";
        if (array == null || array.length <= 0) {
            return strEn;
        }

        String strEns[] = new String[] { "GBK", "UTF-8", "BIG5" };
        for (int i = 0; i < strEns.length; i++) {
            try {
                String strTemp = new String(array, strEns[i]);
                byte[] bTemp = strTemp.getBytes(strEns[i]);
                if (bTemp.length == array.length && Arrays.equals(bTemp, array)) {
                    return strEns[i];
                }
            } catch (Exception e) {
                ExceptionHandler.processFatalException(e);
                break;
            }
        }
        return strEn;
    }

    /**
     * 提供flashget协议的URL生成正常URL化的方法
     */
    public static String getUrlFromFlashGet(String flashGet) {
        String realUrl = "";
        String urlPrefix = "flashget://";
        if (flashGet == null) {
            return "";
        }
        if (flashGet.trim().length() == 0) {
            return "";
        }

        try {
            // As in getUrlFromThunder, the prefix match ignores case and non-matching input
            // returns "". Here the payload must be longer than twenty characters.
            if (flashGet.regionMatches(true, 0, urlPrefix, 0, urlPrefix.length())) {
                flashGet = flashGet.substring(urlPrefix.length());
            } else {
                // 如果不是FlashGet过来的话，该函数只做判断使用。
                return "";
            }

            if (flashGet.length() <= 20) {
                return "";
            }

            byte[] bTemp = null;
            bTemp = EndecodeUtil.base64Decode(flashGet);
            String strEn = judgeEncoding(bTemp);
            String strTemp = new String(bTemp, strEn);
            // The decoded text must contain "[FLASHGET]" at a position above zero. The address is
            // taken from character 10 up to the last such marker, and if the marker sits before
            // index 10 the substring throws and "" is returned.
            int iPos = strTemp.lastIndexOf("[FLASHGET]");
            if (iPos <= 0) {
                return "";
            }

            realUrl = new String(strTemp.substring(10, iPos));
        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
            return "";
        }
        return realUrl;
    }

    /**
     * 迅雷URl化的判断以及来源类型判断标示
     */
    public static boolean isBtTorrent(String uri, String mimeType) {
        String extension = null;
        // Only the exact mime string "torrent" matches. Otherwise the URI's extension, as returned
        // by FileUtils.getExtension, must equal "torrent".
        if (StringUtils.isNotEmpty(mimeType)) {
            if (mimeType.equals("torrent")) {
                return true;
            }
        }
        if (StringUtils.isNotEmpty(uri)) {
            extension = FileUtils.getExtension(uri);
            if (StringUtils.equals(extension, "torrent")) {
                return true;
            }
        }
        return false;
    }

    public static int getXunleiSourceType(String uri, String mimeType) {

        if (StringUtils.isNotEmpty(uri)) {
            if (isBtTorrent(uri, mimeType)) {
                return 1;
            }
            if (uri.startsWith("thunder://")) {
                return 2;
            }
            else if (uri.startsWith("flashget://")) {
                return 3;
            }
            else if (uri.startsWith("ftp://")) {
                return 4;
            }
            else if (uri.startsWith("ed2k://")) {
                return 5;
            }
            else if (uri.startsWith("magnet:?")) {
                return 6;
            }
        }
        return 0;
    }

    /**
     * Accepts the same five prefixes as codes 2 to 6 of getXunleiSourceType; a torrent file alone
     * does not qualify.
     */
    public static boolean isXunleiSupportProtocol(String url) {
        return StringUtils.isNotEmpty(url)
                && (url.startsWith("thunder://")
                    || url.startsWith("flashget://")
                    || url.startsWith("ftp://")
                    || url.startsWith("ed2k://")
                    || url.startsWith("magnet:?")
                    );
    }

    /**
     * A host counts as a wap site if one of its labels starts with a mobile prefix.
     */
    public static boolean isWapSite(String host) {
        if (host == null || host.length() == 0) {
            return false;
        }
        String lowerHost = host.toLowerCase();
        String[] prefixes = new String[] { "wap.", "3g", "m.", "mobi." };
        for (String prefix : prefixes) {
            // Only the first occurrence of each prefix is examined. It counts when it opens the
            // host or follows a dot, so "news.m.example.com" matches on "m.". The "3g" entry
            // carries no trailing dot, so any label starting with "3g" matches.
            int index = lowerHost.indexOf(prefix);
            if (index == 0) {
                return true;
            }
            if (index > 0 && ".".equals(lowerHost.substring(index - 1, index))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Thunder and flashget links are replaced by their decoded address, or by "" when decoding
     * fails. All other input, ed2k included, is returned unchanged. Unlike the decoders
     * themselves, these prefix tests are case-sensitive.
     */
    public static String checkUrlFromSpecialProtocol(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith(PROTOCOL_THUNDER)) {
            url = getUrlFromThunder(url);
        }
        else if (url.startsWith(PROTOCOL_FLASHGET)) {
            url = getUrlFromFlashGet(url);
        }
        else if (url.startsWith(PROTOCOL_EMULE)) {
            // ed2k urls are returned as they are
        }
        return url;
    }

    public static boolean isBasicallyValidURI(CharSequence sequence) {
        if (sequence == null) {
            return false;
        }

        // check if match pattern with protocol
        Matcher matcher = URL_WITH_PROTOCOL_PATTERN.matcher(sequence);
        // find() plus start() == 0 anchors the match at the beginning but not at the end, so
        // trailing path or query text is allowed once PATTERN_END is satisfied.
        if (matcher.find() && matcher.start() == 0) {
            return true;
        }

        // check if match pattern without protocol
        matcher = URL_WITHOUT_PROTOCOL_PATTERN.matcher(sequence);
        if (matcher.find() && matcher.start() == 0) {
            return true;
        }

        return false;
    }


    public static String composeSearchUrl(String query, String template,
            String queryPlaceHolder) {
        // Only the first occurrence of the placeholder is replaced. A template without it gives
        // null.
        int placeholderIndex = template.indexOf(queryPlaceHolder);
        if (placeholderIndex < 0) return null;

        // set query as the param value for key
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(template.substring(0, placeholderIndex));
        try {
            // URLEncoder form-encodes the query, so a space becomes '+': query "a b" with template
            // "/s?q=%s" and placeholder "%s" gives "/s?q=a+b".
            urlBuilder.append(URLEncoder.encode(query, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        urlBuilder.append(template.substring(placeholderIndex + queryPlaceHolder.length()));

        return urlBuilder.toString();
    }

    /**
     * Returns the domain of given url.
     */
    public static String getHostFromUrl(String url) {
        String host = "";
        if (url == null || url.length() == 0) {
            return host;
        }

        int protocolSeparator = url.indexOf("://");
        if (protocolSeparator < 0) {
            // For non-standard URL, try using http as the protocol
            url = "http://" + url;
        }
        try {
            URL urlObj = new URL(url);
            host = urlObj.getHost();
        } catch (Throwable e) {
            // just ignore
        }
        return host;
    }

    public static boolean hasParam(String url, String param)
    {
        if(StringUtils.isNotEmpty(url))
        {
            // With no '?' the index is -1, so the whole string is scanned as the query. A key
            // written without '=' still counts, and keys are compared ignoring case.
            url = url.substring(url.indexOf('?') + 1);
            String[] paramPairs = url.split("&");
            for(String paramPair : paramPairs)
            {
                String[] item = paramPair.split("=");
                if(item.length > 0 && param.equalsIgnoreCase(item[0]))
                    return true;
            }
        }
        return false;
    }

    public static String getParamFromUrl(String url, String key) {
        if (url == null) {
            return null;
        }
        url = url.substring(url.indexOf('?') + 1);
        String[] paramPairs = url.split("&");
        for (String paramPair : paramPairs) {
            // A pair must split into exactly two parts: "k=" splits to just "k" (trailing empty
            // strings are dropped) and "k=a=b" into three parts, so both give null. The value
            // keeps any fragment, for example "?k=1#top" yields "1#top".
            String[] item = paramPair.split("=");
            if (item.length == 2 && key.equalsIgnoreCase(item[0])) {
                return item[1];
            }
        }
        return null;
    }

    public static String addParamsToUrl(String url, String key, String value) {
        String tail = null;
        String ret = null;

        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(key)) {
            return url;
        }

        ret = url;

        // A '#' at index 0 is not treated as a fragment, so "#f" becomes "#f?k=v". Otherwise the
        // fragment is cut off here and put back after the new pair: "p#f" becomes "p?k=v#f". Key
        // and value are inserted without encoding, and a null value becomes empty.
        int bm = url.indexOf("#");
        if (bm > 0) {
            ret = url.substring(0, bm);
            tail = url.substring(bm);
        }

        // append query params
        if (ret.indexOf("?") < 0) {
            ret += "?" + key + "=" + (value != null ? value : "");
        } else {
            ret += "&" + key + "=" + (value != null ? value : "");
        }

        // restore anchor
        if (bm > 0) {
            ret += tail;
        }

        return ret;
    }

    /**
     * Appends the pair to the fragment instead of the query: "p" becomes "p#k=v" and "p#a=1"
     * becomes "p#a=1&k=v". An empty url or key leaves the url unchanged.
     */
    public static String addHashParamsToUrl(String url, String key, String value)
    {
        String ret = url;

        if(!StringUtils.isEmpty(url) && !StringUtils.isEmpty(key))
        {
            if (url.indexOf("#") < 0)
                ret += "#" + key + "=" + (value != null ? value : "");
            else
                ret += "&" + key + "=" + (value != null ? value : "");
        }
        return ret;
    }

    public static String removeParamFromUrl(String url, String key) {
        String ret = url;

        if (url != null) {
            // Nothing is removed when getParamFromUrl finds no two-part pair for the key. The
            // value is stripped of its anchor because getParamFromUrl returns it with any fragment
            // attached.
            String value = getParamFromUrl(url, key);
            if (value != null) {
                // Both key and value are quoted so regex metacharacters in them match literally.
                // Only the key is wrapped in a case-insensitive group.
                String tmp = "(?i:" + Pattern.quote(key) + ")=" + Pattern.quote(stripAnchor(value));

                ret = ret.replaceAll("&" + tmp, "");
                // The '?' is kept so the following params stay in the query: "p?k=1&y=2" gives
                // "p?&y=2". Every occurrence is replaced, with the key matched in any case.
                ret = ret.replaceAll("\\?" + tmp, "?");
            }
        }
        return ret;
    }

    /**
     * The old pair is removed and a new one appended at the end of the query, so "p?k=1&y=2" with
     * value "3" becomes "p?&y=2&k=3". Urls without the key are returned as they are.
     */
    public static String replaceParamFromUrl(String url, String key, String value) {
        String ret = url;
        if (hasParam(url, key)) {
            ret = removeParamFromUrl(url, key);
            ret = addParamsToUrl(ret, key, value);
        }
        return ret;
    }

    /**
     * Percent-decodes bytes: "a%20b" becomes the bytes 'a', 0x20, 'b'. A '%' must have two bytes
     * after it, else IllegalArgumentException; parseHex throws the same for non-hex digits. '+' is
     * copied as is. The output cannot be longer than the input, so it is built in an input-sized
     * array and then trimmed to resultIndex bytes.
     */
    public static byte[] decode(byte[] bytes) throws IllegalArgumentException {
        if (bytes.length == 0) {
            return new byte[0];
        }
        byte[] result = new byte[bytes.length];
        int resultIndex = 0;

        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b == '%') {
                if (bytes.length - i > 2) {
                    b = (byte) (parseHex(bytes[i + 1]) * 16
                              + parseHex(bytes[i + 2]));
                    i += 2;
                } else {
                    throw new IllegalArgumentException("Invalid format");
                }
            }
            result[resultIndex++] = b;
        }

        // resize array
        byte[] resultCopy = new byte[resultIndex];
        System.arraycopy(result, 0, resultCopy, 0, resultIndex);
        return resultCopy;
    }

    public static String decodeUrl(String url) {
        String decoded = "";
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        try {
            // Both getBytes() and the String constructor use the platform default charset. Any
            // decoding error is passed to processSilentException and "" is returned.
            decoded = new String(decode(url.getBytes()));
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
        }
        return decoded;
    }

    /**
     * Maps an ASCII hex digit in either case to 0 to 15, for example 'c' to 12.
     */
    private static int parseHex(byte b) {
        if (b >= '0' && b <= '9') return (b - '0');
        if (b >= 'A' && b <= 'F') return (b - 'A' + 10);
        if (b >= 'a' && b <= 'f') return (b - 'a' + 10);

        throw new IllegalArgumentException("Invalid hex char '" + b + "'");
    }

    /**
     * Returns the quoted filename of an attachment header, or null. An unquoted filename does not
     * match the pattern.
     */
    private static String parseContentDisposition(String contentDisposition) {
        try {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                return m.group(1);
            }
        } catch (IllegalStateException ex) {
            // no filename found
        }
        return null;
    }

    public static String getCorrectUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Runs of dots are collapsed before trimming, so " a..com " becomes "a.com". Null or empty
        // input gives "".
        url = cleanRepeatDot(url);

        return url.trim();
    }

    /**
     * Cuts at the first '#', dropping it and everything after it.
     */
    public static String stripAnchor(String url) {
        int anchorIndex = url.indexOf('#');
        if (anchorIndex != -1) {
            return url.substring(0, anchorIndex);
        }
        return url;
    }

    /**
     * Collapses each run of consecutive dots into one. For "a..b...c" the extra dots are deleted
     * one at a time, giving "a.b.c", and a trailing "a.." becomes "a.". The loop stops once the
     * next dot is the last character, because that dot has no neighbour to compare with.
     */
    public static String cleanRepeatDot(String url) {

        StringBuilder keywordBuilder = new StringBuilder(url);
        char end = '.';
        // delete the continuous end points
        int idx = keywordBuilder.indexOf(String.valueOf(end));

        int lastIndex = keywordBuilder.length() - 1;

        // lastIndex is recomputed after every pass because each deletion shortens the builder by
        // one.
        while (idx >= 0 && idx < lastIndex) {

            if (idx < 0) {
                idx++;
            } else if (keywordBuilder.charAt(idx) != end) {
                idx++;
            } else if (keywordBuilder.charAt(idx) == keywordBuilder.charAt(idx + 1)) {
                keywordBuilder.deleteCharAt(idx);
            } else {
                idx++;
            }

            idx = keywordBuilder.indexOf(String.valueOf(end), idx);
            lastIndex = keywordBuilder.length() - 1;
        }

        return keywordBuilder.toString();
    }

    /**
     * Returns the text before the first '?', the whole url when it has none, and null for empty
     * input or a url that is only a query.
     */
    private static String cutOffParams(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return url;
        }
        if (index == 0) {
            // the url consists of params only
            return null;
        }

        url = url.substring(0, index);
        return url;
    }

    public static String getFragmentFromUrl(String url){
        if (url == null || url.length() == 0) {
            return "";
        }
        int index = url.indexOf('#');
        if (index > 0) {//if has no #, or is startwith #,just return empty fragment
            return url.substring(index+1, url.length());
        }
        return "";
    }

    /**
     * Returns the text before the first "://", or "" when it is missing or at index 0.
     */
    public static String getSchemaFromUrl(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        int index = url.indexOf("://");
        if (index > 0) {
            return url.substring(0, index);
        }
        return "";
    }

    public static String getFileNameFromUrl(String url) {
        url = cutOffParams(url);
        String name = URLUtil.getFileNameFromUrl(url, true);
        if (DEFAULT_NAME.equals(name)) {
            name = URLUtil.getFileNameFromUrl(url, false);
        }
        return name;
    }

    public static String getFileNameFromUrl(String url, boolean needDecode) {
        if (url == null) {
            return DEFAULT_NAME;
        }
        String trimmedUrl = url.trim();
        if (needDecode) {
            try {
                // URLDecoder also turns '+' into a space. On failure the error is reported and the
                // undecoded text is used.
                trimmedUrl = URLDecoder.decode(trimmedUrl);
            } catch (Exception e) {
                ExceptionHandler.processFatalException(e);
            }
        }
        int length = trimmedUrl.length();
        if (length > 0) {
            int lastSlash = trimmedUrl.lastIndexOf('/');
            if (lastSlash != -1 && lastSlash < --length) {
                int previousSlash = trimmedUrl.lastIndexOf('/', lastSlash - 1);
                if (previousSlash != -1 && lastSlash - previousSlash > 0) {
                    String name = new String(trimmedUrl.substring(lastSlash + 1));
                    int queryIndex = name.indexOf('?');
                    if (queryIndex == -1) {
                        return name;
                    }
                    // A name starting with '?' trims to nothing and falls through to the default
                    // name.
                    if (queryIndex < length) {
                        String nameWithoutQuery = new String(name.substring(0, queryIndex).trim());
                        if (nameWithoutQuery.length() > 0) {
                            return nameWithoutQuery;
                        }
                    }
                }
            }
        }
        return DEFAULT_NAME;
    }

    public static String getRootHostFromUrl(String url){
        String host = getHostFromUrl(url);
        if(StringUtils.isNotEmpty(host)){
            String[] paramPairs = host.split("\\.");
            if(paramPairs != null && paramPairs.length >= 2){
                host = StringUtils.merge(paramPairs[paramPairs.length-2], ".",
                                         paramPairs[paramPairs.length-1]);
            }
        }
        return host;
    }

    /**
     * Keeps at most the last three labels of the url's host.
     */
    public static String getSecondLevelDomain(String url) {
        // Returns the original url, not a host, when the url is empty, has no parsable host or
        // splits into no labels. An ext: url is first unwrapped by getValidUrl.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = Uri.parse(getValidUrl(url)).getHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        String[] labels = TextUtils.split(host, "\\.");
        if (labels == null || labels.length == 0) {
            return url;
        }
        int count = labels.length;
        // Hosts with three labels or fewer are returned whole. Longer ones are rebuilt from the
        // right, so "a.b.example.com" gives "b.example.com".
        if (count > 3) {
            host = null;
            for (int i = 0; i < 3; i++) {
                String label = labels[count - i - 1];
                if (host != null) {
                    host = label + "." + host;
                } else {
                    host = label;
                }
            }
        }
        return host;
    }

    /**
     * Only http and https are handled, and a url without "://" is treated as http. The default is
     * 443 or 80, any other scheme gives -1, and so does an empty url.
     */
    public static int getPortFromUrl(String url){
        String protocool = "http";
        int port = -1;

        if (url == null || url.length() == 0) {
            return port;
        }

        int index = 0;
        index = url.indexOf("://");
        if(index > 0){
            protocool = url.substring(0, index);
            index += 3;
        } else {
            index = 0;
        }
        if ("https".equalsIgnoreCase(protocool)) {
            port = 443;
        } else if ("http".equalsIgnoreCase(protocool)) {
            port = 80;
        } else {
            return -1;
        }

        int hostEnd = index;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        index = url.indexOf(":", index);
        if(index > 0 && index < hostEnd){
            int slash = hostEnd < url.length() ? hostEnd : -1;
            if(slash < 0){
                port = StringUtils.parseInt(url.substring(index + 1), port);
            }else{
                port = StringUtils.parseInt(url.substring(index + 1, slash), port);
            }
        }
        return port;
    }

    /**
     * Use this method to decide whether a url's history entry should be added or not.
     **/
    public static boolean isUrlHistoryAvailable(String url) {
        // Empty urls, ext: urls, file URLs under the app data directory and asset URLs are
        // excluded from history.
        return !(TextUtils.isEmpty(url) || isExtURI(url) || isLocalFileURI(url) || url
                .startsWith(URLUtil.ASSET_BASE));
    }

    /**
     * Checks whether the url starts with the ext: prefix.
     */
    public static boolean isExtURI(String url) {
        return url != null && url.startsWith(EXT_URL_PREFIX);
    }
    public static boolean isLocalFileURI(String url) {
        return url != null && url.startsWith(LOCAL_FILE_URL_PREFIX);
    }

    public static String getValidUrl(String url) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith(EXT_URL_PREFIX)) {
            return url;
        }
        String realUrl = null;
        int posHttp = url.indexOf(PROTOCOL_HTTP);
        int urlLength = url.length();
        if (posHttp > -1 && posHttp < urlLength) {
            realUrl = url.substring(posHttp);
            return realUrl;
        }
        int posHttps = url.indexOf(PROTOCOL_HTTPS);
        if (posHttps > -1 && posHttps < urlLength) {
            realUrl = url.substring(posHttps);
            return realUrl;
        }
        int posFile = url.indexOf(FILE_BASE);
        if (posFile > -1 && posFile < urlLength) {
            realUrl = url.substring(posFile);
            return realUrl;
        }
        int posFtp = url.indexOf("ftp://");
        if (posFtp > -1 && posFtp < urlLength) {
            realUrl = url.substring(posFtp);
            return realUrl;
        }
        int posMail = url.indexOf("mailto://");
        if (posMail > -1 && posMail < urlLength) {
            realUrl = url.substring(posMail);
            return realUrl;
        }
        int posWww = url.indexOf("www.");
        if (posWww > -1 && posWww < urlLength) {
            realUrl = url.substring(posWww);
            return realUrl;
        }
        realUrl = url;
        // Remove the schema prefix of urls which begin with other schema except ext:
        int idx = url.lastIndexOf(":");
        // When no known marker is present, the text after the last colon is kept, so "ext:a:b"
        // gives "b".
        if (idx > -1 && idx < urlLength) {
            realUrl = url.substring(idx + 1);
        }
        return realUrl;
    }
}
