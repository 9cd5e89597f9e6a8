/*
 * Custom view that draws the calculator number from digit and sign bitmaps, placing them from the
 * right edge toward the left. The IDisplay methods only set mDisplay and mIsError and call
 * invalidate; onDraw reads those fields and works out a glyph scale from the view width and the
 * text length. Every glyph is drawn on a background tile, and any space left on the left is filled
 * with more tiles. The text is formatted through Utils to the digit limit for the current
 * orientation, taken from CalculatorApp.
 */
package com.draberen.calculator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.math.BigDecimal;

@SuppressLint("DrawAllocation")
public class DisplayView extends View implements IDisplay {
    private static final String TAG = DisplayView.class.getSimpleName();
    private static final boolean DBG = false;

    /**
     * Digit limits for the two orientations, passed through CalculatorApp.getMaxDigit to Utils
     * when formatting.
     */
    public static final int MAX_NUMBER_PORT = 13;
    public static final int MAX_NUMBER_LAND = 28;

    private Bitmap mD0;
    private Bitmap mD1;
    private Bitmap mD2;
    private Bitmap mD3;
    private Bitmap mD4;
    private Bitmap mD5;
    private Bitmap mD6;
    private Bitmap mD7;
    private Bitmap mD8;
    private Bitmap mD9;
    private Bitmap mPoint;
    private Bitmap mE;
    private Bitmap mAdd;
    private Bitmap mMinus;
    private Bitmap mBG;

    /**
     * Text to draw; any character outside the getBitmapByChar switch is drawn with the zero glyph.
     */
    private String mDisplay = "0";

    private Bitmap mError;

    /**
     * Glyph scale: onDraw recomputes it on every normal draw and resets it to 1.0 when drawing the
     * error image.
     */
    private double mScale = 1.0;

    private boolean mIsError = false;

    /**
     * Passes null attributes to super and skips loadResource and the touch listener; only the
     * attribute constructors set these up.
     */
    public DisplayView(Context context) {
        super(context, null);
    }

    public DisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadResource();
        setOnTouchListener(EventListener.getInstance());
        setClickable(true);
    }

    public DisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // right is the drawing cursor, moving left as glyphs and tiles are placed.
        int right = getWidth();

        Bitmap bg = null;
        if (mIsError) {
            mScale = 1.0;
            // In error state the background is used at full scale, and the error image is aligned
            // to the right edge and centred vertically.
            bg = Bitmap.createScaledBitmap(mBG, (int) (mBG.getWidth() * mScale), (int) (mBG.getHeight() * mScale),
                    true);
            int left = right - mError.getWidth();
            int top = (getHeight() - mError.getHeight()) >> 1;
            canvas.drawBitmap(mError, left, top, null);
            right = left;
        } else {
            tryToSetLength(mDisplay.length());
            bg = Bitmap.createScaledBitmap(mBG, (int) (mBG.getWidth() * mScale), (int) (mBG.getHeight() * mScale),
                    true);
            // Walks the text from the last character, so the least significant character lands at
            // the right edge.
            for (int i = mDisplay.length() - 1; i >= 0; i--) {
                char c = mDisplay.charAt(i);
                Bitmap b = getBitmapByChar(c);
                if (c != '.') {
                    int left = right - b.getWidth();
                    int top = (getHeight() - b.getHeight()) >> 1;
                    canvas.drawBitmap(bg, left, top, null);
                    canvas.drawBitmap(b, left, top, null);
                    right -= b.getWidth();
                } else {
                    // XXX 标准字符"0"和"."高度间距
                    int down = getHeight() - (getHeight() - getBitmapByChar('0').getHeight()) / 2;
                    int left = right - b.getWidth();
                    int top = down - b.getHeight();
                    canvas.drawBitmap(b, left, top, null);
                }
            }
        }

        // Tiles the rest of the width with background; the width check keeps a background scaled
        // to 0 px from looping forever.
        while (bg.getWidth() > 0 && right > 0 && right >= bg.getWidth()) {
            int left = right - bg.getWidth();
            int top = (getHeight() - bg.getHeight()) >> 1;
            canvas.drawBitmap(bg, left, top, null);
            right -= bg.getWidth();
        }
    }

    /**
     * Makes a new scaled bitmap on every call; unknown characters fall back to the zero glyph.
     */
    private Bitmap getBitmapByChar(char c) {
        Bitmap b = mD0;
        switch (c) {
            case '0':
                b = mD0;
                break;
            case '1':
                b = mD1;
                break;
            case '2':
                b = mD2;
                break;
            case '3':
                b = mD3;
                break;
            case '4':
                b = mD4;
                break;
            case '5':
                b = mD5;
                break;
            case '6':
                b = mD6;
                break;
            case '7':
                b = mD7;
                break;
            case '8':
                b = mD8;
                break;
            case '9':
                b = mD9;
                break;
            case '.':
                b = mPoint;
                break;
            case 'e':
                b = mE;
                break;
            case '+':
                b = mAdd;
                break;
            case '-':
                b = mMinus;
                break;
        }
        return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * mScale), (int) (b.getHeight() * mScale), true);
    }

    /**
     * Fits length zero-width glyphs into the view width, e.g. width 480, zero glyph 40, length 13
     * gives 480/520 - 0.001 ≈ 0.922; length 10 gives 1.199, capped to 1. A length of 0 leaves
     * mScale as it was.
     */
    public void tryToSetLength(int length) {
        if (length > 0) {
            mScale = ((getWidth() * 1.0) / (mD0.getWidth() * length)) - 0.001;
            if (mScale > 1.0) {
                mScale = 1;
            }
        }
    }

    private int getMaxLength() {
        return CalculatorApp.getInstance().getMaxDigit();
    }

    private void loadResource() {
        mD1 = BitmapFactory.decodeResource(getResources(), R.drawable.pic1);
        mD2 = BitmapFactory.decodeResource(getResources(), R.drawable.pic2);
        mD3 = BitmapFactory.decodeResource(getResources(), R.drawable.pic3);
        mD4 = BitmapFactory.decodeResource(getResources(), R.drawable.pic4);
        mD5 = BitmapFactory.decodeResource(getResources(), R.drawable.pic5);
        mD6 = BitmapFactory.decodeResource(getResources(), R.drawable.pic6);
        mD7 = BitmapFactory.decodeResource(getResources(), R.drawable.pic7);
        mD8 = BitmapFactory.decodeResource(getResources(), R.drawable.pic8);
        mD9 = BitmapFactory.decodeResource(getResources(), R.drawable.pic9);
        mD0 = BitmapFactory.decodeResource(getResources(), R.drawable.pic0);
        mPoint = BitmapFactory.decodeResource(getResources(), R.drawable.point);
        mE = BitmapFactory.decodeResource(getResources(), R.drawable.pic_e);
        mAdd = BitmapFactory.decodeResource(getResources(), R.drawable.pic_add);
        mMinus = BitmapFactory.decodeResource(getResources(), R.drawable.pic_minus);
        mBG = BitmapFactory.decodeResource(getResources(), R.drawable.pic_bg);
        mError = BitmapFactory.decodeResource(getResources(), R.drawable.pic_error);
    }

    @Override
    public void displayValue(BigDecimal value) {
        // Formats the value to the current orientation's digit limit and clears any error state.
        mDisplay = Utils.getDisplayByValueAndLength(value, getMaxLength());
        mIsError = false;
        invalidate();
    }

    @Override
    public void displayInput(String input) {
        // Empty input shows "0"; input longer than the limit is parsed and re-formatted to fit,
        // while shorter input is shown as typed.
        if (input.length() <= 0) {
            input = "0";
        }
        if (input.length() > getMaxLength()) {
            BigDecimal value = Utils.parseStringToDecimal(input);
            input = Utils.getDisplayByValueAndLength(value, getMaxLength());
        }
        mDisplay = input;
        mIsError = false;
        invalidate();
    }

    @Override
    public void showError() {
        mIsError = true;
        invalidate();
    }

    @Override
    public void reset() {
        mDisplay = "0";
        mIsError = false;
        invalidate();
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
