/*
 * Landscape key tests, run with the land qualifier so the scientific keys are laid out. They check
 * parentheses, the tighter-binding yx, x_sqrt_y and ee keys, the one-operand keys and their domain
 * errors, degree and radian mode, the second key's swap of functions, pi and rand, and the longer
 * input limit.
 */
package com.draberen.calculator;

import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The landscape keys, and the rules they rest on. */
@Config(qualifiers = "land")
public class ScientificTest extends CalculatorTestBase {

    @Test
    public void parenthesesGroupBeforeMultiply() {
        // Closing the group folds 3+4 and shows 7; equal then gives 2*7.
        press("digit2 mul leftparen digit3 add digit4 rightparen");
        assertEquals("7", display());
        press("equal");
        assertEquals("14", display());
    }

    @Test
    public void closingAfterAnOperatorUsesTheShownValue() {
        // The missing operand is the shown 2, so the group becomes 2+2.
        press("leftparen digit2 add rightparen");
        assertEquals("4", display());
    }

    @Test
    public void equalsClosesOpenParentheses() {
        // equal closes the open group itself, giving the same 14.
        press("digit2 mul leftparen digit3 add digit4 equal");
        assertEquals("14", display());
    }

    @Test
    public void powerRootAndExponentBindTighterThanMultiply() {
        press("digit2 yx digit3 equal");
        assertEquals("8", display());
        press("digit8 x_sqrt_y digit3 equal");
        assertEquals("2", display());
        press("digit1 dot digit5 ee digit3 equal");
        assertEquals("1500", display());
        // yx binds first: 3 yx 2 is 9, then 2*9 is 18.
        press("digit2 mul digit3 yx digit2 equal");
        assertEquals("18", display());
    }

    @Test
    public void oddRootOfANegativeIsNegativeAndEvenRootIsAnError() {
        // Traced: -8 with 3 gives -2, while -4 with 2 has no real result.
        press("digit8 neg x_sqrt_y digit3 equal");
        assertEquals("-2", display());
        press("digit4 neg x_sqrt_y digit2 equal");
        assertEquals("error", display());
    }

    @Test
    public void unaryKeysApplyToTheShownValue() {
        // Each case starts fresh because a typed digit replaces the last result; second turns on
        // for log2x, and the trailing second turns it off after twoc.
        String[][] cases = {
                {"digit5 digit0 mod", "0.5"}, {"digit4 reci", "0.25"}, {"digit3 x2", "9"}, {"digit2 x3", "8"},
                {"digit5 fac", "120"}, {"digit9 sqrt", "3"}, {"digit1 digit0 digit0 log", "2"}, {"digit1 ln", "0"},
                {"digit0 ex", "1"}, {"second digit8 log2x", "3"}, {"digit1 digit0 twoc second", "1024"}};
        for (String[] c : cases) {
            press(c[0]);
            assertEquals(c[0], c[1], display());
        }
    }

    @Test
    public void unaryKeysOutsideTheirDomainShowTheError() {
        press("digit1 neg sqrt");
        assertEquals("error", display());
        press("digit1 neg fac");
        assertEquals("error", display());
        press("digit0 ln");
        assertEquals("error", display());
        press("digit0 dot digit0 reci");
        assertEquals("error", display());
    }

    @Test
    public void trigonometryFollowsDegreesAndRadians() {
        ImageView radDeg = key("rad_deg");
        assertEquals(R.drawable.pic_deg, shadowOf(radDeg.getBackground()).getCreatedFromResId());
        press("digit3 digit0 sin");
        // Compared as a number within 1e-15, not as text.
        assertEquals(0.5, Double.parseDouble(display()), 1e-15);
        press("digit1 second tan_reci");
        assertEquals("45", display());
        press("rad");
        assertEquals(R.drawable.pic_rad, shadowOf(radDeg.getBackground()).getCreatedFromResId());
        // Pressing rad hides rad and swaps the rad_deg indicator; deg later shows rad again.
        assertFalse(key("rad").isShown());
        press("digit1 tan_reci");
        assertEquals(Math.PI / 4, Double.parseDouble(display()), 1e-15);
        press("deg digit0 dot digit5 cos_reci");
        assertEquals(60, Double.parseDouble(display()), 1e-12);
        assertTrue(key("rad").isShown());
    }

    @Test
    public void secondKeySwapsPrimaryAndSecondFunctions() {
        press("second");
        assertEquals(R.drawable.nd2_highlight, shadowOf(((ImageView) key("second")).getDrawable()).getCreatedFromResId());
        for (String k : new String[] {"sin", "cos", "tan", "ln", "sinh", "cosh", "tanh", "ex"}) {
            assertFalse(k, key(k).isShown());
        }
        // cosh_reci of 1 is 0; pressing second again brings back cosh, sinh and tanh.
        press("digit1 cosh_reci");
        assertEquals("0", display());
        press("second digit0 cosh");
        assertEquals("1", display());
        assertFalse(key("cosh_reci").isShown());
        press("digit1 sinh");
        assertEquals(Math.sinh(1), Double.parseDouble(display()), 1e-15);
        press("digit1 tanh");
        assertEquals(Math.tanh(1), Double.parseDouble(display()), 1e-15);
    }

    @Test
    public void piAndRandomReplaceTheShownValue() {
        press("digit7 pi");
        // Only the first sixteen characters are checked, so the test does not depend on how the
        // tail is rounded.
        assertEquals("3.14159265358979", display().substring(0, 16));
        press("rand");
        double first = Double.parseDouble(display());
        press("rand");
        double second = Double.parseDouble(display());
        // Both values lie in [0, 1) and differ, so each press draws a new number.
        assertTrue(first >= 0 && first < 1 && second >= 0 && second < 1 && first != second);
    }

    @Test
    public void landscapeInputStopsAtTwentyEightDigits() {
        // Thirty nines are pressed, two beyond the landscape limit.
        for (int i = 0; i < 30; i++) {
            press("digit9");
        }
        assertEquals(28, display().length());
    }
}
