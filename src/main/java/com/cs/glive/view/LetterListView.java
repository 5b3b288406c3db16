/*
 * A vertical A–Z index bar that drives a RecyclerView. setData maps each uppercase initial to the
 * first item index that carries it and attaches a scroll listener. Touches on the bar turn the y
 * coordinate into a letter and scroll the list so that letter's first item sits at the top. The
 * same listener keeps the highlighted letter in step with the first visible item. It also finishes
 * scrolls that scrollToPosition leaves pending through scrollPending and pendingPosition. setData
 * must run before touches can scroll anything.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.CountryListFragment;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LetterListView  extends View {

    private String[] letters = {"A","B","C","D","E","F","G","H","I","J","K",
            "L","M","N","O","P","Q","R","S","T","U",
            "V","W","X","Y","Z"};

    /**
     * Pixel height of the glyph "A". onMeasure measures it and onDraw uses it for row spacing.
     */
    private int textHeight;
    private RecyclerView recyclerView;
    /**
     * Set when the target lay below the visible range; the next onScrolled consumes it once.
     */
    private boolean scrollPending;
    private int pendingPosition;
    private Paint p = new Paint();
    /**
     * Index into letters of the highlighted entry; -1 means nothing is highlighted yet.
     */
    private int selectedIndex = -1;
    private Rect mTextRect = new Rect();

    private boolean touching = false;

    private Map<String, Integer> letterPositions = new HashMap<>();   //存储一个map，key为索引的字母，value为数据的位置

    public LetterListView(Context context) {
        super(context);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getTextBounds(String text, int start, int end, Rect bounds) 方法：测量文字的显示范围
        p.setTextSize(ScreenUtil.spToPx(10)); //sp值
        p.getTextBounds("A", 0, 1, mTextRect);
        // The width is one glyph plus 24dp of padding.
        int textWidth = mTextRect.width() + ScreenUtil.dpToPx(24);

        textHeight = mTextRect.height(); //获取字母高度

        //设置宽度为字母宽度，高度为所有字母高度加上字母间距
        int desiredWidth = textWidth;
        // 26 glyph rows plus 25 gaps of 8sp between them.
        int desiredHeight = letters.length * textHeight + ScreenUtil.spToPx(8) * (letters.length - 1);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int width;
        // The height spec is ignored, and the desired height is always used.
        int height = desiredHeight;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Under EXACTLY the measured width still takes the desired width, not the size the
            // parent gave.
            width = desiredWidth;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean needRedraw = touching;
        final int width = getWidth();
        for (int i = 0; i < letters.length; i++) {
            p.setAntiAlias(true);
            p.setTextSize(ScreenUtil.spToPx(10));
            p.setColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            if (i == selectedIndex) {
                p.setColor(ContextCompat.getColor(getContext(), R.color.colorHighlight));
            }
            // Centres each letter horizontally in the view.
            float xPos = width / 2 - p.measureText(letters[i]) / 2;
            // The baseline of row i is one glyph height down, plus i steps of (glyph height +
            // 8dp).
            float yPos = textHeight + i * (textHeight + ScreenUtil.dpToPx(8));
            canvas.drawText(letters[i], xPos, yPos, p);
            // Resets the paint so each row starts clean; antialias, size and colour are set again
            // at the top of the loop.
            p.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldIndex = selectedIndex;
        // Splits the view height evenly into 26 bands. With height 520 and y 130, 130/520*26 =
        // 6.5, which truncates to 6, "G".
        final int letterIndex = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Scrolls only when the finger enters a different band, so repeated events inside
                // one band do nothing. Indexes outside 0..25 are ignored.
                if (oldIndex != letterIndex) {
                    if (letterIndex >= 0 && letterIndex < letters.length) {
                        scrollToLetter(letters[letterIndex]);
                        selectedIndex = letterIndex;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (oldIndex != letterIndex) {
                    if (letterIndex >= 0 && letterIndex < letters.length) {
                        scrollToLetter(letters[letterIndex]);
                        selectedIndex = letterIndex;
                        invalidate();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                touching = false;
                invalidate();
                break;
        }
        // Consumes every event so the whole gesture stays with this view.
        return true;
    }

    /**
     * 根据字母滚动RecyclerView
     */
    public void scrollToLetter(String letter) {
        if (letterPositions != null && recyclerView != null) {
            // A letter with no item is skipped, and the list stays where it is.
            if (letterPositions.containsKey(letter)) {
                int position = letterPositions.get(letter);
                // The list's layout manager must be a LinearLayoutManager, or this cast throws.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                scrollToPosition(layoutManager, recyclerView, position);
            }
        }
    }

    /**
     * 滑动到特定位置
     */
    public void scrollToPosition(LinearLayoutManager mLayoutManager, RecyclerView mRecyclerView, int n) {
        int firstItem = mLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLayoutManager.findLastVisibleItemPosition();
        // At or above the first visible item, a plain scrollToPosition places the target at the
        // top.
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            // The target is on screen at child index n - firstItem; scrolling by its top offset
            // moves it to the top edge.
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            // 目标在可见范围之后：先滚动到目标，滚动回调中再把它移到顶部
            mRecyclerView.scrollToPosition(n);
            pendingPosition = n;
            scrollPending = true;
        }
    }

    /**
     * Each label needs at least one character because charAt(0) is read. Only the first index for
     * each initial is kept: items "Chad", "China" map "C" to the index of "Chad".
     */
    public void setData(RecyclerView recyclerView, final ArrayList<CountryListFragment.Country> items) {

        String newCahr;
        for (int i = 0; i < items.size(); i++) {
            newCahr = String.valueOf(items.get(i).label.charAt(0)).toUpperCase();
            if (!letterPositions.containsKey(newCahr)) { //只包含字母首次出现的位置
                letterPositions.put(newCahr, i);
            }
        }
        this.recyclerView = recyclerView;

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                // The first visible item's initial picks the highlighted letter; an initial
                // outside A–Z leaves the highlight unchanged.
                String firstLetter = String.valueOf(items.get(firstPos).label.charAt(0)).toUpperCase();
                for (int i = 0; i < letters.length; ++i) {
                    if (letters[i].equals(firstLetter) && selectedIndex != i) {
                        selectedIndex = i;
                        invalidate();
                        break;
                    }
                }
                if (scrollPending) {
                    scrollPending = false;
                    // Turns the pending adapter position into a child index relative to the first
                    // visible item. If that child is not laid out, the pending scroll is dropped.
                    int n = pendingPosition - firstPos;
                    if (n >= 0 && n < LetterListView.this.recyclerView.getChildCount()) {
                        int top = LetterListView.this.recyclerView.getChildAt(n).getTop();
                        LetterListView.this.recyclerView.scrollBy(0, top);
                    }
                }
            }
        });
    }
}
