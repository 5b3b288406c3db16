/*
 * Tab label whose text color blends between a start and an end color. setPercent stores the
 * progress, and updateTextColor blends each ARGB channel linearly, so 0 gives startColor and 1
 * gives endColor. The tag index is what the ExpandedViewPagerLayout.TitleItem interface reads
 * back.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.cs.glive.view.effect.RippleTextView;

/**
 * 选项卡标签，带滑动色值变化相关逻辑
 * 
 * 
 */
public class TitleItemView extends RippleTextView implements ExpandedViewPagerLayout.TitleItem {
	/**
	 * view的index，tag
	 */
	private int tagIndex = 0;

	/**
	 * 标签初始颜色
	 */
	private int startColor;

	/**
	 * 标签最终颜色
	 */
	private int endColor;

	/**
	 * 颜色过渡层级，在[0,1]，
	 * 
	 * 为0则颜色为startColor
	 * 
	 * 为1则颜色为endColor
	 */
	private float colorProgress;

	public TitleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTagIndex(int tagIndex) {
		this.tagIndex = tagIndex;
	}

	@Override
	public int getTagIndex() {
		return tagIndex;
	}

	@Override
	public void setTitleSelected(boolean selected) {

	}

	@Override
	public void setPercent(float percent) {
		this.colorProgress = percent;
		updateTextColor();
	}

	private void updateTextColor() {
		setTextColor(Color.argb(interpolate(Color.alpha(startColor), Color.alpha(endColor), colorProgress),
				interpolate(Color.red(startColor), Color.red(endColor), colorProgress), interpolate(Color.green(startColor),
						Color.green(endColor), colorProgress), interpolate(Color.blue(startColor), Color.blue(endColor),
						colorProgress)));
		invalidate();
	}

	private int interpolate(int a, int b, float progress) {
		// Linear blend truncated to an int: from 0 to 255 at 0.5 gives 127.
		return (int) (a + (b - a) * progress);
	}

}
