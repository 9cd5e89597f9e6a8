/*
 * Drives the real views through the CalculatorTestBase helpers: a quick swipe on the display key
 * removes one digit, a slow swipe or one over a finished result changes nothing, and taps are
 * checked against the playbacks that Robolectric's SoundPool shadow records.
 */
package com.draberen.calculator;

import android.media.SoundPool;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Touches on the real views: the swipe that deletes and the key sounds. */
public class TouchTest extends CalculatorTestBase {

    @Test
    public void fastSwipeOnTheDisplayDeletesTheLastDigit() {
        press("digit1 digit2 digit3");
        // At 100 ms the swipe counts as fast: 123 becomes 12, then 1, then 0 rather than an empty
        // display.
        swipe(key("show"), 100);
        assertEquals("12", display());
        swipe(key("show"), 100);
        swipe(key("show"), 100);
        assertEquals("0", display());
    }

    @Test
    public void slowSwipeDeletesNothing() {
        press("digit1 digit2 digit3");
        swipe(key("show"), 2000);
        assertEquals("123", display());
    }

    @Test
    public void swipeLeavesAResultAlone() {
        press("digit2 add digit3 equal");
        swipe(key("show"), 100);
        assertEquals("5", display());
    }

    @Test
    public void keysPlayTheKeypadSoundAndEqualsTheResultSound() {
        // The pool is read by reflection so its shadow can count playbacks, and clearPlayed drops
        // any sound played before these taps.
        SoundPool pool = ReflectionHelpers.getField(CalculatorApp.getInstance().mSound, "mSoundPool");
        ShadowSoundPool sounds = shadowOf(pool);
        sounds.clearPlayed();
        View show = key("show");
        tap(show);
        assertFalse(sounds.wasResourcePlayed(R.raw.keypad_down));
        tap(key("digit2"));
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.keypad_down).size());
        assertFalse(sounds.wasResourcePlayed(R.raw.result));
        tap(key("add"));
        tap(key("digit3"));
        tap(key("equal"));
        // The count goes from 1 to 3 across add, digit3 and equal, while equal is expected to add
        // the result sound.
        assertEquals(3, sounds.getResourcePlaybacks(R.raw.keypad_down).size());
        assertTrue(sounds.wasResourcePlayed(R.raw.result));
        assertEquals("5", display());
    }
}
