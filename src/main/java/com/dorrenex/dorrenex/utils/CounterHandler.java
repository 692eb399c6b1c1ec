/*
 * Builder collects the settings, and the private constructor copies them, brings the start value
 * into range and wires up each non-null view. Each view gets three listeners: a click steps once,
 * a long press starts a self-reposting runnable on one main-looper Handler, and a touch up or
 * cancel stops it. The listeners and the runnable coordinate only through repeatDirection, and
 * every change to the number goes through increment or decrement.
 */
package com.dorrenex.dorrenex.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Drives a number with a "+" view and a "-" view: a click steps once, holding a view down repeats
 * the step every counterDelay ms until it is released. The number starts at 0 (brought into
 * minRange..maxRange), stays within that range or wraps around when isCycle is set, and each new
 * value is passed to the listener.
 */
public class CounterHandler {

    /**
     * Increments always report incrementalView and decrements always report decrementalView, even
     * when the value wrapped, with the new number after the step.
     */
    public interface CounterListener {
        void onIncrement(View view, long number);

        void onDecrement(View view, long number);
    }

    /**
     * Bound to the main looper, so repeated steps run on the same thread as the click and touch
     * callbacks that read and write repeatDirection.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final View incrementalView;
    private final View decrementalView;
    private final long minRange;
    private final long maxRange;
    private final boolean isCycle;
    private final int counterDelay;
    private final long counterStep;
    private final CounterListener listener;

    /**
     * Changed only by increment and decrement, and left as it was when a non-cycling step is
     * refused.
     */
    private long currentNumber;
    /** +1 while the "+" view is held down, -1 while the "-" view is, 0 otherwise. */
    private int repeatDirection = 0;

    /**
     * Checking repeatDirection first makes a run that was already queued when the finger lifted do
     * nothing and stop the chain. Otherwise it steps once and reposts itself every counterDelay
     * ms.
     */
    private final Runnable repeatUpdater = new Runnable() {
        @Override
        public void run() {
            if (repeatDirection == 0) {
                return;
            }
            if (repeatDirection > 0) {
                increment();
            } else {
                decrement();
            }
            handler.postDelayed(this, counterDelay);
        }
    };

    private CounterHandler(Builder builder) {
        incrementalView = builder.incrementalView;
        decrementalView = builder.decrementalView;
        minRange = builder.minRange;
        maxRange = builder.maxRange;
        isCycle = builder.isCycle;
        counterDelay = builder.counterDelay;
        counterStep = builder.counterStep;
        listener = builder.listener;

        // 0 is clamped into the range. With minRange 1 and maxRange 10, min(10, 0) is 0 and max(1,
        // 0) is 1, so it starts at 1. With -5..-1, min(-1, 0) is -1, so it starts at -1.
        currentNumber = Math.max(minRange, Math.min(maxRange, 0L));

        // A view left unset in the Builder is skipped by initView, so that direction is simply not
        // available.
        initView(incrementalView, 1);
        initView(decrementalView, -1);
    }

    private void initView(View view, final int direction) {
        if (view == null) {
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (direction > 0) {
                    increment();
                } else {
                    decrement();
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Removing before posting keeps a second long press from running two chains that
                // would step twice per delay. Returning true makes Android drop the click that
                // would otherwise follow the release.
                repeatDirection = direction;
                handler.removeCallbacks(repeatUpdater);
                handler.post(repeatUpdater);
                return true;
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Comparing with this view's direction means an up on one view does not stop a
                // repeat held on the other.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && repeatDirection == direction) {
                    repeatDirection = 0;
                    handler.removeCallbacks(repeatUpdater);
                }
                // Not consumed, so the view still sees clicks and long presses.
                return false;
            }
        });
    }

    /**
     * Past maxRange the number wraps to minRange when cycling, or stays at maxRange (and the
     * listener is not called) otherwise.
     */
    private void increment() {
        // Wraps to minRange exactly, with no remainder carried. For example, with maxRange 10 and
        // step 3, 9 + 3 = 12 > 10 gives minRange when cycling, and otherwise leaves 9.
        long number = currentNumber + counterStep;
        if (number > maxRange) {
            if (!isCycle) {
                return;
            }
            number = minRange;
        }
        currentNumber = number;
        if (listener != null) {
            listener.onIncrement(incrementalView, currentNumber);
        }
    }

    /**
     * Mirror of increment. For example, with minRange 0 and step 3, 2 - 3 = -1 < 0 gives maxRange
     * when cycling, and otherwise leaves 2 with no listener call.
     */
    private void decrement() {
        long number = currentNumber - counterStep;
        if (number < minRange) {
            if (!isCycle) {
                return;
            }
            number = maxRange;
        }
        currentNumber = number;
        if (listener != null) {
            listener.onDecrement(decrementalView, currentNumber);
        }
    }

    /**
     * Defaults are the whole long range, no cycling, a 50 ms repeat and a step of 1. The view
     * setters accept only TextView.
     */
    public static final class Builder {
        private View incrementalView;
        private View decrementalView;
        private long minRange = Long.MIN_VALUE;
        private long maxRange = Long.MAX_VALUE;
        private boolean isCycle = false;
        private int counterDelay = 50;
        private long counterStep = 1L;
        private CounterListener listener;

        public Builder incrementalView(TextView incrementalView) {
            this.incrementalView = incrementalView;
            return this;
        }

        public Builder decrementalView(TextView decrementalView) {
            this.decrementalView = decrementalView;
            return this;
        }

        public Builder minRange(long minRange) {
            this.minRange = minRange;
            return this;
        }

        public Builder maxRange(long maxRange) {
            this.maxRange = maxRange;
            return this;
        }

        public Builder isCycle(boolean isCycle) {
            this.isCycle = isCycle;
            return this;
        }

        public Builder counterDelay(int counterDelay) {
            this.counterDelay = counterDelay;
            return this;
        }

        public Builder counterStep(long counterStep) {
            this.counterStep = counterStep;
            return this;
        }

        public Builder listener(CounterListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each build makes a new handler whose listeners replace any listeners that an earlier
         * handler set on the same views.
         */
        public CounterHandler build() {
            return new CounterHandler(this);
        }
    }
}
