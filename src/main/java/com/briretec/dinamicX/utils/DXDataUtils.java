/*
 * Reads values from maps, arrays and strings without throwing, and returns a caller-supplied
 * default on missing or malformed input. paramsToMap parses the "k=v;k=v" tracking strings used by
 * DXUserTrackUtil. tryGetAbTrackStr uses JsonUtils to dig the abTrack value out of the data bound
 * to a DinamicX root view.
 */
package com.briretec.dinamicX.utils;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRootView;
import com.taobao.android.dinamicx.DXRuntimeContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DXDataUtils {

    /**
     * A key that is present returns its stored value even if that value is null. The default is
     * used only for a null or empty map, an empty key or an absent key.
     */
    public static <T> T getMapValue(String key, Map<String,T> params,T defVal){
        if(params!=null && params.size()>0 && !TextUtils.isEmpty(key)){
                if(params.containsKey(key)){
                    return params.get(key);
                }
        }
        return defVal;
    }


    /**
     * A negative index passes the length check but throws on access, and the catch turns that into
     * the default. A null element also yields the default. The cast is unchecked, so an element of
     * another type fails only later, where the caller assigns it.
     */
    public static <T> T getValueFromArray(Object[] array, int index, T defVal){
        if(array!=null && index<array.length){
            Object value;
            try{
                value = array[index];
            }catch (Exception e){
                e.printStackTrace();
                return defVal;
            }
            if(value==null){
                return defVal;
            } else {
                return (T)value;
            }
        }
        return defVal;
    }

    public static String objToSimpleString(Object obj){
        if(obj==null){
            return "null";
        }
        // Builds the default Object.toString form "class@hexhash" even for classes that override
        // toString; a null argument returns the literal "null".
        return obj.getClass().getName()+"@"+Integer.toHexString(obj.hashCode());
    }

    /**
     * 参数形式（k=v;k=v...）
     */
    public static Map<String,String> paramsToMap(String strings) {
        Map<String,String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(strings))
            return map;

        String[] arr = strings.split(";");
        int index;
        String s;
        for(int i=0;i<arr.length;i++) {
            s = arr [i];
            // For example, "spm=a.b;bad;=v;k=a=b" gives {spm=a.b, k=a=b}. A piece with no '=' or
            // with '=' at index 0 (an empty key) is skipped. Only the first '=' splits, so values
            // may contain '='. A later duplicate key overwrites an earlier one.
            index = s.indexOf('=');
            if(index>0) {
                map.put(s.substring(0, index), s.substring(index + 1));
            }
        }
        return map;
    }

    public static boolean safeParseBoolean(String strBool,boolean defaultB){
        try {
            if(TextUtils.isEmpty(strBool)){
                return defaultB;
            }

            // Boolean.parseBoolean returns true only for "true" in any letter case, so text such
            // as "yes" gives false rather than defaultB.
            return Boolean.parseBoolean(strBool);
        }catch (Exception e){
            return defaultB;
        }
    }

    /**
     * The -1 fallback is 0xFFFFFFFF, opaque white, so a failure cannot be told apart from a
     * successfully parsed "#FFFFFFFF".
     */
    public static int safeParseColor(String strColor){
        try{
            return Color.parseColor(strColor);
        }catch (Exception e){
            return -1;
        }
    }

    public static int safeParseColor(String strColor, int defaultColor){
        try{
            return Color.parseColor(strColor);
        }catch (Exception e){
            return defaultColor;
        }
    }

    public static float safeParseFloat(String f, float defF){
        try {
            float parseF = Float.parseFloat(f);
            return parseF;
        }catch (Exception e){
            return defF;
        }
    }

    /**
     * A Float is returned as is. Anything else goes through its string form, so an Integer 3
     * becomes 3.0 and null becomes "null", which fails to parse and gives defF.
     */
    public static float safeParseFloat(Object f, float defF){
        try {
            if (f instanceof Float) {
                return (float)f;
            } else {
                float parseF = Float.parseFloat(String.valueOf(f));
                return parseF;
            }
        }catch (Exception e){
            return defF;
        }
    }

    public static int safeParseInt(Object f, int defaultV){
        if(f==null){
            return defaultV;
        }

        try{
            // Parsing as a double first means decimal text is accepted and truncated: "3.7" gives
            // 3 and "-2.9" gives -2. Values beyond int range clamp to Integer.MAX_VALUE or
            // MIN_VALUE through Double.intValue.
            double vd = Double.parseDouble(String.valueOf(f));
            Double vi = Double.valueOf(vd);
            return vi.intValue();
        }catch (Exception e){
            e.printStackTrace();
            return defaultV;
        }
    }


    /**
     * Unlike safeParseInt, decimal text such as "3.7" fails here and returns defaultV; null
     * becomes "null" and fails as well.
     */
    public static long safeParseLong(Object f, long defaultV){
        try{
            long vd = Long.parseLong(String.valueOf(f));
            Long vi = Long.valueOf(vd);
            return vi.longValue();
        }catch (Exception e){
            e.printStackTrace();
            return defaultV;
        }
    }


    /**
     * separator is a regex for String.split, so characters such as "|" or "." must be escaped.
     * Empty content returns null, not an empty list. The list from Arrays.asList has a fixed size.
     */
    public static @Nullable List<String> paramsToList(String content,String separator) {
        if (!TextUtils.isEmpty(content))
            return Arrays.asList(content.split(separator));
        else
            return null;
    }





    /**
     * Follows the chain runtime context → root view → bound data → "itemData" → "abTrack" and
     * returns "" at the first missing link.
     */
    public static String tryGetAbTrackStr(@Nullable DXRuntimeContext context){
        if(context==null){
            return "";
        }

        DXRootView rootView = context.getRootView();

        if(rootView==null){
            return "";
        }

        JSONObject data = rootView.getData();

        if(data==null){
            return "";
        }

        JSONObject itemData = JsonUtils.safeGetJsonObject(data, "itemData");

        if(itemData == null){
            return "";
        }

        // safeGetValue uses the "" default only when the lookup throws, so an absent abTrack comes
        // back as null; callers test the result with TextUtils.isEmpty.
        return JsonUtils.safeGetValue(itemData, "abTrack", "");

    }
}
