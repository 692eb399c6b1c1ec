package com.dorrenex.dorrenex.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dorrenex.dorrenex.DorrenexApplication;

/**
 * Touch listener that reports flings as swipes in four directions. Subclasses override the
 * directions they handle and return true when they consumed the swipe.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    // Minimum distance (px) and speed (px/s) for a fling to count as a swipe.
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener() {
        gestureDetector = new GestureDetector(DorrenexApplication.getContext(), new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeTop() {
        return false;
    }

    public boolean onSwipeBottom() {
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        // Must return true, or the detector gets none of the gesture's later events.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * The larger of the horizontal and vertical movement decides the direction.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    return diffX > 0 ? onSwipeRight() : onSwipeLeft();
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                return diffY > 0 ? onSwipeBottom() : onSwipeTop();
            }

            return false;
        }
    }
}
