/*
 * Draws a calculator key as an image stretched to the view, with an optional focus bitmap overlaid
 * near its top-right corner. Each button registers the shared EventListener for clicks and also
 * forwards every touch to it, so sounds play alongside normal click handling. setHighlight and
 * cancelHighlight toggle the overlay and force a redraw.
 */
package com.draberen.calculator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class HammerButton extends ImageView implements IHighlight {
    /**
     * Decoded once per button in the constructor and drawn only while highlighted.
     */
    private Bitmap mFocus;
    private float mHighlightPaddingRight;
    private float mHighlightPaddingTop;

    private boolean mHighlight = false;

    public HammerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(EventListener.getInstance());

        mFocus = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.focus);
        setScaleType(ScaleType.FIT_XY);

        mHighlightPaddingRight = getResources().getDimension(R.dimen.highlight_padding_right);
        mHighlightPaddingTop = getResources().getDimension(R.dimen.highlight_padding_top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first, so the view's own click handling still reaches the listener
        // set above; the return value comes from EventListener.onTouch instead.
        super.onTouchEvent(event);
        return EventListener.getInstance().onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHighlight) {
            double focusWidth = mFocus.getWidth();
            double viewWidth = this.getWidth();
            // The focus bitmap sits at the right edge inset by mHighlightPaddingRight, and
            // mHighlightPaddingTop down from the top. For example, a view 120 wide with a 30-wide
            // bitmap and mHighlightPaddingRight 10 gives x = 80.
            float x = (float) (viewWidth - focusWidth - mHighlightPaddingRight), y = mHighlightPaddingTop;
            canvas.drawBitmap(mFocus, x, y, null);
        }
    }

    @Override
    public void setHighlight() {
        mHighlight = true;
        // invalidate schedules onDraw, which adds or drops the overlay based on mHighlight.
        invalidate();
    }

    @Override
    public void cancelHighlight() {
        mHighlight = false;
        invalidate();
    }
}
