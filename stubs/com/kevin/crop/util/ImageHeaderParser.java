package com.kevin.crop.util;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in: the crop library's image header reader (com.kevin.crop is not served), on the
 * platform's ExifInterface: the rotation in degrees that the image's EXIF orientation asks for.
 */
public class ImageHeaderParser {

    private final InputStream stream;

    public ImageHeaderParser(InputStream stream) {
        this.stream = stream;
    }

    public int getOrientation() throws IOException {
        switch (new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }
}
