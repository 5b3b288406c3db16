/*
 * Static helpers that decode, resize, crop, round, composite, capture and save Android Bitmaps.
 * Decoding reads the bounds first with inJustDecodeBounds, picks a power-of-two sample size, then
 * decodes the pixels. loadBitmapFromUri then reads the EXIF orientation and turns it into a
 * rotation plus an optional horizontal mirror through rotationFromExif and scaleFromExif, and
 * transformBitmap applies that Matrix. Most drawing helpers allocate a new output Bitmap and draw
 * the source onto it through a Canvas. Only the methods with a recycle flag, and transformBitmap,
 * recycle their input.
 */
package com.cs.glive.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.cs.glive.LiveApplication;
import com.gau.go.gostaticsdk.utils.ScreenUtil;
import com.kevin.crop.util.ImageHeaderParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
public class BitmapUtils {
	/**
	 * 拉伸
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight,
			boolean recycle) {
		// Null input yields null. The output is exactly newWidth by newHeight, so the aspect ratio
		// is not kept.
		if (bitmap == null) {
			return null;
		}
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		// Uses the source's config, or ARGB_8888 through getConfigOrDefault when the source
		// reports none.
		Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight,
				getConfigOrDefault(bitmap));
		Canvas canvas = new Canvas(scaledBitmap);
		// Scaling the canvas lets drawBitmap at (0,0) fill the whole target. For example, 200x100
		// drawn into 100x100 scales x by 0.5 and y by 1.
		canvas.scale(((float) newWidth) / oldWidth,
				((float) newHeight) / oldHeight);
		canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
		// The source is recycled only after it has been drawn, so a caller passing true must not
		// use it afterwards.
		if (recycle) {
			bitmap.recycle();
		}
		return scaledBitmap;
	}

	/**
	 * When getConfig returns null, ARGB_8888 is used instead. A null bitmap gives null.
	 */
	private static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap.Config config = bitmap.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		return config;
	}

	/**
	 * 按照中心点剪裁 最短边长度
	 */
	public static Bitmap centerCropBitmap(Bitmap bitmap, int newWidth,
			int newHeight, boolean recycle) {
		if (bitmap == null)
			return null;
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		// When the size already matches, the very same object is returned and the recycle flag is
		// not applied.
		if (oldWidth == newWidth && oldHeight == newHeight) {
			return bitmap;
		}
		float scaleX = newWidth / (float) oldWidth;
		float scaleY = newHeight / (float) oldHeight;
		// The larger factor makes the scaled image cover the target on both axes, and the overflow
		// on one axis is cut. For example, 200x100 to 100x100 gives scaleX 0.5 and scaleY 1, so
		// scale is 1 and the image stays 200x100.
		float scale = scaleX > scaleY ? scaleX : scaleY;
		Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight,
				getConfigOrDefault(bitmap));
		int scaledWidth = Math.round(scale * oldWidth);
		int scaledHeight = Math.round(scale * oldHeight);
		Canvas canvas = new Canvas(scaledBitmap);
		// Negative offsets center the overflow. In the example, dx = (100 - 200) / 2 = -50, so
		// source columns 50 to 149 land in the output.
		float dx = (newWidth - scaledWidth) / 2.0f;
		float dy = (newHeight - scaledHeight) / 2.0f;
		// Translate comes before scale, so dx and dy are measured in output pixels, not source
		// pixels.
		canvas.translate(dx, dy);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
		if (recycle) {
			bitmap.recycle();
		}
		return scaledBitmap;
	}

	/**
	 * 圆角
	 * 
	 * @param bitmap
	 * @param radio
	 *            圆角弧度
	 */
	public static Bitmap roundBitmap(Bitmap bitmap, float radio) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The output is always ARGB_8888 so the corners can be transparent. The input is neither
		// changed nor recycled.
		Bitmap output = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Starts fully transparent, so everything outside the rounded shape keeps alpha 0.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// radio is not the corner radius itself; it goes through ScreenUtil.dip2px first.
		float radius = ScreenUtil.dip2px(radio);
		canvas.drawRoundRect(rectF, radius, radius,
				paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was painted, so the gray
		// fill color itself never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static BitmapFactory.Options decodeFileBounds(String filePath) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only outWidth, outHeight and related fields are filled and no pixel memory is allocated.
		// A file that cannot be decoded leaves the sizes at -1.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, bounds);
		return bounds;
	}

	public static BitmapFactory.Options decodeStreamBounds(InputStream in) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, bounds);
		return bounds;
	}

	/**
	 * 从文件读取Bitmap
	 * 
	 * @param filePath
	 */
	public static Bitmap decodeFile(String filePath) {
		// A missing path returns null. A file that exists but is not an image gives null from
		// decodeStream.
		try {
			Bitmap rs = BitmapFactory
					.decodeStream(new FileInputStream(filePath));
			return rs;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存图片到磁盘，首先检查文件是否存在，存在删除，其次检查路径是否存在，不存在创建 createNewFile
	 */
	public static final boolean saveBitmap(Bitmap bmp, String bmpName,
			Bitmap.CompressFormat fmt) {
		return saveBitmapToFile(bmp, bmpName, 100, fmt);
	}

	public static final boolean saveBitmapToFile(Bitmap bmp, String bmpName,
			int qualityPercent, Bitmap.CompressFormat fmt) {
		if (bmp == null) {
			LogUtils.logInfo("BitmapUtility", "save bitmap to file bmp is null");
			return false;
		}

		FileOutputStream stream = null;
		try {
			final File file = new File(bmpName);
			// An existing file is removed first so that createNewFile below can succeed; a failed
			// delete aborts the save.
			if (file.exists()) {
				final boolean deleteSuccessful = file.delete();
				if (!deleteSuccessful) {
					LogUtils.logInfo("BitmapUtility", "delete src file fail");
					return false;
				}
			} else {
				// A bare file name has no parent, and that aborts the save.
				final File parentFile = file.getParentFile();
				if (parentFile == null) {
					LogUtils.logInfo("BitmapUtility",
							"get bmpName parent file fail");
					return false;
				}
				if (!parentFile.exists()) {
					final boolean makeDirSuccess = parentFile.mkdirs();
					if (!makeDirSuccess) {
						LogUtils.logInfo("BitmapUtility", "make dir fail");
						return false;
					}
				}
			}

			// createNewFile returns false if the file appeared in the meantime, and that also
			// aborts.
			final boolean fileCreated = file.createNewFile();
			if (!fileCreated) {
				LogUtils.logInfo("BitmapUtility", "create file fail");
				return false;
			}
			stream = new FileOutputStream(file);

			if (!bmp.compress(fmt, qualityPercent, stream)) {
				LogUtils.logInfo("BitmapUtility", "bitmap compress file fail");
				return false;
			}
			return true;
		} catch (Exception e) {
			LogUtils.logInfo("BitmapUtility", e.toString());
		} finally {
			// The stream is closed here on every path, including the early returns and a caught
			// exception.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					LogUtils.logInfo("BitmapUtility",
							"close stream " + e.toString());
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Returns null for a null context or uri, a uri that cannot be opened, or an undecodable
	 * image. It also returns null when minWidth is positive and either side is smaller than it:
	 * minWidth 200 rejects a 300x150 image.
	 */
	public static Bitmap loadBitmapFromUri(Context context, Uri uri,
            final int reqWidth, final int reqHeight, int minWidth) {
        if (uri == null || context == null) {
            return null;
        }

        final ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            return null;
        }

        if (parcelFileDescriptor == null) {
            return null;
        }
        final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size. The same descriptor is decoded again below with the
        // chosen sample size.
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        if (options.outWidth == -1 || options.outHeight == -1) {
            return null;
        }
        if (minWidth > 0 && (options.outWidth < minWidth || options.outHeight < minWidth)) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        boolean complete = false;
        Bitmap bitmap = null;
        options.inJustDecodeBounds = false;
        // Each OutOfMemoryError raises inSampleSize by one and retries, so after a retry the size
        // is no longer a power of two. The loop ends once any decode call returns, even if it
        // returns null.
        while (!complete) {
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                complete = true;
            } catch (OutOfMemoryError e) {
                LogUtils.logThrowable("BitmapUtility",
                        "doInBackground: BitmapFactory.decodeFileDescriptor: ", e);
                options.inSampleSize++;
            }
        }

        if (null == bitmap) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeQuietly(parcelFileDescriptor);
        }

        // Orientation values that neither switch lists give rotation 0 and scale 1, which leaves
        // the matrix as identity.
        final int exifOrientationIndex = getExifOrientation(context, uri);
        final int exifRotation = rotationFromExif(exifOrientationIndex);
        final int exifDegree = scaleFromExif(exifOrientationIndex);

        Matrix matrix = new Matrix();
        if (0 != exifRotation) {
            // preRotate on an empty matrix followed by postScale means the rotation is applied
            // first, then the horizontal mirror when exifDegree is -1.
            matrix.preRotate(exifRotation);
        }

        if (1 != exifDegree) {
            matrix.postScale(exifDegree, 1);
        }

        // With no orientation change the decoded bitmap is returned directly. Otherwise
        // transformBitmap replaces it and recycles it.
        return matrix.isIdentity() ? bitmap : transformBitmap(bitmap, matrix);
    }

    /**
     * Doubles the sample size until both divided dimensions fit inside the request, so the result
     * is a power of two. For 4000x3000 with a 1000x1000 request: 1 gives 4000, 2 gives 2000, and 4
     * gives 1000 and 750, so 4 is returned.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options,
            final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            while (height / sampleSize > reqHeight || width / sampleSize > reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * Returns the new bitmap and recycles the input when createBitmap produced a different object.
     * If createBitmap hands back the input itself, nothing is recycled. On OutOfMemoryError the
     * untransformed input is returned.
     */
    public static Bitmap transformBitmap(Bitmap bitmap, Matrix matrix) {
        final Bitmap transformed;
        try {
            transformed = Bitmap
                    .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                            true);
            if (bitmap != transformed) {
                bitmap.recycle();
                bitmap = transformed;
            }
        } catch (OutOfMemoryError e) {
            LogUtils.logThrowable("BitmapUtility", "transformBitmap: ", e);
        }
        return bitmap;
    }

    /**
     * A null argument is ignored and any IOException from close is discarded.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null || !(closeable instanceof Closeable)) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Opens a second stream on the uri to read the orientation from the image header. Returns 0
     * when the stream cannot be opened or any IOException occurs.
     */
    private static int getExifOrientation(final Context context, final Uri uri) {
        int exifRotation = 0;
        try {
            final InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream == null) {
                return 0;
            }

            ImageHeaderParser imageHeaderParser = new ImageHeaderParser(stream);
            exifRotation = imageHeaderParser.getOrientation();

            closeQuietly(stream);
        } catch (IOException e) {
            LogUtils.logThrowable("BitmapUtility", "getExifOrientation: " + uri.toString(), e);
        }
        return exifRotation;
    }

    /**
     * Composite two Bitmaps
     */
    public static Bitmap composeWithOverlay(final Bitmap decoded, final Bitmap overlay,
            final Paint paint, int overlayOffsetX, int overlayOffsetY) {
        // The output keeps the size of decoded, so the crop formula drops no columns when the
        // aspect ratios match. A null overlay returns decoded itself.
        if (decoded == null) {
            return null;
        }
        return cropOverlayWithOffset(decoded,
                overlay,
                decoded.getWidth(),
                decoded.getHeight(),
                paint,
                overlayOffsetX,
                overlayOffsetY);
    }

    /**
     * Crop and/or scale the bitmap to fill the given dimensions and overlay another Bitmap on top.
     *
     * If the dimensions do not have the same aspect ratio as the given Bitmap, it will be cropped
     * in order to fill the specified dimensions.
     * @param bitmap the original Bitmap that will be modified
     * @param overlay the Bitmap that will overlay on top of the resized bitmap
     * @param toWidth the width of the Bitmap result
     * @param toHeight the height of the Bitmap result
     * @param paint the paint used to draw the bitmaps
     * @return the Bitmap modified to fit the specified dimensions
     */
    public static Bitmap cropAndOverlay(final Bitmap bitmap, final Bitmap overlay, final int toWidth,
            final int toHeight, final Paint paint) {
        if (bitmap == null) {
            return null;
        }

        if (overlay == null) {
            return bitmap;
        }

        Bitmap b = null;
        try {
            // Returns null when the target bitmap cannot be allocated.
            b = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError oom) {
            LogUtils.logError("BitmapUtility", "OOM");
            return null;
        }

        if (b == null) {
            return null;
        }
        final Canvas canvas = new Canvas(b);
        final int x = bitmap.getWidth();
        final int y = bitmap.getHeight();

        int source_x = 0, source_y = 0, source_width = x, source_height = y;

        if (toWidth > toHeight) {
            // For a wider target, source_height holds the number of rows to drop, about y - x *
            // toHeight / toWidth, and half of it becomes source_y.
            source_height = (int) (y - (x / ((toWidth + 0.01f) / toHeight)));
            source_y = source_height / 2;
            source_x = source_y;
        } else {
            // For a target at least as tall as wide, source_width holds the number of columns to
            // drop, and half of it becomes the left and right margin. For example, source 1000x800
            // into 400x400 drops 200 columns and keeps columns 100 to 900.
            source_width = (int) (x - (y / ((toHeight + 0.01f) / toWidth)));
            source_x = source_width / 2;
        }
        final Rect srcRect = new Rect(source_x, source_y, x - source_x, y
                - source_y);
        Rect dstRect = new Rect(0, 0, toWidth, toHeight);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        if (overlay != null) {
            // Dividing by -2 centers the overlay on the output. A 120x120 overlay on a 100x100
            // output gives offsets -10 and -10.
            int overlayOffsetX = (overlay.getWidth()-toWidth) / -2;
            int overlayOffsetY = (overlay.getHeight()-toHeight) / -2;
            canvas.translate(overlayOffsetX,overlayOffsetY);
            canvas.drawBitmap(overlay, 0, 0, paint);
        }

        return b;
    }

    /**
     * Crop and/or scale the bitmap to fill the given dimensions and overlay another Bitmap on top.
     *
     * If the dimensions do not have the same aspect ratio as the given Bitmap, it will be cropped
     * in order to fill the specified dimensions.
     * @param bitmap the original Bitmap that will be modified
     * @param overlay the Bitmap that will overlay on top of the resized bitmap
     * @param toWidth the width of the Bitmap result
     * @param toHeight the height of the Bitmap result
     * @param paint the paint used to draw the bitmaps
     * @return the Bitmap modified to fit the specified dimensions
     */
    public static Bitmap cropOverlayWithOffset(final Bitmap bitmap, final Bitmap overlay,
            final int toWidth,final int toHeight, final Paint paint, int overlayOffsetX,
            int overlayOffsetY) {
        if (bitmap == null) {
            return null;
        }

        if (overlay == null) {
            return bitmap;
        }

        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError oom) {
            LogUtils.logVerbose("BitmapUtility", "OOM");
            return null;
        }
        final Canvas canvas = new Canvas(b);

        final int x = bitmap.getWidth();
        final int y = bitmap.getHeight();

        int source_x = 0, source_y = 0, source_width = x, source_height = y;

        source_height = y;
        // Same column-dropping formula as cropCenter. Here the source is trimmed only left and
        // right, never top and bottom.
        source_width = (int) (x - (y / ((toHeight + 0.01f) / toWidth)));
        source_x = source_width / 2;

        final Rect srcRect = new Rect(source_x, source_y, x - source_x, y
                - source_y);
        Rect dstRect = new Rect(0, 0, toWidth, toHeight);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        if (overlay != null) {
            // Places the overlay's right edge overlayOffsetX pixels left of the output's right
            // edge, and its bottom edge overlayOffsetY pixels above the vertical middle. For
            // example, a 400x400 output, a 50x50 overlay and offsets 10 and 20 give (340, 130).
            int overlayX = toWidth - overlay.getWidth() - overlayOffsetX;
            int overlayY = toHeight / 2 - overlayOffsetY - overlay.getHeight();

            canvas.translate(overlayX,overlayY);
            canvas.drawBitmap(overlay, 0, 0, paint);
        }

        return b;
    }
    

   

    /**
     * Crop from the center while preserving aspect ratio
     *
     * If the dimensions do not have the same aspect ratio as the given Bitmap, it will be cropped
     * in order to fill the specified dimensions.
     * @param bitmap the original Bitmap that will be modified
     * @param toWidth the width of the Bitmap result
     * @param toHeight the height of the Bitmap result
     * @return the Bitmap modified to fit the specified dimensions
     */
    public static Bitmap cropCenter(final Bitmap bitmap, final int toWidth,
            final int toHeight) {
        Bitmap b = null;
        try {
            // The target is allocated before the null check on bitmap, and an allocation failure
            // returns null.
            b = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            return null;
        }

        if (bitmap == null || b == null) {
            return null;
        }

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        final Canvas canvas = new Canvas(b);

        final int x = bitmap.getWidth();
        final int y = bitmap.getHeight();

        int source_x = 0, source_y = 0, source_width = x, source_height = y;

        source_height = y;
        // Keeps all rows and drops enough columns for the kept part to match toWidth:toHeight. For
        // 1000x800 into 400x400, 800 / 1.000025 is about 799.98, so 200 columns are dropped and
        // the source rect spans 100..900 by 0..800. With equal ratios the difference truncates to
        // 0.
        source_width = (int) (x - (y / ((toHeight + 0.01f) / toWidth)));
        source_x = source_width / 2;

        // Math.abs keeps the left edge non-negative when source_x comes out negative, which
        // happens when the target is relatively wider than the source.
        final Rect srcRect = new Rect(Math.abs(source_x), source_y, x - Math.abs(source_x), y
                - source_y);
        Rect dstRect = new Rect(0, 0, toWidth, toHeight);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        return b;
    }
	


    /**
     * Adds the bounds' height to their bottom offset below the baseline. For example, top -15 and
     * bottom 5 give 20 + 5 = 25.
     */
    public static int measureTextHeight(final String text, final Paint textPaint) {
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		int height = bounds.bottom + bounds.height();
		return height;
	}

    /**
     * 对View截图
     */
    public static Bitmap captureView(View view) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        final Drawable background = view.getBackground();
        if (background != null) {
            background.draw(c);
        } else {
            c.drawColor(Color.TRANSPARENT);
        }
        view.draw(c);
        return b;
    }

    /**
     * 通过cache截取View快照
     */
    public static Bitmap captureViewDrawingCache(View view) {
        // Measures with no size limits, so the capture has the view's preferred size rather than
        // its on-screen size, and lays the view out at the origin. The Bitmap returned is the
        // view's drawing cache itself.
        int measuredHeight, measuredWidth;
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),// UNSPECIFIED 测量出自己期望的大小
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));// UNSPECIFIED 测量出自己期望的大小
        // 对view进行布局
        measuredWidth = view.getMeasuredWidth();// 获取测量的宽
        measuredHeight = view.getMeasuredHeight();// 获取测量的高
        view.layout(0, 0, measuredWidth, measuredHeight);// 对view进行布局
        view.buildDrawingCache();// 通过cache截取View快照
        Bitmap bitmap = view.getDrawingCache();// 获取截图的bitmap
        return bitmap;
    }
    
    public static Bitmap decodeAsset(String assetName,BitmapFactory.Options options) {
        // Always reads from the application's assets, and options may be null. An IOException,
        // including a missing asset, gives null.
        AssetManager am = LiveApplication.getInstance().getApplicationContext().getAssets();
        Bitmap resBMP = null;
        try {
            InputStream in_s = am.open(assetName);
            resBMP = BitmapFactory.decodeStream(in_s, null, options);
            in_s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resBMP;
    }
	

    /**
     * The transpose, transverse and vertical-flip cases share a rotation with a plain rotation
     * case and get their mirror from scaleFromExif. For example, TRANSPOSE gives 90 here and -1
     * there.
     */
    private static int rotationFromExif(int exifOrientation) {
        int rotation = 0;
        switch (exifOrientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
        case ExifInterface.ORIENTATION_TRANSPOSE:
            rotation = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            rotation = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
        case ExifInterface.ORIENTATION_TRANSVERSE:
            rotation = 270;
            break;
        default:
            break;
        }
        return rotation;
    }

    /**
     * Returns -1, meaning a horizontal mirror, for the four orientations that include a flip.
     * Every other value gives 1.
     */
    private static int scaleFromExif(int exifOrientation) {
        int scale = 1;
        switch (exifOrientation) {
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        case ExifInterface.ORIENTATION_TRANSVERSE:
        case ExifInterface.ORIENTATION_TRANSPOSE:
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            scale = -1;
            break;
        default:
            break;
        }
        return scale;
    }
	
}
