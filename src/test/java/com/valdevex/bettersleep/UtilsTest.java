/*
 * Pins the helpers in Utils: score colours at each level boundary and out of range, 12- and
 * 24-hour times, and string-to-int parsing with its fallback.
 */
package com.valdevex.bettersleep;

import static org.junit.Assert.assertEquals;

import com.valdevex.bettersleep.util.Utils;

import org.junit.Test;

public class UtilsTest extends AppTest {

    @Test
    public void scoresTakeTheColourOfTheirLevel() {
        // Scores above 90 take level0, 90 takes level1, 80 takes level2 and 70 takes level3. 60
        // and below take level4, and so do -5 and 101, which are out of range.
        int[][] levels = { { 100, R.color.level0 }, { 91, R.color.level0 }, { 90, R.color.level1 },
                { 80, R.color.level2 }, { 70, R.color.level3 }, { 60, R.color.level4 }, { 0, R.color.level4 },
                { -5, R.color.level4 }, { 101, R.color.level4 } };
        for (int[] level : levels) {
            assertEquals(app.getResources().getColor(level[1]), Utils.getScoreColor(app, level[0]));
        }
    }

    @Test
    public void timesAndNumbersReadAsShown() {
        // In the 12-hour form 15 becomes 3, 12 stays 12, and the hour gets no leading zero.
        // Minutes are always shown with two digits.
        assertEquals("15:05", Utils.getTime(15, 5, true));
        assertEquals("3:05", Utils.getTime(15, 5, false));
        assertEquals("12:00", Utils.getTime(12, 0, false));
        assertEquals("7:30", Utils.getTime(7, 30, false));
        // "3.7" truncates to 3, while "null", a blank and a non-number all fall back to the given
        // default.
        assertEquals(3, Utils.convertToInt("3.7", -1));
        assertEquals(-1, Utils.convertToInt("null", -1));
        assertEquals(-1, Utils.convertToInt(" ", -1));
        assertEquals(-1, Utils.convertToInt("x", -1));
    }
}
