/*
 * Draws a frame in the given color over the laid-out children, so that the chosen corners of this
 * layout look rounded against the surrounding background. Both onSizeChanged and setCorners call
 * rebuildMasks. rebuildMasks paints four edge strips (top, bottom, left, right) fully in that
 * color and then erases from them, with a DST_OUT paint, the inset shape picked by the CornerType.
 * dispatchDraw then draws the strips at the matching edges on top of the children. The strips are
 * rebuilt only when the size or a corner setting changes, and none exist while the width, height
 * or color is zero or the type is NONE.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cs.glive.R;

/**
 * 可绘制圆角遮罩的RelativeLayout
 */
public class ExpandRelativeLayout extends RelativeLayout {
    /**
     * ARGB_8888 keeps an alpha channel, which the DST_OUT cut needs so that erased pixels become
     * transparent and show the children underneath.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Anti-aliased paint used only to blit the prebuilt strips in dispatchDraw; it is created at
     * the end of loadAttributes, after setCorners has already run.
     */
    private Paint paint;

    /**
     * 上下左右方向的遮挡
     */
    private Bitmap topMask;//宽=控件宽，高=radius+inset
    private Bitmap bottomMask;//宽=控件宽，高=radius+inset
    private Bitmap leftMask;//宽=radius+inset，高=控件高
    private Bitmap rightMask;//宽=radius+inset，高=控件高

    /**
     * 圆角半径
     */
    private int radius;
    /**
     * Gap in pixels between each view edge and the rounded shape; strips are radius + inset thick,
     * so the color covers both the gap and the corner curve.
     */
    private int inset;
    /**
     * Always radius * 2, kept in step by setCorners; it is the width and height of the round rect
     * that forms a single rounded corner.
     */
    private int diameter;
    /**
     * 背景色填充遮罩的四个角
     */
    private int color;

    /**
     * Starting as NONE means rebuildMasks produces no strips until a different type arrives from
     * attributes or setCorners.
     */
    private CornerType cornerType = CornerType.NONE;

    /**
     * DST_OUT removes destination pixels wherever the source is drawn, so drawing the shape with
     * it leaves color only outside the shape.
     */
    private PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    public ExpandRelativeLayout(Context context) {
        this(context, null);
    }

    public ExpandRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before any size is known, so the strips are actually built later by onSizeChanged.
        loadAttributes(attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each strip spans the full width or height, so any resize must rebuild them or they would
        // be drawn at the wrong length.
        rebuildMasks(w, h);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (null != attrs) {
            // Values are read by raw index: 0 is the color, 1 the inset, 2 the radius and 3 the
            // integer corner-type code; defaults are the colorBackground resource, the
            // rounded_corners_r dimension, 0, and 0 (NONE).
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandLayout);

            int backgroundColor = a.getColor(0, ContextCompat.getColor(getContext(), R.color.colorBackground));

            int roundCorner = a.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.rounded_corners_r));
            int roundCornerInset = a.getDimensionPixelSize(1, 0);
            int r = a.getInt(3, 0);

            // At construction the width and height are still 0, so this only stores the settings
            // and clears the strips; an unknown type code becomes NONE.
            setCorners(roundCorner, roundCornerInset, CornerType.fromValue(r), backgroundColor);

            a.recycle();
        }

        // 抗锯齿画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the strips land on top of them and hide whatever lies
        // outside the shape.
        super.dispatchDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        if (null != topMask) {
            canvas.drawBitmap(topMask, 0, 0, paint);
        }

        if (null != bottomMask) {
            // The bottom strip is anchored to the bottom edge, e.g. h = 200 with a 20px strip
            // draws at y = 180.
            canvas.drawBitmap(bottomMask, 0, h - bottomMask.getHeight(), paint);
        }

        if (null != leftMask) {
            canvas.drawBitmap(leftMask, 0, 0, paint);
        }

        if (null != rightMask) {
            // The right strip is anchored to the right edge, e.g. w = 300 with a 20px strip draws
            // at x = 280.
            canvas.drawBitmap(rightMask, w - rightMask.getWidth(), 0, paint);
        }
    }

    /**
     *
     * @param radius 圆角半径
     * @param inset 圆角inner距离
     * @param cornerType 圆角类型
     * @param color 背景色
     */
    public void setCorners(int radius, int inset, CornerType cornerType, int color) {

        // Skipping unchanged settings avoids allocating four new bitmaps; diameter needs no check
        // because it follows from radius.
        if (this.radius == radius && this.inset == inset && this.cornerType == cornerType && this.color == color) {
            // nothing to do
            return;
        }
        this.radius = radius;
        this.diameter = radius * 2;
        this.inset = inset;
        this.cornerType = cornerType;
        this.color = color;
        // Uses the current size, which is 0 before layout; in that case the strips are cleared now
        // and built on the first onSizeChanged.
        rebuildMasks(getWidth(), getHeight());
    }

    private void rebuildMasks(int w, int h) {
        // A color of 0 is fully transparent, so a mask would show nothing; this branch returns
        // without invalidate().
        if (w == 0 || h == 0 || color == 0 || cornerType == CornerType.NONE) {
            // 不做遮罩
            topMask = null;
            bottomMask = null;
            leftMask = null;
            rightMask = null;
            return;
        }

        Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(color);

        /**
         * 为了平移方便设置成一样长度进行draw
         */
        int topHeight = radius + inset;

        // topMask
        Bitmap cornerTop = Bitmap.createBitmap(w, topHeight, BITMAP_CONFIG);
        // The shape is drawn in full-view coordinates, and the bitmap clips it to its own bounds;
        // only the part of the shape within topHeight of the top edge is cut from this strip.
        Canvas canvas = new Canvas(cornerTop);
        // The same paint is reused for every strip, so the erase mode must be cleared before each
        // fill; otherwise the fill would erase instead of paint.
        cornerPaint.setXfermode(null);
        canvas.drawRect(0, 0, w, topHeight, cornerPaint);
        cornerPaint.setXfermode(clearXfermode);
        drawCorners(canvas, cornerPaint, w, h);
        this.topMask = cornerTop;

        // bottomMask
        Bitmap cornerBottom = Bitmap.createBitmap(w, topHeight, BITMAP_CONFIG);
        Canvas canvasBottom = new Canvas(cornerBottom);
        cornerPaint.setXfermode(null);
        canvasBottom.drawRect(0, 0, w, topHeight, cornerPaint);
        cornerPaint.setXfermode(clearXfermode);
        // Shifts view coordinates so the view's bottom edge meets the strip's bottom edge, e.g. h
        // = 200, topHeight = 20: translate by -180, so view y 180..200 maps to strip y 0..20.
        canvasBottom.translate(0, topHeight - h);
        drawCorners(canvasBottom, cornerPaint, w, h);
        // Restores the matrix after the cut; this canvas is not used again afterwards.
        canvasBottom.translate(0, -(topHeight - h));
        this.bottomMask = cornerBottom;

        // leftMask
        Bitmap cornerLeft = Bitmap.createBitmap(topHeight, h, BITMAP_CONFIG);
        final Canvas canvasLeft = new Canvas(cornerLeft);
        cornerPaint.setXfermode(null);
        canvasLeft.drawRect(0, 0, topHeight, h, cornerPaint);
        cornerPaint.setXfermode(clearXfermode);
        // The left strip starts at view x = 0, so the shape needs no shift here.
        drawCorners(canvasLeft, cornerPaint, w, h);
        this.leftMask = cornerLeft;

        // rightMask
        Bitmap cornerRight = Bitmap.createBitmap(topHeight, h, BITMAP_CONFIG);
        final Canvas canvasRight = new Canvas(cornerRight);
        cornerPaint.setXfermode(null);
        canvasRight.drawRect(0, 0, topHeight, h, cornerPaint);
        cornerPaint.setXfermode(clearXfermode);
        // Shifts so view x = w - topHeight maps to 0, e.g. w = 300, topHeight = 20 gives a shift
        // of -280.
        canvasRight.translate(topHeight - w, 0);
        drawCorners(canvasRight, cornerPaint, w, h);
        canvasRight.translate(w - topHeight, 0);
        this.rightMask = cornerRight;

        // Requests a redraw so dispatchDraw draws the new strips.
        invalidate();
    }

    /**
     * Draws the part that must stay visible: a shape inset by inset on every side, built from
     * diameter-sized round rects where a corner should be rounded and plain rects that give square
     * corners elsewhere. rebuildMasks calls this with the DST_OUT paint, so the shape is erased
     * from the strip. w and h are always the full view size, whichever strip is being cut.
     */
    private void drawCorners(Canvas canvas, Paint cornerPaint, float w, float h) {

        // outterRight and outterBottom are the right and bottom edges of the shape, pulled in from
        // the view size by inset.
        float outterRight = w - inset;
        float outterBottom = h - inset;

        switch (cornerType) {
            case ALL:
                canvas.drawRoundRect(new RectF(inset, inset, outterRight, outterBottom), radius, radius, cornerPaint);
                break;
            case LEFT_TOP:
                drawLeftTopCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case RIGHT_TOP:
                drawRightTopCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case LEFT_BOTTOM:
                drawLeftBottomCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case RIGHT_BOTTOM:
                drawRightBottomCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case TOP:
                drawTopCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case BOTTOM:
                drawBottomCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case LEFT:
                drawLeftCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case RIGHT:
                drawRightCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case OTHER_TOP_LEFT:
                drawOtherTopLeftCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case OTHER_TOP_RIGHT:
                drawOtherTopRightCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case OTHER_BOTTOM_LEFT:
                drawOtherBottomLeftCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case OTHER_BOTTOM_RIGHT:
                drawOtherBottomRightCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case DIAGONAL_FROM_TOP_LEFT:
                drawDiagonalTopLeftCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            case DIAGONAL_FROM_TOP_RIGHT:
                drawDiagonalTopRightCorners(canvas, cornerPaint, outterRight, outterBottom);
                break;
            // NONE draws the same shape as ALL here, although rebuildMasks returns before calling
            // this method when the type is NONE.
            case NONE:
            default:
                canvas.drawRoundRect(new RectF(inset, inset, outterRight, outterBottom), radius, radius, cornerPaint);
                break;
        }

    }

    private void drawLeftTopCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        // One corner-sized round rect rounds only the top-left corner; the rects cover the rest
        // with square corners. Example: radius 10, inset 0, a 100x50 view gives a round rect
        // (0,0,20,20), a rect (0,10,10,50) and a rect (10,0,100,50).
        canvas.drawRoundRect(new RectF(inset, inset, inset + diameter, inset + diameter), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset, inset + radius, inset + radius, outterBottom), cornerPaint);
        canvas.drawRect(new RectF(inset + radius, inset, outterRight, outterBottom), cornerPaint);
    }

    private void drawRightTopCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        canvas.drawRoundRect(new RectF(outterRight - diameter, inset, outterRight, inset + diameter), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset, inset, outterRight - radius, outterBottom), cornerPaint);
        canvas.drawRect(new RectF(outterRight - radius, inset + radius, outterRight, outterBottom), cornerPaint);
    }

    private void drawLeftBottomCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        canvas.drawRoundRect(new RectF(inset, outterBottom - diameter, inset + diameter, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset, inset, inset + diameter, outterBottom - radius), cornerPaint);
        canvas.drawRect(new RectF(inset + radius, inset, outterRight, outterBottom), cornerPaint);
    }

    private void drawRightBottomCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        canvas.drawRoundRect(new RectF(outterRight - diameter, outterBottom - diameter, outterRight, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset,inset, outterRight - radius, outterBottom), cornerPaint);
        canvas.drawRect(new RectF(outterRight - radius, inset, outterRight, outterBottom - radius), cornerPaint);
    }

    private void drawTopCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        // A full-width round rect only diameter tall rounds both top corners; the rect starting at
        // inset + radius squares off its lower corners down to the bottom.
        canvas.drawRoundRect(new RectF(inset, inset, outterRight, inset + diameter), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset, inset + radius, outterRight, outterBottom), cornerPaint);
    }

    private void drawBottomCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        canvas.drawRoundRect(new RectF(inset, outterBottom - diameter, outterRight, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset, inset, outterRight, outterBottom - radius), cornerPaint);
    }

    private void drawLeftCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        canvas.drawRoundRect(new RectF(inset, inset, inset + diameter, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset + radius, inset, outterRight, outterBottom), cornerPaint);
    }

    private void drawRightCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        canvas.drawRoundRect(new RectF(outterRight - diameter, inset, outterRight, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset, inset, outterRight - radius, outterBottom), cornerPaint);
    }

    private void drawOtherTopLeftCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        // The bottom band and the right band round three corners between them; the rect leaves the
        // top-left corner square.
        canvas.drawRoundRect(new RectF(inset, outterBottom - diameter, outterRight, outterBottom), radius, radius, cornerPaint);
        canvas.drawRoundRect(new RectF(outterRight - diameter, inset, outterRight, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset, inset, outterRight - radius, outterBottom - radius), cornerPaint);
    }

    private void drawOtherTopRightCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        // The left band and the bottom band round three corners; the rect reaching the right edge
        // leaves the top-right corner square.
        canvas.drawRoundRect(new RectF(inset, inset, inset + diameter, outterBottom), radius, radius, cornerPaint);
        canvas.drawRoundRect(new RectF(inset, outterBottom - diameter, outterRight, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset + radius, inset, outterRight, outterBottom - radius), cornerPaint);
    }

    private void drawOtherBottomLeftCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        // The top band and the right band round three corners; the rect reaching the bottom edge
        // leaves the bottom-left corner square.
        canvas.drawRoundRect(new RectF(inset, inset, outterRight, inset + diameter), radius, radius, cornerPaint);
        canvas.drawRoundRect(new RectF(outterRight - diameter, inset, outterRight, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset, inset + radius, outterRight - radius, outterBottom), cornerPaint);
    }

    private void drawOtherBottomRightCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        // The top band and the left band round three corners; the rect ending at the far edges
        // leaves the bottom-right corner square.
        canvas.drawRoundRect(new RectF(inset, inset, outterRight, inset + diameter), radius, radius, cornerPaint);
        canvas.drawRoundRect(new RectF(inset, inset, inset + diameter, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset + radius, inset + radius, outterRight, outterBottom), cornerPaint);
    }

    private void drawDiagonalTopLeftCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        // Round rects at the top-left and bottom-right corners; the two overlapping rects fill
        // everything else, so the top-right and bottom-left corners stay square.
        canvas.drawRoundRect(new RectF(inset, inset, inset + diameter, inset + diameter), radius, radius, cornerPaint);
        canvas.drawRoundRect(new RectF(outterRight - diameter, outterBottom - diameter, outterRight, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset, inset + radius, outterRight - radius, outterBottom), cornerPaint);
        canvas.drawRect(new RectF(inset + radius, inset, outterRight, outterBottom - radius), cornerPaint);
    }

    private void drawDiagonalTopRightCorners(Canvas canvas, Paint cornerPaint, float outterRight, float outterBottom) {
        // Round rects at the top-right and bottom-left corners; the two rects square off the
        // top-left and bottom-right corners.
        canvas.drawRoundRect(new RectF(outterRight - diameter, inset, outterRight, inset + diameter), radius, radius, cornerPaint);
        canvas.drawRoundRect(new RectF(inset, outterBottom - diameter, inset + diameter, outterBottom), radius, radius, cornerPaint);
        canvas.drawRect(new RectF(inset, inset, outterRight - radius, outterBottom - radius), cornerPaint);
        canvas.drawRect(new RectF(inset + radius, inset + radius, outterRight, outterBottom), cornerPaint);
    }

    /**
     * Each constant carries the integer code that loadAttributes reads from attribute index 3 and
     * passes to fromValue.
     */
    public enum CornerType {
        OTHER_TOP_LEFT(15),
        OTHER_TOP_RIGHT(14),
        OTHER_BOTTOM_LEFT(13),
        OTHER_BOTTOM_RIGHT(12),
        DIAGONAL_FROM_TOP_LEFT(11),
        DIAGONAL_FROM_TOP_RIGHT(10),
        ALL(9),
        LEFT_TOP(8),
        LEFT_BOTTOM(7),
        RIGHT_TOP(6),
        RIGHT_BOTTOM(5),
        LEFT(4),
        RIGHT(3),
        BOTTOM(2),
        TOP(1),
        NONE(0);

        private int value;

        CornerType(int value) {
            this.value = value;
        }

        /**
         * Maps the codes 0 to 15 to constants; any other code keeps the initial NONE, which turns
         * masking off.
         */
        private static CornerType fromValue(int type) {
            CornerType cornerType = NONE;
            switch (type) {
                case 0:
                    cornerType = NONE;
                    break;
                case 1:
                    cornerType = TOP;
                    break;
                case 2:
                    cornerType = BOTTOM;
                    break;
                case 3:
                    cornerType = RIGHT;
                    break;
                case 4:
                    cornerType = LEFT;
                    break;
                case 5:
                    cornerType = RIGHT_BOTTOM;
                    break;
                case 6:
                    cornerType = RIGHT_TOP;
                    break;
                case 7:
                    cornerType = LEFT_BOTTOM;
                    break;
                case 8:
                    cornerType = LEFT_TOP;
                    break;
                case 9:
                    cornerType = ALL;
                    break;
                case 10:
                    cornerType = DIAGONAL_FROM_TOP_RIGHT;
                    break;
                case 11:
                    cornerType = DIAGONAL_FROM_TOP_LEFT;
                    break;
                case 12:
                    cornerType = OTHER_BOTTOM_RIGHT;
                    break;
                case 13:
                    cornerType = OTHER_BOTTOM_LEFT;
                    break;
                case 14:
                    cornerType = OTHER_TOP_RIGHT;
                    break;
                case 15:
                    cornerType = OTHER_TOP_LEFT;
                    break;
            }
            return cornerType;
        }
    }
}
