package com.draberen.calculator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class HammerButton extends ImageView implements IHighlight {
    private Bitmap mFocus;
    private float del_w;
    private float del_h;

    private boolean mHighlight = false;

    public HammerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Every button sends its clicks to the one shared EventListener.
        setOnClickListener(EventListener.getInstance());

        mFocus = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.focus);
        setScaleType(ScaleType.FIT_XY);

        del_w = getResources().getDimension(R.dimen.highlight_padding_right);
        del_h = getResources().getDimension(R.dimen.highlight_padding_top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Super still runs so click detection and onClick keep working. Its result is replaced by
        // the listener's, which also plays the key sound.
        super.onTouchEvent(event);
        return EventListener.getInstance().onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHighlight) {
            double w = mFocus.getWidth();
            double h = this.getWidth();
            // h is the view width, so the focus bitmap sits at the right edge inset by del_w, and
            // del_h down from the top. For example, a view 120 wide with a 30-wide bitmap and
            // del_w 10 gives x = 80.
            float x = (float) (h - w - del_w), y = (float) 0 + del_h;
            canvas.drawBitmap(mFocus, x, y, null);
        }
    }

    @Override
    public void setHighlight() {
        mHighlight = true;
        invalidate();
    }

    @Override
    public void cancelHighlight() {
        mHighlight = false;
        invalidate();
    }
}
