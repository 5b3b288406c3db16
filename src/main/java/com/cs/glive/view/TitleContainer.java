/*
 * Tab title row that draws a highlight bar under the selected item, plus an optional bottom line
 * and dividers between items. Items are treated as equal-width slices of the row. updateIndicator
 * computes the bar's rectangle from percent, a fractional item index, and it is recomputed on size
 * change and by each setter. dispatchDraw paints the bar after the children so it lies on top of
 * them.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.gau.go.gostaticsdk.utils.DensityUtils;

/**
 * 标题栏view，带色条滚动
 * 
 * 
 */
public class TitleContainer extends LinearLayout {
	private Paint linePaint;
	private Paint dividerPaint;

	/**
	 * 选中位置
	 */
	private float percent = 0.f;

	/**
	 * 高亮色条
	 */
	private Rect indicatorRect;

	/**
	 * 高亮色条高度
	 */
	private int lineHeight = DensityUtils.dip2px(2);

	/**
	 * 高亮色条底部位置距离
	 */
	private int lineBottomPadding = 0;

	/**
	 * 高亮色条在item中占比
	 */
	private float linePercent = 1.f;

	/**
	 * 是否显示分隔符
	 */
	private boolean showDivider = false;

	/**
	 * 分隔符高度
	 */
	private int dividerHeight = DensityUtils.dip2px(18);

	/**
	 * 分隔符宽度
	 */
	private int dividerWidth = 1;

	public TitleContainer(Context context) {
		super(context);
		init();
	}

	public TitleContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorHighlight));
		indicatorRect = new Rect();

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setColor(0xFFFFFFFF);

		// Lets children draw past their own bounds.
		setClipChildren(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateIndicator(w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (showDivider) {
			// Bottom line along the last pixel row, drawn only when dividers are enabled.
			canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
		}

		// 画色条
		canvas.drawRect(indicatorRect, linePaint);

		int childCount = getChildCount();
		if (childCount < 2 | !showDivider)
			return;

		// Dividers sit at multiples of width / count; with height 48 and divider height 18, each
		// runs from y 15 to 33, centered.
		int childWidth = getWidth() / childCount;

		int top = (getHeight() - dividerHeight) / 2;
		int bottom = getHeight() - top;
		// 第一个的分隔符从第二个view坐标继续绘制
		for (int i = 1; i < childCount; i++) {
			int left = i * childWidth;
			canvas.drawLine(left, top, left + dividerWidth, bottom, dividerPaint);
		}
	}

	/**
	 * Accepts fractional values, so the bar can slide between items.
	 */
	public void setPercent(float percent) {
		this.percent = percent;
		updateIndicator(getWidth(), getHeight());
		invalidate();
	}

	public void setLineHeight(int height) {
		if (lineHeight == height) {
			return;
		}

		lineHeight = height;
		updateIndicator(getWidth(), getHeight());
		invalidate();
	}

	public void setLineBottomPadding(int lineBottomPadding) {
		if (this.lineBottomPadding == lineBottomPadding) {
			return;
		}

		this.lineBottomPadding = lineBottomPadding;
		updateIndicator(getWidth(), getHeight());
		invalidate();
	}

	public void setLinePercent(float linePercent) {
		if (this.linePercent == linePercent) {
			return;
		}
		this.linePercent = linePercent;
		updateIndicator(getWidth(), getHeight());
		invalidate();
	}

	public void setLineColor(int color) {
		linePaint.setColor(color);
		invalidate();
	}
	private void updateIndicator(int w, int h) {
		// Zero and one child both count as one item, so the width division never divides by zero.
		int itemCount = getChildCount() > 1 ? getChildCount() : 1;
		float lastIndex = itemCount - 1;
		// 选中位置不超过最后一项
		float change = percent > lastIndex ? lastIndex : percent;
		// The integer division happens first, so a 301-wide row with 3 items gives 100.
		float itemW = w / itemCount;
		int diff = (int) ((1.f - linePercent) * itemW / 2);
		// With w 300, three items, percent 1.5 and linePercent 0.5: itemW is 100 and diff is 25,
		// so the bar spans x 175 to 225; with h 48, lineHeight 4 and no padding it spans y 44 to
		// 48.
		indicatorRect.set((int) (change * itemW) + diff, h - lineHeight - lineBottomPadding, (int) (change * itemW + itemW - diff),
				h - lineBottomPadding);
	}

	/**
	 * Only stores the flag, which takes effect on the next redraw.
	 */
	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

}
