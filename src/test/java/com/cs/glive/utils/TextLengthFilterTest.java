/*
 * Attaches a TextLengthFilter to a real EditText and checks how it measures text. Each character
 * counts as one, and wide characters such as 你 count as two. Text beyond the maximum is cut from
 * the end or refused.
 */
package com.cs.glive.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextLengthFilterTest {

    private EditText field(int max) {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setFilters(new InputFilter[]{new TextLengthFilter(max)});
        return edit;
    }

    @Test
    public void wideCharactersCountTwiceAndTheRestIsCut() {
        EditText edit = field(6);
        edit.setText("ab你好cd");
        // a b 你(2) 好(2) = 6: the "cd" beyond the limit is cut
        assertEquals("ab你好", edit.getText().toString());
    }

    @Test
    public void typingAtTheLimitAddsNothingAndAWideCharacterDoesNotFitInOne() {
        EditText edit = field(5);
        edit.setText("abcd");
        // Four of five are used; 你 needs two, so it is refused whole rather than partly kept.
        edit.getText().append("你");
        assertEquals("abcd", edit.getText().toString());
        // A narrow character still fits into the last free unit, reaching 5 of 5.
        edit.getText().append("e");
        assertEquals("abcde", edit.getText().toString());
        // At five of five, nothing more fits.
        edit.getText().append("f");
        assertEquals("abcde", edit.getText().toString());
    }

    @Test
    public void replacingTextFreesItsRoom() {
        EditText edit = field(4);
        edit.setText("你好");
        // Replacing 你 (two) with "ab" (two) keeps the total at four, so the replacement is let
        // through.
        edit.getText().replace(0, 1, "ab");
        assertEquals("ab好", edit.getText().toString());
        // getExtraLength gives the count beyond one per character: the one wide character in "ab好"
        // adds 1.
        assertEquals(1, TextLengthFilter.getExtraLength("ab好"));
    }
}
