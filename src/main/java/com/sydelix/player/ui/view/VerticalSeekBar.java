/*
 * Makes the platform SeekBar vertical. It swaps width and height when measuring and sizing,
 * rotates the canvas when drawing, and replaces touch handling with a mapping from the touch's Y
 * position to progress. The top of the view corresponds to max and the bottom to the minimum.
 */
package com.sydelix.player.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the dimensions swapped makes the base class lay its track out along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base class measured the swapped specs, so its results are swapped back to match the
        // view's real orientation.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by −90 degrees turns the horizontal track upright, and translating by −height
        // moves it back into the visible bounds with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a parent from intercepting the drag so a scrolling container cannot take
                // it over; this is released again on up or cancel.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                updateProgress(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgress(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                updateProgress(ev);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                return super.onTouchEvent(ev);
        }
        return true;
    }

    private void updateProgress(MotionEvent event) {
        int max = getMax();
        int height = getHeight();
        if(height <= 0) return;
        // Y grows downward, so progress counts up from the bottom. Example: max 100, height 400
        // and a touch at y 100 give 100 − 25 = 75; a touch above the top or below the bottom is
        // clamped to max or to the minimum.
        int progress = max-(int) (max * event.getY() / height);
        if (progress < getMinCompat()) {
            progress = getMinCompat();
        } else if (progress > max) {
            progress = max;
        }
        setProgress(progress);
        // Runs the size handling again after the change so the base class recomputes the thumb
        // position for the rotated layout.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    private int getMinCompat() {
        int min;
        // getMin exists only from API 26; on earlier versions the minimum is taken as 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            min = getMin();
        } else {
            min = 0;
        }
        return min;
    }
}
