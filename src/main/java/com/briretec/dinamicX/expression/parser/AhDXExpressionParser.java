/*
 * Follows a path through nested fastjson objects and arrays. parser splits the chain on spaces,
 * dots and square brackets, and feeds each token to getValue. getValue reads the token as a key in
 * a JSONObject or as a numeric index in a JSONArray. Each result becomes the container for the
 * next token, so a missing key, a bad index or a scalar in mid-path gives null all the way to the
 * end.
 */
package com.briretec.dinamicX.expression.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.log.DXLog;

import java.util.StringTokenizer;

public class AhDXExpressionParser {

    /**
     *  解析器分割字符字符串
     *  DELIMITER = 分割
     */
    private static final String DELIMITER = " .[]";

    /*
     * obj中根据key获取值
     * */
    private static Object getValue(Object jsonObject, String key) {
        if (jsonObject == null || key == null) return null;

        if (jsonObject instanceof JSONObject) {
            return ((JSONObject) jsonObject).get(key);
        }

        /*
         * 下标非数字或越界时返回 null
         * */
        if (jsonObject instanceof JSONArray) {
            JSONArray arrayObject = (JSONArray) jsonObject;
            try {
                Object o = arrayObject.get(Integer.parseInt(key));
                return o;
            } catch (Exception e) {
                DXLog.print("DXExpressionParser list index is not number");
            }
        }

        return null;
    }

    /**
     * eventChain 为使用 DELIMITER 切割的参数
     *
     * @return 表达式的值
     */
    public static Object parser(Object root, String eventChain) {

        if (root == null) return null;
        if (TextUtils.isEmpty(eventChain)) return null;

        // Delimiters are dropped and empty tokens skipped, so for root {"a":[{"b":1}]} the chain
        // "a[0].b" gives tokens a, 0, b and yields 1.
        StringTokenizer tokenizer = new StringTokenizer(eventChain, DELIMITER, false);

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            root = getValue(root, token);
        }

        return root;
    }
}
