/*
 * Robolectric tests of the about panel that press keys through the base class's press helper and
 * read started intents from the activity's shadow. They cover the version text, three ways of
 * closing the panel, the share intent with its attached image, and the mail intent.
 */
package com.draberen.calculator;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About key's panel: version, closing, share and the support e-mail. */
public class AboutTest extends CalculatorTestBase {

    @Test
    public void aboutShowsTheVersionAndClosesByCloseBackgroundAndBack() {
        press("about");
        assertEquals("V1.1", ((TextView) key("tv_version")).getText().toString());
        // Each pass reopens the panel first, so every closer acts on a shown panel; Back must hide
        // it without finishing the activity.
        for (String closer : new String[] {"close", "about_frame", "back"}) {
            press("about");
            assertTrue(key("layout_info").isShown());
            if (closer.equals("back")) {
                activity.onBackPressed();
                idle();
            } else {
                press(closer);
            }
            assertFalse(closer, key("layout_info").isShown());
            assertFalse(closer + " closes the panel, not the app", activity.isFinishing());
        }
    }

    @Test
    public void shareSendsTheImageToAnInstalledTargetOnly() throws Exception {
        // With only this activity resolving image sends, the test expects share_weibo to stay
        // without a click listener while share_twitter sends.
        installShareTarget(activity, "com.twitter.android/com.twitter.applib.PostActivity");
        press("about share");
        assertTrue(key("layout_share").isShown());
        assertFalse(key("share_weibo").hasOnClickListeners());
        press("share_weibo share_twitter");

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.applib.PostActivity", sent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.share_msg), sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream asset = activity.getAssets().open("share_image.png")) {
            // The shared file must match the bundled share_image.png byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(image.getPath()).toPath()));
        }
        // Pressing the listener-less share_weibo starts nothing, so the queue held just the one
        // send.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emailLineOpensMailtoTheSupportAddress() {
        press("about tv_email");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.support_email), mail.getDataString());
    }
}
