// Stand-in for SpinKit's DoubleBounce spinner (com.github.ybq:Android-SpinKit): a Drawable of two
// overlapping circles whose sizes pulse in opposite phase. ProgressBar animates a non-Animatable
// indeterminate drawable through its level (0..10000), so the pulse follows getLevel().
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DoubleBounce extends Drawable {

    private static final int MAX_LEVEL = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoubleBounce() {
        paint.setColor(Color.WHITE);
        paint.setAlpha(153);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();

        // One full pulse per animation cycle; the second circle grows while the first shrinks.
        double phase = 2 * Math.PI * getLevel() / MAX_LEVEL;
        float scale1 = (float) ((1 - Math.cos(phase)) / 2);
        float scale2 = 1f - scale1;

        canvas.drawCircle(cx, cy, radius * scale1, paint);
        canvas.drawCircle(cx, cy, radius * scale2, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
