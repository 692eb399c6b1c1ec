package com.dorrenex.dorrenex.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrenex.dorrenex.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * View helpers shared by the screens: the progress overlay fade, the pull-to-refresh colours and
 * the capture of a layout into an image file for sharing.
 */
public class UIUtils {
    private static final String TAG = UIUtils.class.getSimpleName();

    /**
     * Fades the view to toAlpha when toVisibility is VISIBLE, or out to 0 otherwise, over duration
     * ms. The view is visible while it fades and gets toVisibility once the fade ends.
     */
    public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
        boolean show = toVisibility == View.VISIBLE;
        if (show) {
            view.setAlpha(0);
        }
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }

    public static void configureSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(
                R.color.dorrenexLightBlue,
                R.color.dorrenexGreen,
                R.color.dorrenexRed);
    }

    /**
     * Draws the view into a bitmap and saves it as a PNG in the app's pictures folder (the cache
     * folder when external storage is not available). Returns the file, or null if it could not
     * be written. A view that was never laid out is measured at its own size first.
     */
    public static File captureScreen(RelativeLayout view, Activity activity) {
        try {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }

            int width = view.getWidth();
            int height = view.getHeight();
            if (width <= 0 || height <= 0) {
                Log.e(TAG, "captureScreen: view has no size");
                return null;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = activity.getCacheDir();
            }
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "captureScreen: cannot create " + dir.getPath());
                return null;
            }

            File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            bitmap.recycle();

            return file;
        } catch (Exception ex) {
            Log.e(TAG, "captureScreen: " + ex.getMessage());
            return null;
        }
    }
}
