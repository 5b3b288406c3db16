/*
 * One shared instance builds, caches and hands out square bitmaps with a transparent round hole,
 * keyed by color and size. Later calls with equal arguments return the same Bitmap object, so a
 * change made through one caller is seen by all.
 */
package com.cs.glive.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.concurrent.ConcurrentHashMap;

public class CircleBitmapCache {

	private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	private ConcurrentHashMap<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();

	private CircleBitmapCache() {};
	public static CircleBitmapCache getInstance() {
		return CacheHolder.instance;
	}

	private static class CacheHolder {
		private static final CircleBitmapCache instance = new CircleBitmapCache();
	}

	public Bitmap getBitmap(int color, int radius) {
		String key = createKey(color, radius);
		Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			bitmap = createCircle(color, radius);
			cache.put(key, bitmap);
		}
		return bitmap;
	}

	private String createKey(int color, int radius) {
		// The key joins both ints with '#': color -1 and radius 40 give "-1#40".
		return "" + color + "#" + radius;
	}

	// Square filled with the color, with a transparent circle cut out of its middle
	private Bitmap createCircle(int color, int radius) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// radius is used as the side length, so the hole's diameter equals radius. DST_OUT then
		// clears the square's pixels wherever the circle is drawn. Odd sizes lose a pixel to
		// integer halving: 41 centers a hole of radius 20 at (20,20).
		final Bitmap output = Bitmap.createBitmap(radius, radius, bitmapConfig);
		final Canvas canvas = new Canvas(output);
		paint.setColor(color);
		canvas.drawRect(0, 0, radius, radius, paint);
		paint.setXfermode(xfermode);
		canvas.drawCircle(radius / 2, radius / 2, radius / 2, paint);
		return output;
	}
}
