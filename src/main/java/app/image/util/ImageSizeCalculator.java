/*
 * Sizing math for decoding images: it picks a target size for a view, the scale factor that fits a
 * source into that target, and the decode sample size. All results are capped by a device-wide
 * maximum bitmap size, read from OpenGL once when the class loads. computeImageSampleSize chooses
 * a sample from the view scale type, then passes it through fitSampleSize, which raises it until
 * the decoded image fits maxBitmapSize.
 */
package app.image.util;

import android.opengl.GLES10;

import javax.microedition.khronos.opengles.GL10;

import app.image.core.assist.ImageSize;
import app.image.core.view.ImageSizeProvider;

import com.dramelor.sdk.image.core.assist.ViewScaleType;

public final class ImageSizeCalculator {

	/**
	 * Shared by fitSampleSize and computeMinImageSampleSize, so replacing it changes every later
	 * sample size.
	 */
	public static ImageSize maxBitmapSize;

	// Largest bitmap size is bound by the GL max texture size, but never below 2048
	static {
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		int maxWidth = Math.max(maxTextureSize[0], 2048);
		// The limit is square: the height takes the same value as the width.
		int maxHeight = maxWidth;
		maxBitmapSize = new ImageSize(maxWidth, maxHeight);
	}

	public static ImageSize defineTargetSizeForView(ImageSizeProvider provider, ImageSize maxImageSize) {
		int width = provider.getWidth();
		// A view dimension of zero or below, for example before layout, falls back to the matching
		// maximum dimension.
		if (width <= 0)
			width = maxImageSize.getWidth();
		int height = provider.getHeight();
		if (height <= 0)
			height = maxImageSize.getHeight();

		return new ImageSize(width, height);
	}

	public static float computeImageScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType,
	                                      boolean allowUpscale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		final float widthScale = (float) srcWidth / targetWidth;
		final float heightScale = (float) srcHeight / targetHeight;

		final int destWidth;
		final int destHeight;
		// FIT_INSIDE fixes the side with the larger ratio and CROP the side with the smaller one.
		// For example, source 1000x500 and target 200x200 give ratios 5 and 2.5, so FIT_INSIDE
		// yields 200x100, while CROP takes the else branch and yields 400x200.
		if (viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale
				|| viewScaleType == ViewScaleType.CROP && widthScale < heightScale) {
			destWidth = targetWidth;
			destHeight = (int) ((float) srcHeight / widthScale);
		} else {
			destWidth = (int) ((float) srcWidth / heightScale);
			destHeight = targetHeight;
		}

		float scale = 1;
		// Without upscaling, a scale is applied only when both sides shrink: 1000x500 to 200x100
		// gives 0.2. Otherwise the scale stays 1.
		if (!allowUpscale) {
			if (destWidth < srcWidth && destHeight < srcHeight) {
				scale = (float) destWidth / srcWidth;
			}
		} else {
			// With upscaling, any change on both sides is applied, so the result can be above 1
			// when the source is smaller than the target.
			if (destWidth != srcWidth && destHeight != srcHeight) {
				scale = (float) destWidth / srcWidth;
			}
		}

		return scale;
	}

	public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType,
			boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		int scale = 1;
		// Any other scale type leaves the sample at 1 before the clamp and the fit check.
		switch (viewScaleType) {
			case FIT_INSIDE:
				if (powerOf2Scale) {
					final int halfWidth = srcWidth / 2;
					final int halfHeight = srcHeight / 2;
					// FIT_INSIDE doubles the sample until both halved sides fit. For example,
					// source 4000x3000 and target 500x500 give halves 2000x1500 and a stop at 4.
					// The non-power path gives max(8, 6) = 8.
					while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
				}
				break;
			case CROP:
				if (powerOf2Scale) {
					final int halfWidth = srcWidth / 2;
					final int halfHeight = srcHeight / 2;
					// CROP stops doubling as soon as either halved side fits, so the same
					// 4000x3000 source also ends at 4, and the non-power path gives min(8, 6) = 6.
					while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
				}
				break;
		}

		// Integer division gives 0 when the source is smaller than the target, so the sample is
		// clamped to at least 1.
		if (scale < 1) {
			scale = 1;
		}
		scale = fitSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);

		return scale;
	}

	/**
	 * startScale must be at least 1: a value of 0 would divide by zero in the loop condition.
	 */
	public static int fitSampleSize(int srcWidth, int srcHeight, int startScale, boolean powerOf2Scale) {
		int scale = startScale;

		int maxWidth = maxBitmapSize.getWidth();
		int maxHeight = maxBitmapSize.getHeight();

		// Doubling or stepping continues until both sides fit. For example, a 10000-wide source
		// with a 2048 limit goes 1, 2, 4, 8 when doubling (1250 px), or stops at 5 (2000 px) when
		// stepping by one.
		while ((srcWidth / scale) > maxWidth || (srcHeight / scale) > maxHeight) {
			if (powerOf2Scale) {
				scale *= 2;
			} else {
				scale++;
			}
		}
		return scale;
	}

	public static int computeMinImageSampleSize(ImageSize srcSize) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = maxBitmapSize.getWidth();
		final int targetHeight = maxBitmapSize.getHeight();

		// Rounding up guarantees the result fits. With a 2048 limit, 5000x3000 gives ceil(2.44) =
		// 3 and ceil(1.46) = 2, so the sample is 3; the result need not be a power of two.
		final int widthScale = (int) Math.ceil((float) srcWidth / targetWidth);
		final int heightScale = (int) Math.ceil((float) srcHeight / targetHeight);

		return Math.max(widthScale, heightScale);
	}
}
