/*
 * Portrait keypad tests: each presses keys by id name, then reads the display as the logic replays
 * it, and checks key visibility and the mHighlight flag of a key. Cases trace input limits,
 * operator precedence and folding, repeated equal, the c and ac keys, sign, errors, division
 * precision and the mr, madd, mminus and mc keys.
 */
package com.draberen.calculator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The portrait keypad, and the rules it rests on. */
public class KeypadTest extends CalculatorTestBase {

    @Test
    public void startShowsPortraitKeypadAndZero() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CalculatorApp);
        assertEquals("0", display());
        assertTrue(key("digit0").isShown());
        assertTrue(key("c").isShown());
        assertFalse(key("ac").isShown());
        assertTrue(key("about").isShown());
        // Null rather than hidden: sin is absent from the portrait layout.
        assertNull(key("sin"));
    }

    @Test
    public void typingReplacesLoneZeroAndTakesOnePoint() {
        // Traced: the leading zeros collapse to one 0, 5 replaces it, and the second dot is
        // ignored, giving 5.27.
        press("digit0 digit0 digit5 dot digit2 dot digit7");
        assertEquals("5.27", display());
    }

    @Test
    public void portraitInputStopsAtThirteenCharactersPointIncluded() {
        // Fourteen digits are pressed and only the first thirteen are kept.
        press("digit1 digit2 digit3 digit4 digit5 digit6 digit7 digit8 digit9 digit1 digit2 digit3 digit4 digit5");
        assertEquals("1234567891234", display());
        // c then ac clears everything; the dot counts toward the thirteen characters, so the final
        // 4 is dropped.
        press("c ac digit1 digit2 digit3 digit4 digit5 digit6 digit7 digit8 digit9 digit1 digit2 digit3 dot digit4");
        assertEquals("123456789123.", display());
    }

    @Test
    public void multiplyGoesBeforeAddAndPendingOperatorIsHighlighted() {
        press("digit2 add digit3 mul");
        assertTrue(highlighted("mul"));
        assertFalse(highlighted("add"));
        press("digit4");
        assertFalse(highlighted("mul"));
        press("equal");
        assertEquals("14", display());
    }

    @Test
    public void operatorOfEqualOrLowerPriorityFoldsWhatCameBefore() {
        // add folds 2*3 into 6 at once and 6+4 gives 10; likewise the second minus folds 10-3 into
        // 7, and 7-2 gives 5.
        press("digit2 mul digit3 add");
        assertEquals("6", display());
        press("digit4 equal");
        assertEquals("10", display());
        press("digit1 digit0 minus digit3 minus");
        assertEquals("7", display());
        press("digit2 equal");
        assertEquals("5", display());
    }

    @Test
    public void secondOperatorReplacesTheFirst() {
        press("digit6 add mul digit2 equal");
        assertEquals("12", display());
        assertFalse(highlighted("add"));
    }

    @Test
    public void repeatedEqualsReappliesLastOperation() {
        press("digit2 add digit3 equal");
        assertEquals("5", display());
        // Each further equal adds the last operand 3 again: 5, 8, 11.
        press("equal");
        assertEquals("8", display());
        press("equal");
        assertEquals("11", display());
    }

    @Test
    public void equalsAfterAnOperatorUsesTheShownValue() {
        // With no second operand the shown 2 is used, so 2+2 gives 4.
        press("digit2 add equal");
        assertEquals("4", display());
    }

    @Test
    public void clearEntryKeepsPendingOperatorAndShowsAllClear() {
        // c clears only the entry 3; the pending add stays, so 2+4 later gives 6.
        press("digit2 add digit3 c");
        assertEquals("0", display());
        assertTrue(key("ac").isShown());
        assertFalse(key("c").isShown());
        assertTrue(highlighted("add"));
        press("digit4");
        assertTrue(key("c").isShown());
        press("equal");
        assertEquals("6", display());
    }

    @Test
    public void allClearDropsThePendingExpression() {
        press("digit2 add digit3 c ac digit4 equal");
        assertEquals("4", display());
        assertFalse(highlighted("add"));
    }

    @Test
    public void signKeyTogglesInputAndResult() {
        press("digit5 neg");
        assertEquals("-5", display());
        press("neg");
        assertEquals("5", display());
        press("add digit3 equal neg");
        assertEquals("-8", display());
    }

    @Test
    public void divisionByZeroShowsErrorAndNextKeyClearsIt() {
        press("digit1 div digit0 equal");
        assertEquals("error", display());
        // The error glyph stands whole at the display's right edge, with no tile painted over it.
        View show = key("show");
        Bitmap shown = Bitmap.createBitmap(show.getWidth(), show.getHeight(), Bitmap.Config.ARGB_8888);
        show.draw(new Canvas(shown));
        Bitmap error = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pic_error);
        // The glyph is right-aligned and centred vertically; the shift halves the spare height.
        int left = shown.getWidth() - error.getWidth(), top = (shown.getHeight() - error.getHeight()) >> 1;
        for (int x = 0; x < error.getWidth(); x++) {
            for (int y = 0; y < error.getHeight(); y++) {
                // Only fully opaque glyph pixels are compared, so edges blended with the
                // background cannot fail the check.
                if (Color.alpha(error.getPixel(x, y)) == 255) {
                    assertEquals(x + "," + y, error.getPixel(x, y), shown.getPixel(left + x, top + y));
                }
            }
        }
        press("digit5");
        assertEquals("5", display());
        press("add digit1 equal");
        assertEquals("6", display());
        // A divisor typed as 0.0 is an error as well.
        press("div digit0 dot digit0 equal");
        assertEquals("error", display());
    }

    @Test
    public void errorInTheFoldEmptiesTheExpression() {
        // add folds 1/0 at once and shows the error; the next add then starts from 0.
        press("digit1 div digit0 add");
        assertEquals("error", display());
        press("add");
        assertEquals("0", display());
    }

    @Test
    public void divisionKeepsItsDigitsUpToTheDisplayWidth() {
        press("digit2 div digit3 equal");
        // 2/3 is cut to the display width, thirteen characters, with the last digit rounded up.
        assertEquals("0.66666666667", display());
    }

    @Test
    public void memoryAddsSubtractsRecallsAndClears() {
        assertFalse(highlighted("mr"));
        press("digit5 madd");
        assertTrue(highlighted("mr"));
        // The stored 5 plus 3 gives 8; mr replaces the typed 1 with it.
        press("digit3 madd digit1 mr");
        assertEquals("8", display());
        // 8 minus 2 leaves 6, again replacing the typed 0.
        press("digit2 mminus digit0 mr");
        assertEquals("6", display());
        press("mc");
        assertFalse(highlighted("mr"));
        // After mc, mr leaves the typed 1 on the display.
        press("digit1 mr");
        assertEquals("1", display());
    }

    @Test
    public void firstMemoryMinusStoresTheNegatedValue() {
        // With nothing stored, mminus stores -5 and lights mr.
        press("digit5 mminus digit1 mr");
        assertEquals("-5", display());
        assertTrue(highlighted("mr"));
    }
}
