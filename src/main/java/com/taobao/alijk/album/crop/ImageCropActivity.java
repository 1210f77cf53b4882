/*
 * Does all the cropping once in onCreate and keeps the result in cropped, which confirm writes out
 * as a JPEG in cache/crop; a missing or unreadable source cancels at once.
 */
package com.taobao.alijk.album.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the image at "imagePath" to the centred region of width/height ratio "PROPORTION"
 * (1 = square), shows it, and on confirm answers the cropped file's path as "result".
 */
public class ImageCropActivity extends Activity {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        float proportion = getIntent().getFloatExtra("PROPORTION", 1f);
        // A zero or negative ratio falls back to square.
        if (proportion <= 0) {
            proportion = 1f;
        }
        int width = source.getWidth();
        // Full width is tried first, and the height is shrunk only if it would overflow. Example:
        // a 1000x800 source at ratio 1 wants height 1000, so height becomes 800 and width 800; at
        // ratio 2 it keeps width 1000 and height 500.
        int height = Math.round(width / proportion);
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = Math.round(height * proportion);
        }
        // Centres the region: for 1000x800 at ratio 2 the offsets are 0 and 150.
        cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(cropped);
        // Weight 1 with zero height gives the preview all the space the button leaves.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> confirm());
        root.addView(confirm);
        setContentView(root);
    }

    private void confirm() {
        File dir = new File(getCacheDir(), "crop");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            // The result is set only after compress returns; any exception answers a cancel
            // instead, and the activity finishes either way.
            setResult(RESULT_OK, new Intent().putExtra("result", out.getAbsolutePath()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
