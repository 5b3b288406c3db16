package com.cs.glive.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The united-live diamond bar: the red and blue sides split the bar's width by the two anchors'
 * diamonds, each keeping at least a twentieth of it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitedLiveResultBarTest {

    private static int[] widths(int red, int blue) {
        UnitedLiveResultBar bar = new UnitedLiveResultBar(RuntimeEnvironment.getApplication());
        bar.setRatio(red, blue);
        int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY);
        // The split is taken from the width of the pass before, so the bar is measured twice.
        bar.measure(width, height);
        bar.measure(width, height);
        return new int[]{bar.getChildAt(0).getMeasuredWidth(), bar.getChildAt(1).getMeasuredWidth()};
    }

    @Test
    public void diamondsSplitTheBar() {
        int[] split = widths(300, 700);
        assertEquals(300, split[0]);
        assertEquals(700, split[1]);
    }

    @Test
    public void aSideWithFewOrNoDiamondsKeepsAFloor() {
        int[] split = widths(0, 10);
        assertEquals(50, split[0]);
        assertEquals(950, split[1]);
        split = widths(1000, 1);
        assertEquals(950, split[0]);
        assertEquals(50, split[1]);
    }

    @Test
    public void noDiamondsOnEitherSideSplitEvenly() {
        int[] split = widths(0, 0);
        assertEquals(500, split[0]);
        assertEquals(500, split[1]);
    }
}
