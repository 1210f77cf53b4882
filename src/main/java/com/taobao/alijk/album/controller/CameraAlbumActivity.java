/*
 * Launches the system picker from onCreate and does the rest in onActivityResult: addCopy copies
 * each returned uri into cache/album, the paths are collected, and the activity finishes with
 * either those paths or a cancel.
 */
package com.taobao.alijk.album.controller;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "max_photo_number" images with the system's image picker and answers their local
 * copies as the string array "resultArray"; answers RESULT_CANCELED when nothing is picked.
 */
public class CameraAlbumActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker's answer still arrives through onActivityResult, so the
        // picker is not launched again.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            // Multiple selection is asked for only when more than one photo is allowed; the count
            // itself is capped on return.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("max_photo_number", 1) > 1);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // Floored at 1, so a zero or negative extra still allows one photo.
            int max = Math.max(1, getIntent().getIntExtra("max_photo_number", 1));
            ClipData clip = data.getClipData();
            if (clip != null) {
                // Only successful copies count toward max, so after a failed copy a later item can
                // fill the slot.
                for (int i = 0; i < clip.getItemCount() && paths.size() < max; i++) {
                    addCopy(clip.getItemAt(i).getUri(), paths);
                }
            } else if (data.getData() != null) {
                addCopy(data.getData(), paths);
            }
        }
        // A pick whose copies all failed is also answered as a cancel.
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("resultArray", paths.toArray(new String[0])));
        }
        finish();
    }

    private void addCopy(Uri uri, List<String> paths) {
        File dir = new File(getCacheDir(), "album");
        dir.mkdirs();
        // The time plus the number already copied keeps the names from one pick apart.
        File out = new File(dir, System.currentTimeMillis() + "_" + paths.size() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
            paths.add(out.getAbsolutePath());
        } catch (Exception e) {
            // A failed copy drops the partial file and leaves that uri out of the answer.
            out.delete();
        }
    }
}
