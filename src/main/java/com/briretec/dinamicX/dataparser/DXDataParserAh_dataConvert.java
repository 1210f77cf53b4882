/*
 * Renames keys inside a JSON object or array in place, following "fieldMap:" rules of the form
 * "a.b=>c". Each rule's dotted chain is walked down through nested objects. Arrays along the way
 * are entered element by element without using up a chain segment. Deeper chains are applied
 * first. The same, now modified, input object is returned.
 */
package com.briretec.dinamicX.dataparser;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.AhDxManagerInternal;
import com.briretec.dinamicX.utils.AHDxToastUtil;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 对数据进行转换
 *
 *  * 参数1：原始数据（JSONObject/JSONArray）
 *  * 其余参数：以"fieldMap:"开头的字符串为转换规则
 *  * 例如：fieldMap:errorDesc=>errMsg;errorMsg=>msg
 *  *     表示把当前数据中keyChain为errorDesc和errorMsg的节点对应到新的节点上，errMsg和msg
 *
 */

public class DXDataParserAh_dataConvert extends DXAbsDinamicDataParser {


    public static final long DX_PARSER_AH_DATACONVERT = 7244533628196918961L;

    private static final String TAG = "DXDataParserAh_dataConvert";

    private static final String KEY_CMD_FIELD_MAP = "fieldMap:";

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length == 0) return null;
        Object originalData = args[0];
        if (originalData == null) return originalData;
        if (args.length == 1) return originalData;
        String fieldMap = "";
        // Non-string arguments are skipped; if several carry "fieldMap:", the last one wins.
        for (int i = 1; i < args.length; i++) {
            Object param = args[i];
            if (!(param instanceof String)) {
                continue;
            }
            String cmd = (String) param;
            if (cmd.startsWith(KEY_CMD_FIELD_MAP)) {
                fieldMap = cmd.substring(KEY_CMD_FIELD_MAP.length());
            }
        }
        handleConvertKeys(originalData, fieldMap);
        // Input that is neither JSONObject nor JSONArray comes back untouched.
        return originalData;
    }

    /**
     * 把当前数据中对应的节点（根据规则）转换为新的节点
     * @param originalData 原始数据
     * @param mapField 转换规则
     */
    private void handleConvertKeys(Object originalData, String mapField) {
        // An empty rule string yields null here, so no renaming happens.
        String[] rules = splitString(mapField, ";");
        if (rules == null) return;
        ArrayList<Pair<String[], String>> tempRules = new ArrayList<>();
        for (String rule : rules) {
            String[] keyAndNew = splitString(rule, "=>");
            // A rule without exactly one "=>" is skipped, with a toast only in debug mode.
            if (keyAndNew == null || keyAndNew.length != 2) {
                if (AhDxManagerInternal.getInstance().isDebug()) {
                    AHDxToastUtil.show("参数不合法");
                }
                continue;
            }
            // "a.b.c" becomes ["a","b","c"]; the dot is escaped because split takes a regex.
            String[] keyChains = splitString(keyAndNew[0], "\\.");
            String newKey = keyAndNew[1];
            tempRules.add(new Pair<>(keyChains, newKey));
        }
        // 将key为父子关系的转换规则设置适当的先后顺序，最先转换子节点，这样才能保证子节点需要转换的节点都存在
        Collections.sort(tempRules, new Comparator<Pair<String[], String>>() {
            @Override
            public int compare(Pair<String[], String> o1, Pair<String[], String> o2) {
                return o2.first.length - o1.first.length;
            }
        });
        for (Pair<String[], String> tempRule : tempRules) {
            if (originalData instanceof JSONObject) {
                convertJSONObject((JSONObject) originalData, tempRule.first, tempRule.second, 0);
            } else if (originalData instanceof JSONArray) {
                convertJSONArray((JSONArray) originalData, tempRule.first, tempRule.second, 0);
            }
        }
    }

    @Nullable
    private String[] splitString(String rule, String regEx) {
        if (TextUtils.isEmpty(rule) || TextUtils.isEmpty(regEx)) return null;
        // regEx is a regular expression, and split drops trailing empty pieces, so "a.b." gives
        // ["a","b"].
        return rule.split(regEx);
    }

    /**
     * index is not advanced here: every element, including elements of nested arrays, is matched
     * against the same chain segment.
     */
    private void convertJSONArray(JSONArray originArray, String[] keyChains,
                                  String newKey, int index) {
        if (originArray == null) return;
        for (int i = 0; i < originArray.size(); i++) {
            Object object = originArray.get(i);
            if (object instanceof JSONObject) {
                convertJSONObject((JSONObject) object, keyChains, newKey, index);
            } else if (object instanceof JSONArray) {
                convertJSONArray((JSONArray) object, keyChains, newKey, index);
            }
        }
    }

    private void convertJSONObject(JSONObject originObject, String[] keyChains,
                                   String newKey, int index) {
        if (originObject == null) return;
        // For intermediate segments, a missing or non-container child ends this branch silently.
        if (index < keyChains.length - 1) {
            Object child = originObject.get(keyChains[index]);
            if (child instanceof JSONObject) {
                convertJSONObject((JSONObject) child, keyChains, newKey, index + 1);
            } else if (child instanceof JSONArray) {
                convertJSONArray((JSONArray) child, keyChains, newKey, index + 1);
            }

        } else {
            // The key is renamed in the same object, not moved along a path, and put overwrites
            // any existing newKey. A null value is still moved because containsKey is checked.
            // e.g. {"a":{"b":1}} with "a.b=>c" becomes {"a":{"c":1}}.
            if (originObject.containsKey(keyChains[index])) {
                Object lastChild = originObject.remove(keyChains[index]);
                originObject.put(newKey, lastChild);
            }
        }
    }
}
