package com.ixrivel.tehui.account.center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that moves one item per fling and takes over touch gestures that are mostly
 * horizontal. Every constructor enables static child transformations.
 */
public class GalleryView extends Gallery {

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }
    
    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }
    
    public GalleryView(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    
    /**
     * True when the finger ended to the right of where it started.
     */
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (isScrollingLeft(e1, e2)) {
            // A fling is turned into a single left or right key press, so one fling moves exactly
            // one item, whatever its speed.
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return false;
    }
    
    /**
     * Where the current gesture started, recorded on ACTION_DOWN and used by the checks on later
     * moves.
     */
    private float gTouchStartX;
    private float gTouchStartY;
    
    /**
     * Intercepts the gesture once it moves mostly horizontally.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                gTouchStartX = ev.getX();
                gTouchStartY = ev.getY();
                // The down event is also passed to the gallery's own touch handling, so it has a
                // starting point if it later takes over the gesture.
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float touchDistancesX = Math.abs(ev.getX() - gTouchStartX);
                float touchDistancesY = Math.abs(ev.getY() - gTouchStartY);
                // Takes over when the horizontal distance is more than twice the vertical: dx 30
                // and dy 10 intercepts (20 < 30), while dx 30 and dy 20 does not (40 > 30).
                if ((2 * touchDistancesY) < touchDistancesX) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return result;
    }

}
