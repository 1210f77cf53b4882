/*
 * Slices an array by a start index (inclusive) and an end index (exclusive), both parsed from the
 * second and third arguments. It works on fastjson JSONArrays and object arrays. For example,
 * [a,b,c,d] with 1 and 3 gives [b,c].
 */
package com.briretec.dinamicX.dataparser;

import com.alibaba.fastjson.JSONArray;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

import java.util.Arrays;

/**
 * 数据计算，给出数组的截取。
 */
public class DXDataParserAh_subArray extends DXAbsDinamicDataParser {
    public static final long DX_PARSER_AH_SUBARRAY = -558743696987901060L;

    /**
     * 判断obj是否数组类型
     */
    public static boolean isArray(Object obj) {
        // True for any Java array, including primitive arrays.
        if (obj == null) {
            return false;
        }
        return obj.getClass().isArray();
    }


    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        if (args == null || args.length < 3) {
            return null;
        }

        try {

            Object object = args[0];
            // An argument that cannot be parsed becomes -1, and a negative index returns the input
            // unchanged.
            int beginIndex = DXDataUtils.safeParseInt(args[1], -1);
            int endIndex = DXDataUtils.safeParseInt(args[2], -1);

            if (beginIndex < 0 || endIndex < 0) {
                return object;
            }

            if (object instanceof JSONArray) {
                // subList throws when end exceeds the size or start exceeds end; the catch then
                // gives null. The slice is copied into a new JSONArray.
                return new JSONArray(((JSONArray) object).subList(beginIndex, endIndex));
            }

            if (isArray(object)) {
                // copyOfRange pads with null when end passes the length. A primitive array fails
                // the Object[] cast and ends in null, as does any other input type.
                return Arrays.copyOfRange((Object[]) object, beginIndex, endIndex);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
