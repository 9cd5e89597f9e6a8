package com.draberen.calculator;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.draberen.calculator.update.UpdateSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its Android host here; not a test, it asserts nothing.
 * mvn -q test -Dtest=AppStart [-Dland=true] [-Dkeys="digit2 add digit3 equal"] [-Dshot=file.png]
 *     [-Dwifi=true] [-Dapps="com.twitter.android/com.twitter.applib.PostActivity ..."]
 * Starts the manifest's CalculatorApp and Calculator, lets the update check run 2 s after the start,
 * taps the keys named by their R.id names on the real views, prints the display and saves a
 * screenshot. More words: rotate turns the device, swipe swipes fast across the display, back
 * presses Back, download and cancel press the update dialog's buttons, complete finishes the last
 * download as the device's DownloadManager would. wifi=true puts the device on Wi-Fi; apps installs
 * the named activities as receivers of shared images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("wifi")) {
            CalculatorTestBase.wifiOn(app);
        }
        for (String name : System.getProperty("apps", "").trim().split("\\s+")) {
            if (!name.isEmpty()) {
                CalculatorTestBase.installShareTarget(app, name);
            }
        }
        boolean land = Boolean.getBoolean("land");
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        ActivityController<Calculator> controller = Robolectric.buildActivity(Calculator.class).setup();
        Calculator activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        CalculatorTestBase.finishUpdateTask();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (key.equals("rotate")) {
                land = !land;
                RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
                controller.configurationChange();
                CalculatorTestBase.idle();
            } else if (key.equals("swipe")) {
                CalculatorTestBase.swipe(activity.findViewById(R.id.show), 100);
            } else if (key.equals("back")) {
                activity.onBackPressed();
                CalculatorTestBase.idle();
            } else if ((key.equals("download") || key.equals("cancel")) && dialog != null && dialog.isShowing()) {
                dialog.getButton(key.equals("download") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                CalculatorTestBase.idle();
            } else if (key.equals("complete") && downloads.getRequestCount() > 0) {
                CalculatorTestBase.completeDownload(app, downloads.getRequestCount() - 1);
                CalculatorTestBase.idle();
            } else if (!key.isEmpty()) {
                View v = activity.findViewById(R.id.class.getField(key).getInt(null));
                if (v != null && v.isShown()) {
                    CalculatorTestBase.tap(v);
                    CalculatorTestBase.finishUpdateTask();
                } else {
                    System.out.println("key " + key + " is not on the screen");
                }
            }
        }
        System.out.println("display: " + CalculatorTestBase.display(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("update dialog: " + shadowOf(dialog).getMessage() + (dialog.isShowing() ? " (showing)" : " (closed)"));
        }
        System.out.println("need_update: " + UpdateSharedPreference.getInstance().needUpdate());
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            System.out.println("download " + id + ": " + shadowOf(downloads.getRequest(id)).getUri() + " -> " + shadowOf(downloads.getRequest(id)).getDestination());
        }
        LinkedList<Intent> started = new LinkedList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.addFirst(next);
        }
        for (Intent intent : started) {
            System.out.println("started: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType() + " "
                    + intent.getComponent() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String file = System.getProperty("shot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
    }
}
