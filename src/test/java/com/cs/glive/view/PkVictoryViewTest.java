/*
 * Sets win streaks on a PkVictoryView and reads back the images in its number row. Each child's
 * drawable is mapped to the resource it was created from.
 */
package com.cs.glive.view;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The PK win streak shows one digit image a digit; a streak of none leaves the last one shown. */
@RunWith(RobolectricTestRunner.class)
public class PkVictoryViewTest {

    /**
     * Robolectric's drawable shadow records the resource id a drawable came from, which the test
     * compares with R.drawable ids.
     */
    private static int digit(LinearLayout numbers, int index) {
        return Shadows.shadowOf(((ImageView) numbers.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void streakShowsItsDigitsAndKeepsThemForNone() {
        PkVictoryView view = new PkVictoryView(RuntimeEnvironment.getApplication());
        LinearLayout numbers = (LinearLayout) view.findViewById(R.id.ll_pk_victory_num);

        // 105 gives the images for 1, 0 and 5, left to right.
        view.setVictoryNumber(105);
        assertEquals(3, numbers.getChildCount());
        assertEquals(R.drawable.win_combo1, digit(numbers, 0));
        assertEquals(R.drawable.win_combo0, digit(numbers, 1));
        assertEquals(R.drawable.win_combo5, digit(numbers, 2));

        view.setVictoryNumber(0);
        assertEquals(3, numbers.getChildCount());
        // The row shrinks from three images to one, so the old digit images are removed rather
        // than hidden.
        view.setVictoryNumber(7);
        assertEquals(1, numbers.getChildCount());
        assertEquals(R.drawable.win_combo7, digit(numbers, 0));
    }
}
