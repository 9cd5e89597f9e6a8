/*
 * Routes the calculator's key clicks and touches to a shared Logic handler and HammerSound player
 * through one lazily created instance. Operator keys become operator Items passed to dealOp. Digit
 * and dot keys become insert calls, and the remaining keys call named Logic methods; the clicked
 * id is recorded afterwards. A press plays a sound, and touches on the show view also go to a
 * GestureDetector whose fling callback calls onDelete. setHandler must run before any click, and
 * setGestureDetector before any touch on the show view, because both paths dereference those
 * fields.
 */
package com.draberen.calculator;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * 事件监听器。
 */
public class EventListener implements View.OnClickListener,
        View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * 水平方向最小速度
     */
    private static final float MIN_FLING_VEL = 300.0f;

    /**
     * 水平方向最小距离
     */
    private static final float MIN_FLING_DIST = 150.0f;

    /**
     * Set by setHandler and shared by every button. It must be set before the first click or
     * fling, because onClick and onFling dereference it.
     */
    private Logic mHandler;
    private HammerSound mSound;

    /**
     * Created on the first getInstance call and returned unchanged by every later call, so all
     * buttons share one listener, handler and detector.
     */
    private static EventListener sMe;

    private GestureDetector mGestureDetector;

    public static EventListener getInstance() {
        if (sMe != null) {
            return sMe;
        } else {
            sMe = new EventListener();
            return sMe;
        }
    }

    /**
     * Reads the sound player from the CalculatorApp instance, so that instance must exist before
     * the first getInstance call.
     */
    private EventListener() {
        mSound = CalculatorApp.getInstance().mSound;
    }

    /**
     * 初始化。
     */
    public void setGestureDetector(Context context) {
        // Passes this object as the gesture listener, so onFling and the other callbacks below
        // receive the detector's results. Calling this again replaces the detector.
        mGestureDetector = new GestureDetector(context, this);
    }

    public void setHandler(Logic handler) {
        // Replaces the handler for all later clicks and flings, across every button that uses the
        // shared instance.
        mHandler = handler;
    }

    /**
     * 点击事件。
     */
    @Override
    public void onClick(View v) {
        // A key pressed while the handler is in error first runs ac, then is handled normally
        // against the cleared state.
        if (mHandler.mIsError) {
            mHandler.ac();
        }
        int id = v.getId();
        switch (id) {
        // advance
        case R.id.second:
            // The second key, rad, deg, memory, clear, sign, pi, rand and equal keys call their
            // own Logic methods instead of dealOp.
            mHandler.onAdvanceClick();
            break;
        case R.id.leftparen:
            // Operator keys wrap their code in an Item flagged as an operator. The value argument
            // is BigDecimal.ZERO, since the Item carries an op rather than a number.
            mHandler.dealOp(new Item(true, Item.OP_LEFTPAREN, BigDecimal.ZERO));
            break;
        case R.id.rightparen:
            mHandler.dealOp(new Item(true, Item.OP_RIGHTPAREN, BigDecimal.ZERO));
            break;
        case R.id.mod:
            mHandler.dealOp(new Item(true, Item.OP_PERCENT, BigDecimal.ZERO));
            break;
        case R.id.mc:
            mHandler.mc();
            break;
        case R.id.madd:
            mHandler.madd();
            break;
        case R.id.mminus:
            mHandler.mminus();
            break;
        case R.id.mr:
            mHandler.mr();
            break;
        case R.id.reci:
            mHandler.dealOp(new Item(true, Item.OP_1X, BigDecimal.ZERO));
            break;
        case R.id.x2:
            mHandler.dealOp(new Item(true, Item.OP_X2, BigDecimal.ZERO));
            break;
        case R.id.x3:
            mHandler.dealOp(new Item(true, Item.OP_X3, BigDecimal.ZERO));
            break;
        case R.id.yx:
            mHandler.dealOp(new Item(true, Item.OP_YX, BigDecimal.ZERO));
            break;
        case R.id.c:
            mHandler.c();
            break;
        case R.id.ac:
            mHandler.ac();
            break;
        case R.id.neg:
            mHandler.neg();
            break;
        case R.id.div:
            mHandler.dealOp(new Item(true, Item.OP_DIV, BigDecimal.ZERO));
            break;
        case R.id.mul:
            mHandler.dealOp(new Item(true, Item.OP_MUL, BigDecimal.ZERO));
            break;
        case R.id.fac:
            mHandler.dealOp(new Item(true, Item.OP_FAC, BigDecimal.ZERO));
            break;
        case R.id.sqrt:
            mHandler.dealOp(new Item(true, Item.OP_SQRT, BigDecimal.ZERO));
            break;
        case R.id.x_sqrt_y:
            mHandler.dealOp(new Item(true, Item.OP_XY, BigDecimal.ZERO));
            break;
        case R.id.log:
            mHandler.dealOp(new Item(true, Item.OP_LOG, BigDecimal.ZERO));
            break;
        case R.id.digit7:
            // Digit keys and the dot pass their character to insert as a one-character string.
            mHandler.insert("7");
            break;
        case R.id.digit8:
            mHandler.insert("8");
            break;
        case R.id.digit9:
            mHandler.insert("9");
            break;
        case R.id.minus:
            mHandler.dealOp(new Item(true, Item.OP_MINUS, BigDecimal.ZERO));
            break;
        case R.id.sin:
            mHandler.dealOp(new Item(true, Item.OP_SIN, BigDecimal.ZERO));
            break;
        case R.id.sin_reci:
            mHandler.dealOp(new Item(true, Item.OP_SIN_1, BigDecimal.ZERO));
            break;
        case R.id.cos:
            mHandler.dealOp(new Item(true, Item.OP_COS, BigDecimal.ZERO));
            break;
        case R.id.cos_reci:
            mHandler.dealOp(new Item(true, Item.OP_COS_1, BigDecimal.ZERO));
            break;
        case R.id.tan:
            mHandler.dealOp(new Item(true, Item.OP_TAN, BigDecimal.ZERO));
            break;
        case R.id.tan_reci:
            mHandler.dealOp(new Item(true, Item.OP_TAN_1, BigDecimal.ZERO));
            break;
        case R.id.ln:
            mHandler.dealOp(new Item(true, Item.OP_LN, BigDecimal.ZERO));
            break;
        case R.id.log2x:
            mHandler.dealOp(new Item(true, Item.OP_LOG2, BigDecimal.ZERO));
            break;
        case R.id.digit4:
            mHandler.insert("4");
            break;
        case R.id.digit5:
            mHandler.insert("5");
            break;
        case R.id.digit6:
            mHandler.insert("6");
            break;
        case R.id.add:
            mHandler.dealOp(new Item(true, Item.OP_ADD, BigDecimal.ZERO));
            break;
        case R.id.sinh:
            mHandler.dealOp(new Item(true, Item.OP_SINH, BigDecimal.ZERO));
            break;
        case R.id.sinh_reci:
            mHandler.dealOp(new Item(true, Item.OP_SINH_1, BigDecimal.ZERO));
            break;
        case R.id.cosh:
            mHandler.dealOp(new Item(true, Item.OP_COSH, BigDecimal.ZERO));
            break;
        case R.id.cosh_reci:
            mHandler.dealOp(new Item(true, Item.OP_COSH_1, BigDecimal.ZERO));
            break;
        case R.id.tanh:
            mHandler.dealOp(new Item(true, Item.OP_TANH, BigDecimal.ZERO));
            break;
        case R.id.tanh_reci:
            mHandler.dealOp(new Item(true, Item.OP_TANH_1, BigDecimal.ZERO));
            break;
        case R.id.ex:
            mHandler.dealOp(new Item(true, Item.OP_EX, BigDecimal.ZERO));
            break;
        case R.id.twoc:
            mHandler.dealOp(new Item(true, Item.OP_2X, BigDecimal.ZERO));
            break;
        case R.id.digit1:
            mHandler.insert("1");
            break;
        case R.id.digit2:
            mHandler.insert("2");
            break;
        case R.id.digit3:
            mHandler.insert("3");
            break;
        case R.id.rad:
            mHandler.onRadClick();
            break;
        case R.id.deg:
            mHandler.onDegClick();
            break;
        case R.id.pi:
            mHandler.pi();
            break;
        case R.id.ee:
            mHandler.dealOp(new Item(true, Item.OP_EE, BigDecimal.ZERO));
            break;
        case R.id.rand:
            mHandler.rand();
            break;
        case R.id.digit0:
            mHandler.insert("0");
            break;
        case R.id.dot:
            mHandler.insert(".");
            break;
        case R.id.equal:
            mHandler.onEnter();
            break;
        default:
            // Any id not listed above falls back to the same ac call as the AC key.
            mHandler.ac();
            break;
        }
        // Runs after every branch, including the default, so the handler receives the id of each
        // click.
        mHandler.recordLastClickedButton(id);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        final int act = event.getAction();
        switch (act) {
        // Only a press plays a sound. The equal key passes 1 to play, and every other view except
        // show passes 0; move, up and other actions do nothing here.
        case MotionEvent.ACTION_DOWN:
            if (id != R.id.show) {
                if (id == R.id.equal) {
                    mSound.play(1);
                } else {
                    mSound.play(0);
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_UP:
            break;
        default:
            break;
        }
        // Touches on the show view return the gesture detector's result, while all other views
        // report the event as consumed by returning true.
        if (id == R.id.show) {
            return mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // A fling deletes only when the horizontal speed exceeds 300 and the horizontal travel
        // exceeds 150. Both are taken as absolute values, so either direction counts. For example,
        // velocityX -500 with e1 at x 400 and e2 at x 200 gives 500 > 300 and 200 > 150, so
        // onDelete runs; velocityX 250 does nothing, however far the finger moves.
        if (Math.abs(velocityX) > MIN_FLING_VEL
                && Math.abs(e2.getX() - e1.getX()) > MIN_FLING_DIST) {
            mHandler.onDelete();
        }
        // Returns false whether or not it deleted.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
