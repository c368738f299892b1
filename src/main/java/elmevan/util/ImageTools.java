/*
 * Static helpers for decoding, resizing, centre-cropping and JPEG-encoding bitmaps. scale and
 * clip2square both go through draw, which paints a source rectangle into a newly allocated bitmap
 * of the requested size.
 */
package elmevan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers. scale and clip2square always return a new bitmap.
 */
public class ImageTools {

	public static Bitmap decodeSourceFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The factor that brings the shorter side of a w x h image to target.
	 */
	public static float rate(int w, int h, int target) {
		// Example: 800x600 with target 300 gives 300 / 600 = 0.5. A side of zero or less returns
		// 1, so no division by zero happens.
		int min = Math.min(w, h);
		return min <= 0 ? 1f : (float) target / min;
	}

	public static Bitmap scale(Bitmap bmp, float rate) {
		// Each side is rounded and kept at least 1, because createBitmap refuses zero dimensions;
		// a 3 px side at rate 0.1 still gives 1 px.
		int w = Math.max(1, Math.round(bmp.getWidth() * rate));
		int h = Math.max(1, Math.round(bmp.getHeight() * rate));
		return draw(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), w, h);
	}

	/**
	 * The centred square of bmp; recycle frees bmp afterwards.
	 */
	public static Bitmap clip2square(Bitmap bmp, boolean recycle) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int size = Math.min(w, h);
		// Example: 800x600 gives size 600, x = 100 and y = 0, so strips of 100 px are dropped
		// equally on the left and right.
		int x = (w - size) / 2;
		int y = (h - size) / 2;
		Bitmap out = draw(bmp, new Rect(x, y, x + size, y + size), size, size);
		if (recycle) {
			// Recycling happens after draw, which has already copied the pixels into out.
			bmp.recycle();
		}
		return out;
	}

	public static Bitmap clip2square(Bitmap bmp) {
		return clip2square(bmp, false);
	}

	/**
	 * JPEG bytes, lowering the quality step by step until they fit in maxBytes (or quality 10).
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, int quality, long maxBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Each pass lowers quality by 10 and re-encodes from scratch. Starting at 80, it tries 70,
		// 60 and so on, and stops after the pass at 10 even if the bytes are still too large.
		while (out.size() > maxBytes && quality > 10) {
			quality -= 10;
			out.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	private static Bitmap draw(Bitmap src, Rect from, int w, int h) {
		Bitmap out = Bitmap.createBitmap(w, h,
				Bitmap.Config.RGB_565 == src.getConfig() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
		// The filter flag smooths the pixels when the rectangle is stretched or shrunk.
		new Canvas(out).drawBitmap(src, from, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
