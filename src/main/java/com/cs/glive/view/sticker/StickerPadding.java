/*
 * Holds four pixel insets for a sticker's text. Each is given once to the constructor, is final,
 * and is read back through its getter; the class does nothing else.
 */
package com.cs.glive.view.sticker;

/**
 * Padding of a text sticker's text inside its drawable, in pixels.
 */
public class StickerPadding {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public StickerPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
