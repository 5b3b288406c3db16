/*
 * Takes a single screenshot through MediaProjection. capture() stores the listener and opens the
 * system consent screen, and the host activity must pass its result for REQUEST_CODE into
 * onCaptureResult. That method mirrors the whole screen into a one-image ImageReader on a new
 * background HandlerThread. The first frame that arrives is cropped to the screen size and
 * delivered, then the display, projection and thread are torn down, so each permission grant
 * yields at most one picture. A missing capture service or refused consent delivers null right
 * away, on the calling thread.
 */
package com.cs.glive.app.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;

/**
 * Takes one picture of the screen through the system's screen capture: capture() asks for the
 * capture permission (request 98), and the activity hands the answer to onCaptureResult. The
 * listener gets the picture, or null when there is none, on a background thread.
 */
public class ScreenShotter {
    public static final int REQUEST_CODE = 98;

    public interface CaptureListener {
        void onCaptured(Bitmap bitmap);
    }

    private final Activity activity;
    private CaptureListener listener;

    public ScreenShotter(Activity activity) {
        this.activity = activity;
    }

    /**
     * listener must be non-null, because it is called directly when the capture service is
     * missing.
     */
    public void capture(CaptureListener listener) {
        this.listener = listener;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            listener.onCaptured(null);
            return;
        }
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    public CaptureListener getListener() {
        return listener;
    }

    public void onCaptureResult(Activity activity, int resultCode, Intent data) {
        // The listener is read once into a local here, so the result goes to the listener stored
        // at this moment even if a later capture() replaces the field.
        final CaptureListener target = listener;
        if (target == null) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A refused consent screen gives no projection, and that case ends with a null picture
        // below.
        final MediaProjection projection = manager == null ? null : manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            target.onCaptured(null);
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        final HandlerThread thread = new HandlerThread("screenshot");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // maxImages of 1 holds a single frame, and the first one delivered is the only one used.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        final VirtualDisplay display = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Bitmap bitmap = null;
                Image image = imageReader.acquireLatestImage();
                if (image != null) {
                    Image.Plane plane = image.getPlanes()[0];
                    ByteBuffer buffer = plane.getBuffer();
                    // Rows can be wider than the picture. For example, with width 1080, pixel
                    // stride 4 and row stride 4352, the padding is 4352 - 4320 = 32 bytes, which
                    // is 8 pixels, so the padded bitmap is 1088 wide and is then cropped back to
                    // 1080.
                    int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
                    Bitmap padded = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                    // copyPixelsFromBuffer needs the bitmap to match the buffer's row layout,
                    // which is why the padded width is used before cropping.
                    padded.copyPixelsFromBuffer(buffer);
                    bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
                    image.close();
                }
                // Unregisters the listener, so frames arriving during teardown do not run this a
                // second time and deliver a second picture.
                imageReader.setOnImageAvailableListener(null, null);
                display.release();
                projection.stop();
                // quitSafely lets messages already queued on the thread finish before its looper
                // stops.
                thread.quitSafely();
                target.onCaptured(bitmap);
            }
        }, handler);
    }
}
