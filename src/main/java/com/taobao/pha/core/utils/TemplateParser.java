/*
 * Expands ${...} placeholders in strings, and recursively in JSON objects and arrays, by looking
 * up each placeholder in a DataSourceProvider. Objects and arrays are rebuilt as new containers
 * rather than edited in place. Keys and scalar values are both expanded, so numbers and booleans
 * come out as strings. Null values are dropped, as are entries whose key expands to empty text.
 * Values of unsupported types are logged and skipped.
 */
package com.taobao.pha.core.utils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateParser {
    private static final String TAG = "TemplateParser";

    /**
     * Matches "${env}" as well as "${env.name}", because the dot and the word after it are
     * optional. A source outside the five listed, such as "${other.x}", is left as written.
     */
    private static final Pattern PATTERN = Pattern.compile("\\$\\{(queryParams|url|cookie|env|storage)\\.?(\\w+)?\\}");

    /**
     * Numbers and booleans are accepted so that they can be templated as text; for example,
     * Integer 5 is returned as the string "5".
     */
    private static boolean isPrimitiveTypeOrString(Object param) {
        return param instanceof Byte ||
                param instanceof Character ||
                param instanceof Boolean ||
                param instanceof Short ||
                param instanceof Integer ||
                param instanceof Float ||
                param instanceof Double ||
                param instanceof Long ||
                param instanceof BigDecimal ||
                param instanceof BigInteger ||
                param instanceof String
                ;
    }

    public static JSONArray parseJsonArrayTemplate(@NonNull JSONArray jsonArray, @NonNull DataSourceProvider dataSourceProvider) {
        JSONArray resultArray = new JSONArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            Object value = jsonArray.get(i);
            // Null elements are skipped, so the result can be shorter than the input and later
            // indexes shift down.
            if (value == null) {
                continue;
            }
            if (isPrimitiveTypeOrString(value)) {
                resultArray.add(parseStringTemplate(value.toString(), dataSourceProvider));
            } else if (value instanceof JSONObject) {
                resultArray.add(parseJsonObjectTemplate((JSONObject) value, dataSourceProvider));

            } else if (value instanceof JSONArray) {
                resultArray.add(parseJsonArrayTemplate((JSONArray) value, dataSourceProvider));
            } else {
                LogUtils.loge(TAG, "unsupported type");
            }
        }
        return resultArray;
    }

    @NonNull
    public static JSONObject parseJsonObjectTemplate(@NonNull JSONObject jsonObject, @NonNull DataSourceProvider dataSourceProvider) {
        JSONObject resultObject = new JSONObject();
        // iterate key and value
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            if(key == null){
                continue;
            }
            // The key is expanded before the empty check below, so a key that resolves to nothing
            // drops its entry. Two keys that expand to the same text collapse into one, and the
            // later value wins.
            key = parseStringTemplate(key, dataSourceProvider);

            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (key.equals("")) {
                // if key is empty, just ignore it.
                continue;
            }

            if (isPrimitiveTypeOrString(value)) {
                resultObject.put(key,  parseStringTemplate(value.toString(), dataSourceProvider));
            } else if (value instanceof JSONObject) {
                resultObject.put(key, parseJsonObjectTemplate((JSONObject) value, dataSourceProvider));
            } else if (value instanceof JSONArray) {
                resultObject.put(key, parseJsonArrayTemplate((JSONArray) value, dataSourceProvider));
            } else {
                LogUtils.loge(TAG, "unsupported type");
            }
        }
        return resultObject;
    }

    public static String parseStringTemplate(@NonNull String value, @NonNull DataSourceProvider dataSourceProvider) {
        Matcher matcher = PATTERN.matcher(value);
        StringBuffer sb = new StringBuffer();
        String group;
        String result;
        while (matcher.find()) {
            group = matcher.group();
            // The provider receives the whole match, including "${" and "}". For example,
            // "id=${queryParams.id}" becomes "id=42" when the lookup gives "42", and "id=" when it
            // gives null.
            result = dataSourceProvider.get(group);
            if (result == null) {
                result = "";
            }
            // insert the value literally, so '$' and '\' in it are not treated as group references
            matcher.appendReplacement(sb, Matcher.quoteReplacement(result));
        }
        // Copies the text after the last match; a string with no placeholders comes back
        // unchanged.
        matcher.appendTail(sb);

        return sb.toString();
    }


}
