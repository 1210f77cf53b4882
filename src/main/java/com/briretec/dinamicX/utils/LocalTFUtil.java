/*
 * Resolves a font name to a Typeface. It first checks a static cache preloaded with five system
 * typefaces, then asks a replaceable IDXFontProvider, whose default loads files from the app's
 * assets under "fonts/". A font the provider finds is cached under the requested name, so later
 * calls for that name skip the provider. A lookup that fails is not cached and is retried on every
 * call.
 */
package com.briretec.dinamicX.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.briretec.dinamicX.api.IDXFontProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * local typeface loader
 */
public class LocalTFUtil {

    private static Map<String, Typeface> cache = new HashMap<String, Typeface>();
    static {
        cache.put("normal",Typeface.DEFAULT);
        cache.put("sans",Typeface.SANS_SERIF);
        cache.put("serif",Typeface.SERIF);
        cache.put("monospace",Typeface.MONOSPACE);
        cache.put("bold",Typeface.DEFAULT_BOLD);
    }


    /**
     * @param name a cached name ("normal", "sans", "serif", "monospace", "bold") or a font name resolved by the font provider
     */
    public static Typeface getFontTypefaceByName(Context context,String name){
        // Empty names return null before the cache is checked; a cached name needs no context.
        if(TextUtils.isEmpty(name)){
            return null;
        }

        if(cache.containsKey(name)){
            return cache.get(name);
        }


        if(context==null){
            return null;
        }
        Typeface font = null;
        try{
            font = fontProvider.getFont(context,name);

            // If the full name fails and contains a dot, the name is retried without its last
            // extension. With the default provider, "Din.ttf" tries "fonts/Din.ttf" and
            // "fonts/Din.ttf.otf", then "fonts/Din" and "fonts/Din.otf".
            if(font==null && name.lastIndexOf(".")!=-1){
                font = fontProvider.getFont(context,name.substring(0,name.lastIndexOf(".")));
            }
            if(font!=null){
                // Stored under the requested name, so "Din.ttf" maps to the font even when only
                // "Din" resolved.
                cache.put(name,font);
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return font;
    }

    public static void setFontProvider(IDXFontProvider idxFontProvider) {
        if(idxFontProvider==null){
            return;
        }
        // Fonts already cached from the previous provider are still returned from the cache.
        LocalTFUtil.fontProvider = idxFontProvider;
    }


    private  static IDXFontProvider fontProvider = new DefaultFountProvider();

    public static class DefaultFountProvider implements IDXFontProvider{

        @Override
        public Typeface getFont(Context context, String name) {
            if(context==null){
                return null;
            }
            Typeface font = null;
                    try{
                        AssetManager am = context.getAssets();
                        font = null;
                        try{
                            // The exception from the first attempt is swallowed so that the ".otf"
                            // form is tried next. An exception from that second attempt reaches
                            // the outer catch and returns null.
                            font = Typeface.createFromAsset(am,"fonts/" + name);
                        }catch (Exception e){

                        }

                        if(font==null){
                            font = Typeface.createFromAsset(am,"fonts/" + name + ".otf");
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        return null;
                    }
            return font;
        }
    }
}
