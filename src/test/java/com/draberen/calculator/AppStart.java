package com.draberen.calculator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its Android host here; not a test, it asserts nothing.
 * mvn -q test -Dtest=AppStart [-Dland=true] [-Dkeys="digit2 add digit3 equal"] [-Dshot=file.png]
 * Starts the manifest's CalculatorApp and Calculator, taps the keys named by their R.id names on
 * the real views, prints the display and saves a screenshot. Two more words: rotate turns the
 * device, swipe swipes fast across the display.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        boolean land = Boolean.getBoolean("land");
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        ActivityController<Calculator> controller = Robolectric.buildActivity(Calculator.class).setup();
        Calculator activity = controller.get();
        CalculatorTestBase.idle();
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (key.equals("rotate")) {
                land = !land;
                RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
                controller.configurationChange();
                CalculatorTestBase.idle();
            } else if (key.equals("swipe")) {
                CalculatorTestBase.swipe(activity.findViewById(R.id.show), 100);
            } else if (!key.isEmpty()) {
                View v = activity.findViewById(R.id.class.getField(key).getInt(null));
                if (v != null && v.isShown()) {
                    CalculatorTestBase.tap(v);
                } else {
                    System.out.println("key " + key + " is not on the screen");
                }
            }
        }
        System.out.println("display: " + CalculatorTestBase.display(activity));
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
