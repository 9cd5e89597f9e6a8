/*
 * Main activity: it inflates the keypad layout and takes the shared UIState and Logic from the
 * application singleton. It makes Logic the handler of the EventListener singleton and gives Logic
 * a reference to this activity. Its updateUI methods turn the UIState flags into visible,
 * invisible or highlighted keypad views. Its IDisplay methods pass straight through to the
 * DisplayView with id show. init runs both on creation and on every configuration change, so all
 * view references and listeners are rebuilt from the new layout each time.
 */
package com.draberen.calculator;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draberen.calculator.update.AboutView;
import com.draberen.calculator.update.UpdateTask;

import java.math.BigDecimal;

public class Calculator extends Activity implements IDisplay {
    private static final String TAG = Calculator.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * Owned by CalculatorApp, so the same Logic instance outlives this activity when it is
     * recreated or re-initialised.
     */
    public Logic mLogic;
    private DisplayView mShow;
    /**
     * Shared UIState from the application, so flags such as highlightOp and existMemo survive each
     * re-inflation done by init.
     */
    private UIState mUIState;
    /**
     * Created only in portrait; it stays null in landscape, which is why showAbout, hideAbout and
     * onBackPressed check for null.
     */
    private AboutView mAboutView;

    private View btnAbout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

    }

    /**
     * Rebuilds the whole screen; it is called again from onConfigurationChanged, so every
     * findViewById result is re-read from the freshly set layout.
     */
    private void init() {

        setContentView(R.layout.main);

        mShow = findViewById(R.id.show);

        mUIState = CalculatorApp.getInstance().mUIState;
        mLogic = CalculatorApp.getInstance().mLogic;

        // EventListener is a process-wide singleton, so it is re-pointed at the current Logic and
        // activity on every init.
        EventListener.getInstance().setHandler(mLogic);
        EventListener.getInstance().setGestureDetector(this);

        mLogic.setCalculatorInstance(this);

        // Posted to the UI message queue so the state restore runs after the just-inflated layout
        // has been handled, not in the middle of init.
        mShow.post(new Runnable() {

            @Override
            public void run() {
                updateUI();
                if (mLogic != null) {
                    mLogic.restoreDisplay(Calculator.this);
                }
            }
        });

        // A landscape screen only sends a tracker event; a portrait screen only gets the about
        // view and its button; any other orientation value gets neither.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            log("send event about landscape");
            TrackerUtils.enterLandscape();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mAboutView = new AboutView(this, R.id.viewstub_about);
            btnAbout = findViewById(R.id.about);
            if (btnAbout != null) {
                btnAbout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showAbout();
                    }
                });

            }
        }

        // The update check starts 2000 ms later; because init also runs on configuration changes,
        // each rotation schedules another check.
        mShow.postDelayed(new Runnable() {

            @Override
            public void run() {
                UpdateTask.checkUpdate(Calculator.this);
            }
        }, 2000);

    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackerUtils.activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackerUtils.activityStop(this);
    }

    /**
     * Stores the memory flag first, because updateUI reads it from mUIState when highlighting the
     * memory-recall button.
     */
    public void updateMemoHighlight(boolean exist) {
        mUIState.existMemo = exist;
        updateUI();
    }

    /**
     * Clears the old operator highlight before storing the new one, so at most one operator button
     * is lit through this path.
     */
    public void highlight(int op) {
        cancelHighlightIfHave();
        mUIState.highlightOp = op;
        updateUI();
    }

    /**
     * Stores -1, which matches no case in getButtonByOp, so a repeated call finds no button and
     * only stores -1 again.
     */
    public void cancelHighlightIfHave() {
        HammerButton hb = getButtonByOp(mUIState.highlightOp);
        if (hb != null) {
            hb.cancelHighlight();
        }
        mUIState.highlightOp = -1;
    }

    public void updateUI() {
        updateUI(mUIState);
    }

    /**
     * Each section has its own try because the layouts differ; for example, a layout without the
     * ac or c view makes showAC throw, and the error is only logged so the later sections still
     * run.
     */
    public void updateUI(UIState uiState) {
        try {
            showAC(uiState.showAC);
        } catch (Exception e) {
            log("showAC error", e);
        }
        try {
            showAdvance(uiState.showAdvance);
        } catch (Exception e) {
            log("showAdvance error", e);
        }
        try {
            showRad(uiState.showRad);
        } catch (Exception e) {
            log("showRad error", e);
        }
        HammerButton hb = getButtonByOp(uiState.highlightOp);
        if (hb != null) {
            hb.setHighlight();
        }
        // The memory-recall highlight follows mUIState.existMemo rather than the uiState
        // parameter.
        HammerButton mr = findViewById(R.id.mr);
        if (mUIState.existMemo) {
            mr.setHighlight();
        } else {
            mr.cancelHighlight();
        }
    }

    /**
     * AC and C share one slot and exactly one of them is visible; INVISIBLE rather than GONE keeps
     * the slot's layout space.
     */
    private void showAC(boolean showAC) {
        if (showAC) {
            findViewById(R.id.ac).setVisibility(View.VISIBLE);
            findViewById(R.id.c).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ac).setVisibility(View.INVISIBLE);
            findViewById(R.id.c).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the layout has no sin view; otherwise it swaps each of eight primary
     * function keys with its alternate and switches the image of the second key.
     */
    private void showAdvance(boolean showAdvance) {
        if (findViewById(R.id.sin) != null) {
            if (showAdvance) {
                findViewById(R.id.sin).setVisibility(View.INVISIBLE);
                findViewById(R.id.cos).setVisibility(View.INVISIBLE);
                findViewById(R.id.tan).setVisibility(View.INVISIBLE);
                findViewById(R.id.ln).setVisibility(View.INVISIBLE);
                findViewById(R.id.sin_reci).setVisibility(View.VISIBLE);
                findViewById(R.id.cos_reci).setVisibility(View.VISIBLE);
                findViewById(R.id.tan_reci).setVisibility(View.VISIBLE);
                findViewById(R.id.log2x).setVisibility(View.VISIBLE);

                findViewById(R.id.sinh).setVisibility(View.INVISIBLE);
                findViewById(R.id.cosh).setVisibility(View.INVISIBLE);
                findViewById(R.id.tanh).setVisibility(View.INVISIBLE);
                findViewById(R.id.ex).setVisibility(View.INVISIBLE);
                findViewById(R.id.sinh_reci).setVisibility(View.VISIBLE);
                findViewById(R.id.cosh_reci).setVisibility(View.VISIBLE);
                findViewById(R.id.tanh_reci).setVisibility(View.VISIBLE);
                findViewById(R.id.twoc).setVisibility(View.VISIBLE);

                ((ImageView) findViewById(R.id.second)).setImageResource(R.drawable.nd2_highlight);
            } else {
                findViewById(R.id.sin).setVisibility(View.VISIBLE);
                findViewById(R.id.cos).setVisibility(View.VISIBLE);
                findViewById(R.id.tan).setVisibility(View.VISIBLE);
                findViewById(R.id.ln).setVisibility(View.VISIBLE);
                findViewById(R.id.sin_reci).setVisibility(View.INVISIBLE);
                findViewById(R.id.cos_reci).setVisibility(View.INVISIBLE);
                findViewById(R.id.tan_reci).setVisibility(View.INVISIBLE);
                findViewById(R.id.log2x).setVisibility(View.INVISIBLE);

                findViewById(R.id.sinh).setVisibility(View.VISIBLE);
                findViewById(R.id.cosh).setVisibility(View.VISIBLE);
                findViewById(R.id.tanh).setVisibility(View.VISIBLE);
                findViewById(R.id.ex).setVisibility(View.VISIBLE);
                findViewById(R.id.sinh_reci).setVisibility(View.INVISIBLE);
                findViewById(R.id.cosh_reci).setVisibility(View.INVISIBLE);
                findViewById(R.id.tanh_reci).setVisibility(View.INVISIBLE);
                findViewById(R.id.twoc).setVisibility(View.INVISIBLE);

                ((ImageView) findViewById(R.id.second)).setImageResource(R.drawable.selector_nd2);
            }
        }
    }

    /**
     * Does nothing without a rad_deg view; the mode image shows the current mode, while the rad
     * and deg keys show the other mode.
     */
    private void showRad(boolean showRad) {
        if (findViewById(R.id.rad_deg) != null) {
            ImageView tv = findViewById(R.id.rad_deg);
            if (showRad) {
                tv.setBackgroundResource(R.drawable.pic_rad);
                findViewById(R.id.rad).setVisibility(View.INVISIBLE);
                findViewById(R.id.deg).setVisibility(View.VISIBLE);
            } else {
                tv.setBackgroundResource(R.drawable.pic_deg);
                findViewById(R.id.rad).setVisibility(View.VISIBLE);
                findViewById(R.id.deg).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps an operator code to its key; any other code, including the -1 "no highlight" value,
     * returns null.
     */
    private HammerButton getButtonByOp(int op) {
        HammerButton v = null;
        switch (op) {
            case Item.OP_ADD:
                v = findViewById(R.id.add);
                break;
            case Item.OP_MINUS:
                v = findViewById(R.id.minus);
                break;
            case Item.OP_MUL:
                v = findViewById(R.id.mul);
                break;
            case Item.OP_DIV:
                v = findViewById(R.id.div);
                break;
            case Item.OP_YX:
                v = findViewById(R.id.yx);
                break;
            case Item.OP_XY:
                v = findViewById(R.id.x_sqrt_y);
                break;
            case Item.OP_EE:
                v = findViewById(R.id.ee);
                break;
            default:
                break;
        }
        return v;
    }

    @Override
    public void displayValue(BigDecimal value) {
        mShow.displayValue(value);
    }

    @Override
    public void reset() {
        mShow.reset();
    }

    @Override
    public void showError() {
        mShow.showError();
    }

    @Override
    public void displayInput(String input) {
        mShow.displayInput(input);
    }

    private static void log(String msg, Throwable e) {
        DebugLog.log(TAG, msg, e);
    }

    private static void log(String msg) {
        DebugLog.log(TAG, msg);
    }

    /**
     * Calls init again to inflate the layout for the new configuration; the display and flags come
     * back from the shared Logic and UIState.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        log("onConfigurationChanged:" + newConfig);
        init();
    }

    public void showAbout() {
        if (mAboutView != null) {
            mAboutView.showAbout();
        }
    }

    public void hideAbout() {
        if (mAboutView != null) {
            mAboutView.hideAbout();
        }
    }

    /**
     * Cancels any pending update check and detaches the about view so that it no longer refers to
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateTask.cancelUpdate();

        log("onDestroy");
        if (mAboutView != null) {
            mAboutView.detach();
            mAboutView = null;
        }
    }

    /**
     * Back first closes an open about view; only when none is shown does the default finish
     * behaviour run.
     */
    @Override
    public void onBackPressed() {
        if (mAboutView != null && mAboutView.isShown()) {
            mAboutView.hideAbout();
        } else {
            super.onBackPressed();
        }
    }
}
