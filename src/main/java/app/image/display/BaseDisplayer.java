/*
 * Gives the image a rounded outline by wrapping the bitmap in a RoundedBitmapDrawable built from
 * the view's resources.
 */
package app.image.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Shows a loaded image with rounded corners of the given radius (pixels).
 */
public class BaseDisplayer {
    public final int cornerRadius;

    public BaseDisplayer(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * The radius is set on the drawable in pixels and applies to the size the drawable is drawn
     * at, so the same value looks smaller on a dense screen.
     */
    public void display(Bitmap bitmap, ImageView imageView) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        drawable.setCornerRadius(cornerRadius);
        imageView.setImageDrawable(drawable);
    }
}
