/*
 * DrawableToBitmap reuses a BitmapDrawable's own bitmap, or otherwise renders the drawable onto a
 * new ARGB_8888 bitmap. The two byte methods share compress, which writes the bitmap at quality
 * 100 into an in-memory stream; a null bitmap passes through as null.
 */
package com.tnkfactory.framework.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Turns drawables into image bytes that Unity can load; a null drawable gives null bytes.
 */
public class FileTool {

	public static Bitmap DrawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Intrinsic size is -1 for a drawable without one, such as a plain color, and createBitmap
		// rejects sides below 1. Each side is therefore clamped to at least 1, so a -1 by -1
		// drawable becomes a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static byte[] BitmapToBytePng(Bitmap bitmap) {
		return compress(bitmap, Bitmap.CompressFormat.PNG);
	}

	public static byte[] BitmapToByteJpeg(Bitmap bitmap) {
		return compress(bitmap, Bitmap.CompressFormat.JPEG);
	}

	private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(format, 100, stream);
		return stream.toByteArray();
	}
}
