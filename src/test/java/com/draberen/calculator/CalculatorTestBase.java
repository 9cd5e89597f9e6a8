package com.draberen.calculator;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.draberen.calculator.update.ClickUtil;
import com.draberen.calculator.update.UpdateSharedPreference;
import com.draberen.calculator.update.UpdateTask;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts Calculator as the manifest does and presses its keys by their R.id names. The app's
 * singletons live as long as its process; the tests share one, so each starts from a cleared state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CalculatorTestBase {
    protected ActivityController<Calculator> controller;
    protected Calculator activity;

    @Before
    public void startApp() {
        UIState.getInstance().reset();
        Logic.LastOperator.getInstance().reset();
        ReflectionHelpers.setStaticField(UpdateSharedPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(UpdateTask.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UpdateTask.class, "mDialog", null);
        ReflectionHelpers.setStaticField(ClickUtil.class, "sLastClickTime", 0L);
        controller = Robolectric.buildActivity(Calculator.class).setup();
        activity = controller.get();
        idle();
    }

    /** Clicks each key named, space separated; a key must be on the screen to be pressed. */
    protected void press(String keys) {
        for (String key : keys.split(" ")) {
            View v = key(key);
            assertTrue(key + " is on the screen", v.isShown());
            v.performClick();
            idle();
        }
    }

    protected <T extends View> T key(String name) {
        return activity.findViewById((Integer) ReflectionHelpers.getStaticField(R.id.class, name));
    }

    protected boolean highlighted(String name) {
        return ReflectionHelpers.getField(key(name), "mHighlight");
    }

    /** What the display shows, replayed by the logic as it does on every re-init. */
    protected String display() {
        return display(activity);
    }

    static String display(Calculator activity) {
        final String[] shown = new String[1];
        activity.mLogic.restoreDisplay(new IDisplay() {
            public void displayInput(String input) {
                shown[0] = input;
            }

            public void displayValue(BigDecimal value) {
                shown[0] = Utils.getDisplayByValueAndLength(value, CalculatorApp.getInstance().getMaxDigit());
            }

            public void showError() {
                shown[0] = "error";
            }

            public void reset() {
            }
        });
        return shown[0];
    }

    /** A finger pressed on the middle of the view and lifted, as a tap. */
    static void tap(View v) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle();
    }

    /** A finger drawn from the right edge of the view to its left edge in ms milliseconds. */
    static void swipe(View v, long ms) {
        long down = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        float span = v.getWidth() - 20;
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, span + 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10));
            int action = i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, span + 10 - span * i / 10, y, 0));
        }
        idle();
    }

    /** Lets a started update task fetch and hands its result to the main thread. */
    static void finishUpdateTask() throws Exception {
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getStaticField(UpdateTask.class, "mInstance");
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.get(30, TimeUnit.SECONDS);
            idle();
        }
    }

    /** Puts the device on Wi-Fi, which the update check asks for. */
    static void wifiOn(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Installs an app whose activity, named "package/class", takes shared images. */
    static void installShareTarget(Context context, String name) {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = name.split("/")[0];
        target.activityInfo.name = name.split("/")[1];
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
    }

    /** Ends the download with this id as the device's DownloadManager does: successful, then DOWNLOAD_COMPLETE. */
    static void completeDownload(Context context, long id) {
        shadowOf(shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
