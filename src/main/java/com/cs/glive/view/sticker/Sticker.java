/*
 * Base class for items placed by one Matrix each: subclasses supply size and drawing, and this
 * class derives corners, centre, rotation, hit tests and a normalized top-left position from that
 * matrix and the flip flags. contains and updateNormalizedPosition overwrite the same scratch
 * arrays and bounds on every call. getNormalizedX/Y change only when updateNormalizedPosition or
 * the setters run, not when the matrix moves.
 */
package com.cs.glive.view.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.cs.glive.app.live.bean.ThemeStyle;

public abstract class Sticker {

    /**
     * Overwritten by getMatrixValue on each call, so it holds only the values of the matrix passed
     * last.
     */
    private final float[] matrixValues = new float[9];
    private final float[] mappedPoints = new float[8];
    /**
     * Receives the touch point after the rotation is undone in contains.
     */
    private final float[] pointBuffer = new float[2];
    private final float[] originalPoints = new float[8];
    private final float[] rotatedPoints = new float[8];
    private final RectF bounds = new RectF();
    private final Matrix matrix = new Matrix();

    private boolean flippedHorizontally;
    private boolean flippedVertically;

    private float normalizedX;
    private float normalizedY;
    /**
     * StickerView reads its type, drawable, font and padding to rebuild the sticker in
     * restoreStickers.
     */
    private ThemeStyle stickerData;

    public Matrix getMatrix() {
        return matrix;
    }

    public Sticker setMatrix(Matrix matrix) {
        // Copies the values, so later changes to the caller's matrix do not move the sticker.
        this.matrix.set(matrix);
        return this;
    }

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Return the current sticker corners.
     * [x0, y0, x1, y1, x2, y2, x3, y3]
     * in the order top-left, top-right, bottom-left, bottom-right when not flipped.
     */
    public void getCorners(float[] dst) {
        // Points are in local, unmapped coordinates, and flipping swaps which corner comes first;
        // a 100×50 sticker flipped only horizontally yields (100,0), (0,0), (100,50), (0,50).
        if (!flippedHorizontally) {
            if (!flippedVertically) {
                dst[0] = 0;
                dst[1] = 0;
                dst[2] = getWidth();
                dst[3] = 0;
                dst[4] = 0;
                dst[5] = getHeight();
                dst[6] = getWidth();
                dst[7] = getHeight();
            } else {
                dst[0] = 0;
                dst[1] = getHeight();
                dst[2] = getWidth();
                dst[3] = getHeight();
                dst[4] = 0;
                dst[5] = 0;
                dst[6] = getWidth();
                dst[7] = 0;
            }
        } else if (!flippedVertically) {
            dst[0] = getWidth();
            dst[1] = 0;
            dst[2] = 0;
            dst[3] = 0;
            dst[4] = getWidth();
            dst[5] = getHeight();
            dst[6] = 0;
            dst[7] = getHeight();
        } else {
            dst[0] = getWidth();
            dst[1] = getHeight();
            dst[2] = 0;
            dst[3] = getHeight();
            dst[4] = getWidth();
            dst[5] = 0;
            dst[6] = 0;
            dst[7] = 0;
        }
    }

    public void mapPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    public RectF getScaledBounds(float widthScale, float heightScale) {
        RectF rectF = new RectF();
        computeBounds(rectF, widthScale, heightScale);
        return rectF;
    }

    public void computeBounds(RectF rectF, float widthScale, float heightScale) {
        // Local size times the scales with its origin at 0, and no matrix is applied; a 200×100
        // sticker at 0.5, 0.5 gives (0, 0, 100, 50).
        rectF.set(0, 0, getWidth() * widthScale, getHeight() * heightScale);
    }

    public void computeCenter(PointF dst) {
        dst.set(getWidth() * 1.0f / 2, getHeight() * 1.0f / 2);
    }

    /**
     * Maps the local centre through the matrix; mapped and center are caller-owned buffers of at
     * least two floats that get overwritten, and dst ends up holding the mapped centre.
     */
    public void computeMappedCenter(PointF dst, float[] mapped, float[] center) {
        computeCenter(dst);
        center[0] = dst.x;
        center[1] = dst.y;
        mapPoints(mapped, center);
        dst.set(mapped[0], mapped[1]);
    }

    /**
     * Empty here; StickerView calls it on the selected sticker when clearing.
     */
    public void release() {

    }

    public float getRotation() {
        return calculateRotation(matrix);
    }

    public float calculateRotation(Matrix matrix) {
        // For a pure rotation by θ the Android matrix holds MSCALE_X = cos θ and MSKEW_X = −sin θ,
        // so negating atan2 returns θ in degrees; a 30° rotation yields 30.
        return (float) Math.toDegrees(-Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix,
                Matrix.MSCALE_X)));
    }

    public float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Tests whether the point lies within the sticker, with the sticker's rotation undone.
     */
    public boolean contains(float[] point) {
        // Rotating both the mapped corners and the point back about the origin turns the rotated
        // quad into an axis-aligned box, so a plain rectangle test is enough; both use the same
        // pivot, so the comparison stays consistent.
        Matrix tempMatrix = new Matrix();
        tempMatrix.setRotate(-getRotation());

        getCorners(originalPoints);
        mapPoints(rotatedPoints, originalPoints);
        tempMatrix.mapPoints(mappedPoints, rotatedPoints);
        tempMatrix.mapPoints(pointBuffer, point);

        StickerRectUtils.computeBounds(bounds, mappedPoints);
        return bounds.contains(pointBuffer[0], pointBuffer[1]);
    }

    /**
     * Stores the sticker's top-left corner as a fraction of the given width and height.
     */
    public void updateNormalizedPosition(int w, int h) {
        // Uses the same unrotated box as contains, so for a rotated sticker left and top are in
        // the unrotated frame; a left of 270 in a width of 1080 stores 0.25. A zero w or h gives
        // infinite or NaN values.
        Matrix tempMatrix = new Matrix();
        tempMatrix.setRotate(-getRotation());

        getCorners(originalPoints);
        mapPoints(rotatedPoints, originalPoints);
        tempMatrix.mapPoints(mappedPoints, rotatedPoints);

        StickerRectUtils.computeBounds(bounds, mappedPoints);
        normalizedX = bounds.left * 1.0f / w;
        normalizedY = bounds.top * 1.0f / h;
    }

    public float getNormalizedX() {
        return normalizedX;
    }

    public float getNormalizedY() {
        return normalizedY;
    }

    public void setNormalizedX(float normalizedX) {
        this.normalizedX = normalizedX;
    }

    public void setNormalizedY(float normalizedY) {
        this.normalizedY = normalizedY;
    }

    public ThemeStyle getStickerData() {
        return stickerData;
    }

    public void setStickerData(ThemeStyle stickerData) {
        this.stickerData = stickerData;
    }
}
