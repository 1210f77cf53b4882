/*
 * Contract for one step that takes a bitmap and returns the processed bitmap.
 */
package app.image.transform;

import android.graphics.Bitmap;

public interface BitmapProcessor {

	Bitmap process(Bitmap bitmap);
}
