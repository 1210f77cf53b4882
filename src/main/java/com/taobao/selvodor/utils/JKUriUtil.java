package com.taobao.selvodor.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.taobao.selvodor.GlobalConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JKUriUtil {
    private static final String NAME_VALUE_SEPARATOR = "=";
    private static final String PARAMETER_SEPARATOR = "&";

    public static final String KEY_API = "api";

    public static final String TTID_STRING_WITH_AND = "&ttid=";
    public static final String TTID_STRING_WITH_QUERY = "?ttid=";
    public static final String TTID_STRING = "ttid=";

    public static final String TTID_PATTERN = "ttid=%s";
    public static final String QURAY = "?";


    public static String addQueryParameterToUrl(String url, String key,String value){
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        return builder.appendQueryParameter(key, value).build().toString();
    }

    public static String addQueryParametersToUrl(String url, String... params) {
        // params are read as key/value pairs. A trailing key without a value is dropped, e.g.
        // ("a","1","b") appends only a=1.
        if (TextUtils.isEmpty(url) || params == null || params.length <= 1) {
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        int paramsCount = params.length;
        for (int i = 0; i < paramsCount; i += 2) {
            int valueIndex = i + 1;
            if (valueIndex < paramsCount) {
                builder.appendQueryParameter(params[i], params[valueIndex]);
            }
        }

        return builder.build().toString();
    }

    public static String addTtid2URI(String url) {
        try {
            if(TextUtils.isEmpty(url)){
                return url;
            }
            // check to see the URI already contains ttid parameter
            if (getTtidIndex(url) > 0) {
                // ttid already exists
                return url;
            }
            String ttidParam = String.format(TTID_PATTERN, GlobalConfig.getTTID());

            // 1. normal case, add TTID to the query parameters
            int indexOfQuery = url.indexOf(QURAY);
            // Inserts ttid as the first parameter, e.g. "h?a=1" becomes "h?ttid=X&a=1".
            if (indexOfQuery > 0) {
                CharSequence url1 = url.subSequence(0, indexOfQuery + 1);
                CharSequence url2 = url.subSequence(indexOfQuery + 1, url.length());
                return url1 + ttidParam + PARAMETER_SEPARATOR + url2;
            }

            // 2. special case: the URL has no "?", but it has anchor "#"
            int indexOfAnchor = url.indexOf("#");
            // Adds the ttid query before the fragment so it stays in the query, e.g. "h#f" becomes
            // "h?ttid=X#f".
            if (indexOfAnchor > 0) {
                CharSequence url1 = url.subSequence(0, indexOfAnchor);
                CharSequence url2 = url.subSequence(indexOfAnchor, url.length());
                // add  TTID to query parameters
                return url1 + QURAY + ttidParam + url2;
            }

            // 3. other case
            return url + QURAY + ttidParam;

        } catch (Exception e) { // catch any exceptions
            return url;
        }
    }

    public static String deleteQueryParameterFromUrl(String url, String key){
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(key)){
            return url;
        }
        List<Pair<String,String>> results = getQueryParameterList(url);
        List<Pair<String,String>> deleteList = new ArrayList<Pair<String, String>>();
        for(Pair<String,String> pair : results){
            if(TextUtils.equals(key, pair.first)){
                deleteList.add(pair);
            }
        }
        if(deleteList.isEmpty()){
            return url;
        }
        // Every occurrence of the key is removed. The query is then rebuilt from the parsed list,
        // so parts that getQueryParameterList skips are lost as well.
        results.removeAll(deleteList);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.clearQuery();
        for(Pair<String,String> pair : results){
            builder.appendQueryParameter(pair.first,pair.second);
        }
        return builder.build().toString();
    }

    public static HashMap<String,String> getParametersFromUrl(String url){
        HashMap<String,String> parameters = new HashMap<String,String>();
        List<Pair<String,String>> result = getQueryParameterList(url);
        for(Pair<String,String> pair : result){
            // For duplicate keys, the last value wins.
            parameters.put(pair.first,pair.second);
        }
        return parameters;
    }

    public static String getQueryParameter(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)){
            return null;
        }
        Uri uri = Uri.parse(url);
        if(uri == null){
            return null;
        }
        try{
            // Android's getQueryParameter throws for non-hierarchical URIs such as "mailto:x".
            // Such URIs yield null here.
            return uri.getQueryParameter(key);
        }catch (Exception e){
            return null;
        }
    }

    public static List<Pair<String, String>> getQueryParameterList(String url) {
        List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        if(TextUtils.isEmpty(url)){
            return parameters;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        if (TextUtils.isEmpty(query)){
            return parameters;
        }
        for (String pair : TextUtils.split(query, PARAMETER_SEPARATOR)) {
            if(TextUtils.isEmpty(pair)){
                continue;
            }
            // A part without "=" is dropped. For "a=b=c" the value is "b=c".
            String[] pairs = pair.split(NAME_VALUE_SEPARATOR, 2);
            if(pairs.length >= 2){
                parameters.add(new Pair<String, String>(Uri.decode(pairs[0]), Uri.decode(pairs[1])));
            }
        }
        return parameters;
    }

    /**
     * get ttid parameter index in URL string
     *
     * @param url input string URL
     * @return return the ttid parameter index
     */
    private static int getTtidIndex(String url) {
        if(TextUtils.isEmpty(url)){
            return -1;
        }
        // check if URL contains the expected string like &ttid=xxx, or ?ttid=xxxx
        int posttid = -1;
        // "&ttid=" is checked before "?ttid=".
        if (url.contains(TTID_STRING_WITH_AND)) {
            posttid = url.indexOf(TTID_STRING_WITH_AND);
        } else if (url.contains(TTID_STRING_WITH_QUERY)) {
            posttid = url.indexOf(TTID_STRING_WITH_QUERY);
        } else {
            return -1;
        }

        // starting position for ttid
        // add one more character for '&' or '?' in the URL
        posttid += 1;


        return posttid;
    }

    public static String removeTtidFromUri(String url) {

        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (getTtidIndex(url) < 0) {
            // there is no ttid parameter
            return url;
        }

        // Drops the ttid parameter wherever it stands: "h?ttid=X&a=1" and "h?a=1&ttid=X" become
        // "h?a=1". A ttid without '&' after it is cut together with the '?' or '&' before it and
        // everything after it.
        int posTtid = getTtidIndex(url);
        int posQuestion = url.indexOf("?");
        if (posQuestion > 0) {
            int posAnd = url.indexOf("&", posTtid);
            if (posAnd == -1) {
                // if there is no "&" after ttid.
                // that means ttid is the last parameter
                return url.substring(0, posTtid - 1);
            }
            else if (posAnd > posQuestion) {
                // drop the ttid parameter and the '&' after it
                String s1 = url.substring(0, posTtid);
                String s2 = url.substring(posAnd + 1);
                return s1 + s2;
            }
        }
        return url;
    }

    public static String unescapeHtml(String html) {
        if (html == null) {
            return null;
        } // if
        // "&amp;" is replaced first, so "&amp;lt;" ends up as "<". The double "&nbsp;" is replaced
        // before the single one, so "&nbsp;&nbsp;&nbsp;" becomes a tab plus a space.
        return html.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&nbsp;&nbsp;", "\t")
                .replaceAll("&nbsp;", " ").replaceAll("&quot;", "\"").replaceAll("&deg;", "°").replaceAll("&mdash;", "—");
    } // unescapeHtml()

}
