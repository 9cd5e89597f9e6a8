/*
 * Application subclass that holds one shared UIState, HammerSound and Logic for the activities,
 * which reach them through the static getInstance. The constructor stores the static instance, but
 * the fields are only set in onCreate, so they are null until it runs.
 */
package com.draberen.calculator;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

public class CalculatorApp extends Application {
    private static final String TAG = CalculatorApp.class.getSimpleName();
    private static final boolean DBG = false;

    public UIState mUIState;
    public HammerSound mSound;
    public Logic mLogic;

    private static CalculatorApp sMe;

    public CalculatorApp() {
        sMe = this;
    }

    public static CalculatorApp getInstance() {
        return sMe;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUIState = UIState.getInstance();
        mSound = HammerSound.getInstance(this);
        mLogic = new Logic();

        EasyTracker.getInstance().setContext(this);
    }

    public boolean isLand() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Chooses the digit limit used by DisplayView: for example, landscape gives 28 and portrait or
     * any other orientation gives 13.
     */
    public int getMaxDigit() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? DisplayView.MAX_NUMBER_LAND
                : DisplayView.MAX_NUMBER_PORT;
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
