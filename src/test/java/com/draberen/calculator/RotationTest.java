/*
 * Tests of turning the device through Robolectric qualifiers and a configuration change, checking
 * that the activity object stays the same and that the display, highlights, stored value and
 * pending operators carry across both layouts.
 */
package com.draberen.calculator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Calculator handles the turn itself and keeps value, highlights and memory. */
public class RotationTest extends CalculatorTestBase {

    private void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        // The assertSame after this call checks that the activity handles the change itself
        // instead of being recreated.
        controller.configurationChange();
        idle();
    }

    @Test
    public void turningToLandscapeKeepsTheCalculationAndReportsIt() {
        Calculator before = activity;
        press("digit7 madd digit2 add digit4");
        rotate("+land");
        assertSame(before, controller.get());
        assertTrue(key("sin").isShown());
        // Reads the view's mDisplay field directly, where the entry 4 still being typed is kept.
        assertEquals("4", ReflectionHelpers.getField(key("show"), "mDisplay"));
        assertTrue(highlighted("mr"));
        press("mul");
        assertTrue(highlighted("mul"));
        press("digit3 equal");
        assertEquals("14", display());
        // The turn is also expected in the Tracker log tag with the landscape path.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(log -> log.msg.contains("calculator/configure_changed/landscape/1")));
    }

    @Test
    public void pendingPowerAndSecondFunctionsSurviveAPortraitRoundTrip() {
        rotate("+land");
        // The yx pressed in landscape is finished in portrait, 2 and 3 giving 8.
        press("second rad digit2 yx");
        rotate("+port");
        assertTrue(key("about").isShown());
        press("digit3 equal");
        assertEquals("8", display());
        rotate("+land");
        assertTrue(key("sin_reci").isShown());
        assertFalse(key("rad").isShown());
    }
}
