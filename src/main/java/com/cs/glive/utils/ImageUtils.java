/*
 * Loads a PNG whose 1-pixel border carries nine-patch markers and turns it into a drawable without
 * resource compilation. decodeNinePatch reads the bitmap, buildNinePatchChunk scans the border
 * pixels into a binary chunk, and when Android accepts that chunk the border is cropped away and
 * the chunk is attached to the cropped bitmap. loadNinePatchDrawable then reads the chunk back
 * through NinePatchChunk.parse to get the padding for a NinePatchDrawable. The chunk has a 32-byte
 * header followed by little-endian ints for the x divisions, the y divisions and one value per
 * segment.
 */
package com.cs.glive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ImageUtils {

    /**
     * Returns null when the file decodes to no bitmap, and a plain BitmapDrawable when no chunk is
     * attached; otherwise padding comes from the parsed chunk, or is an empty Rect when parse
     * reports a non-nine-patch header.
     */
    public static Drawable loadNinePatchDrawable(Context context, String sFilePath) throws Exception {
        Bitmap bm = decodeNinePatchFile(sFilePath);
        if (bm != null) {
            byte[] chunk = bm.getNinePatchChunk();
            if (chunk == null) {
                return new BitmapDrawable(bm);
            }
            NinePatchChunk px = NinePatchChunk.parse(chunk);
            Rect padding = px != null ? px.padding : new Rect();
            return new NinePatchDrawable(context.getResources(), bm, chunk, padding, null);
        }

        return null;
    }

    /**
     * Decodes a bitmap; if it carries nine-patch markers, the 1px border is cropped
     * and the built chunk is attached to the cropped bitmap.
     */
    public static Bitmap decodeNinePatch(InputStream is) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        // The chunk must be built from the uncropped bitmap, because the markers live in the
        // border that the crop removes and the original is recycled right after.
        byte[] chunk = buildNinePatchChunk(bitmap);
        if (NinePatch.isNinePatchChunk(chunk)) {
            Bitmap nBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
            bitmap.recycle();

            // The chunk is written into the bitmap's private field by reflection, so
            // loadNinePatchDrawable can read it back through getNinePatchChunk; a reflection
            // failure is thrown to the caller.
            Field f = nBitmap.getClass().getDeclaredField("mNinePatchChunk");
            f.setAccessible(true);
            f.set(nBitmap, chunk);
            return nBitmap;
        }

        return bitmap;
    }

    public static Bitmap decodeNinePatchFile(String sFilePath) throws Exception {
        InputStream is = new FileInputStream(sFilePath);
        Bitmap npBitmap = decodeNinePatch(is);
        is.close();
        return npBitmap;
    }

    /**
     * Expects a bitmap at least 3 pixels wide and high, since the inner row and column arrays have
     * length width-2 and height-2 and their first and last elements are read.
     */
    public static byte[] buildNinePatchChunk(Bitmap target) throws IOException {
        int width = target.getWidth();
        int height = target.getHeight();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Reserve space for the chunk header
        for (int i = 0; i < 32; i++)
            outputStream.write(0);

        int[] pixels;
        boolean hasTopBar, hasBottomBar;
        int numberOfXDivs = 0;
        int numberOfYDivs = 0;
        int numberOfHorizontalSegments;
        int numberOfVerticalSegments;

        { // scope
            pixels = new int[width - 2];
            // Reads one row, y=0, starting at x=1 and skipping both corner pixels; the stride of
            // width matches a single-row read.
            target.getPixels(pixels, 0, width, 1, 0, pixels.length, 1);

            hasTopBar = pixels[0] == Color.BLACK;
            hasBottomBar = pixels[pixels.length - 1] == Color.BLACK;

            // Starting from 0 (transparent) means a non-transparent first pixel counts as a change
            // at index 0. Example: inner row transparent, transparent, black, black, transparent
            // gives divisions 2 and 4, no black ends, so 2 divisions and 3 horizontal segments.
            int lastPixel = 0;

            int index = 0;
            for (int i : pixels) {
                if (lastPixel != i) {
                    numberOfXDivs++;
                    writeInt(outputStream, index);
                    lastPixel = i;
                }

                index++;
            }

            // A black last pixel never produces a closing change inside the loop, so the row
            // length is appended as the final division.
            if (hasBottomBar) {
                numberOfXDivs++;
                writeInt(outputStream, pixels.length);
            }

            // Divisions split the row into divisions+1 segments; each black end removes one
            // segment from the count.
            numberOfHorizontalSegments = numberOfXDivs + 1;
            if (hasTopBar) {
                numberOfHorizontalSegments--;
            }
            if (hasBottomBar) {
                numberOfHorizontalSegments--;
            }
        }

        { // scope
            pixels = new int[height - 2];
            // Reads the left column, x=0, from y=1 downward with a stride of 1, one pixel per row.
            target.getPixels(pixels, 0, 1, 0, 1, 1, pixels.length);

            int lastPixel = 0;
            boolean hasLeftBar = pixels[0] == Color.BLACK;
            boolean hasRightBar = pixels[pixels.length - 1] == Color.BLACK;

            int index = 0;
            for (int i : pixels) {
                if (lastPixel != i) {
                    numberOfYDivs++;
                    writeInt(outputStream, index);
                    lastPixel = i;
                }

                index++;
            }

            if (hasRightBar) {
                numberOfYDivs++;
                writeInt(outputStream, pixels.length);
            }

            numberOfVerticalSegments = numberOfYDivs + 1;
            if (hasLeftBar) {
                numberOfVerticalSegments--;
            }
            if (hasRightBar) {
                numberOfVerticalSegments--;
            }
        }

        // One int of value 1 is written for every segment in the horizontal-by-vertical grid,
        // matching the count stored in byte 3.
        for (int i = 0, n = numberOfHorizontalSegments * numberOfVerticalSegments; i < n; i++) {
            writeInt(outputStream, 1);
        }

        byte[] array = outputStream.toByteArray();

        // WasNinePatch
        array[0] = 1;

        // NumXDivs
        array[1] = (byte) numberOfXDivs;

        // NumYDivs
        array[2] = (byte) numberOfYDivs;

        // NumColors
        array[3] = (byte) (numberOfHorizontalSegments * numberOfVerticalSegments);

        writePaddingMarkers(target, array);

        return array;
    }

    /**
     * Scans the bottom row and right column, again without corners, and writes the first and last
     * black positions into the padding slots of the header; a line with no black pixel leaves its
     * slots at 0.
     */
    private static void writePaddingMarkers(Bitmap bitmap, byte[] array) {
        int[] pixels;

        pixels = new int[bitmap.getWidth() - 2];
        bitmap.getPixels(pixels, 0, pixels.length, 1, bitmap.getHeight() - 1, pixels.length, 1);

        for (int i = 0; i < pixels.length; i++) {
            if (Color.BLACK == pixels[i]) {
                writeIntAt(array, 12, i);
                break;
            }
        }

        for (int i = pixels.length - 1; i >= 0; i--) {
            if (Color.BLACK == pixels[i]) {
                // The end padding is measured from the far edge. Example: 10 inner pixels with the
                // last black one at index 7 gives 10-7-2 = 1.
                writeIntAt(array, 16, pixels.length - i - 2);
                break;
            }
        }

        pixels = new int[bitmap.getHeight() - 2];
        bitmap.getPixels(pixels, 0, 1, bitmap.getWidth() - 1, 0, 1, pixels.length);

        for (int i = 0; i < pixels.length; i++) {
            if (Color.BLACK == pixels[i]) {
                writeIntAt(array, 20, i);
                break;
            }
        }

        for (int i = pixels.length - 1; i >= 0; i--) {
            if (Color.BLACK == pixels[i]) {
                writeIntAt(array, 24, pixels.length - i - 2);
                break;
            }
        }
    }

    /**
     * Writes the int least significant byte first (little-endian), four bytes per value.
     */
    private static void writeInt(OutputStream stream, int value) throws IOException {
        stream.write((value >> 0) & 0xFF);
        stream.write((value >> 8) & 0xFF);
        stream.write((value >> 16) & 0xFF);
        stream.write((value >> 24) & 0xFF);
    }

    /**
     * Overwrites four bytes starting at offset b, in the same little-endian order as writeInt.
     */
    private static void writeIntAt(byte[] memory, int b, int value) {
        memory[b + 0] = (byte) (value >> 0);
        memory[b + 1] = (byte) (value >> 8);
        memory[b + 2] = (byte) (value >> 16);
        memory[b + 3] = (byte) (value >> 24);
    }

    /**
     * Holds the fields read from a chunk; arrays stay null until parse sizes them from the header
     * counts.
     */
    public static class NinePatchChunk {
        public int[] xDivs;
        public int[] yDivs;
        public int[] colors;

        public final Rect padding = new Rect();

        private static void readInts(int[] dst, ByteBuffer in) {
            for (int i = 0, n = dst.length; i < n; i++) {
                dst[i] = in.getInt();
            }
        }

        /**
         * Rejects a division count that is zero or odd, throwing a RuntimeException that parse
         * passes on to its caller.
         */
        private static void checkDivision(int div) {
            if (div == 0 || (div & 0x1) != 0) {
                throw new RuntimeException("invalid nine-patch: " + div);
            }
        }

        public static NinePatchChunk parse(byte[] data) {
            // Ints are read in the platform's native byte order, so the header layout has to match
            // what buildNinePatchChunk wrote.
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
            // is not nine patch
            if (buffer.get() == 0) {
                // A zero first byte means the chunk carries no nine-patch data, and the caller
                // receives null.
                return null;
            }
            NinePatchChunk chunk = new NinePatchChunk();

            chunk.xDivs = new int[buffer.get()];
            chunk.yDivs = new int[buffer.get()];
            chunk.colors = new int[buffer.get()];

            checkDivision(chunk.xDivs.length);
            checkDivision(chunk.yDivs.length);

            // skip 8 bytes
            buffer.getInt();
            buffer.getInt();

            // Padding is read in the order left, right, top, bottom, matching offsets 12, 16, 20
            // and 24 that writePaddingMarkers fills.
            chunk.padding.left = buffer.getInt();
            chunk.padding.right = buffer.getInt();
            chunk.padding.top = buffer.getInt();
            chunk.padding.bottom = buffer.getInt();

            // skip 4 bytes
            buffer.getInt();

            readInts(chunk.xDivs, buffer);
            readInts(chunk.yDivs, buffer);
            readInts(chunk.colors, buffer);

            return chunk;
        }

    }
}
