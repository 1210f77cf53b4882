package com.briretec.scan.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.TextureView;

import androidx.annotation.RequiresApi;

/**
 * 等待初始化的空闲时间的类
 */
public class WaitInitStatueTool {

    /**
     * 模糊图片
     *
     * @param atrs            所在Context的执行者
     * @param bitmap          原图
     * @param blurRadius      模糊度（推荐值1~25）
     * @return 模糊之后的图片
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Bitmap blurBitmap(Context atrs, Bitmap bitmap, float blurRadius) {
        // TextureView.getBitmap() returns null before the surface texture is available, so a
        // preview that has not started yields null here.
        if (atrs == null || bitmap == null) {
            return null;
        }

        Bitmap outBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap blurredBitmap = Bitmap.createBitmap(outBitmap);

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(atrs);

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurInstrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, outBitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, blurredBitmap);

        //Set the radius of the blur: 0 < radius <= 25
        blurInstrinsic.setRadius(blurRadius);

        //Perform the Renderscript
        blurInstrinsic.setInput(allIn);
        // U8_4 matches the ARGB_8888 bitmaps produced by TextureView.getBitmap().
        blurInstrinsic.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the blurredBitmap
        allOut.copyTo(blurredBitmap);

        allIn.destroy();
        allOut.destroy();
        blurInstrinsic.destroy();
        rs.destroy();

        return blurredBitmap;
    }

    /**
     * 截取控件并模糊
     *
     * @param previewTextureView 预览控件
     * @return 模糊之后的图片
     */
    public static Bitmap captureThumbView(TextureView previewTextureView) {
        if (previewTextureView != null) {
            // A fixed radius of 20 stays inside the allowed range. The result has the same size as
            // the preview frame.
            return blurBitmap(previewTextureView.getContext(), previewTextureView.getBitmap(), 20);
        }
        return null;
    }
}
