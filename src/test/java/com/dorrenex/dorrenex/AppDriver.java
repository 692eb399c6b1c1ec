package com.dorrenex.dorrenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrenex.dorrenex.activities.SplashActivity;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Drives the app as Android would under Robolectric: starts the backend stand-in (and points the
 * app's hosts at it), launches activities, follows the activities they start and waits for the
 * network answers that Volley delivers on the main looper.
 */
public class AppDriver {
    public static BackendServer server;
    /** The controller of each activity launched, to move it through its lifecycle as Android would. */
    public static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Starts the backend stand-in once per JVM and forgets the app's per-process singletons. */
    public static void prepare() throws java.io.IOException {
        controllers.clear();
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("dorrenex.server", server.getUrl());
        }
        resetStatic(DorrenexDatabaseHelper.class, "sInstance");
        resetStatic(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance"); // drops earlier tests' receivers
        resetStatic(com.dorrenex.dorrenex.utils.GlobalData.class, "instance");
        // Answers still on their way to an earlier test would otherwise reach this one's main looper
        com.dorrenex.dorrenex.modules.REST.CustomVolleyRequestQueue.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
    }

    public static void resetStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A server on this machine that answers every request with that status and body, that late. */
    public static HttpServer serverAnswering(int status, String body, long delayMillis) throws java.io.IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        return other;
    }

    /** Starts the app from SplashActivity as the launcher does; answers the screen it opens. */
    public static Activity start() {
        return waitForNext(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    /** Starts the app with the stand-in's session of that user stored, as after a log-in. */
    public static Activity startSignedIn(String username) {
        Authentication.storeToken(username, "", server.getToken(username));
        return start();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Launches each activity that was started since the last call, in the order started; answers the last one. */
    public static Activity follow(Activity current) {
        List<Intent> started = new ArrayList<>();
        Intent pending;
        while ((pending = shadowOf(current).getNextStartedActivity()) != null) started.add(0, pending); // Robolectric hands back the newest first
        for (Intent next : started) {
            if (next.getComponent() == null) continue; // e.g. a permission request
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = launch(type, next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return started.isEmpty() ? current : follow(current); // and those that they started
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until an activity has been started by the running one, then follows it. */
    public static Activity waitForNext(Activity current) {
        waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
        return follow(current);
    }

    /** What a pull on the screen's swipeContainer calls (the view itself, or one inside it). */
    public static SwipeRefreshLayout.OnRefreshListener swipeListener(View screen) throws ReflectiveOperationException {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(screen.findViewById(R.id.swipeContainer));
    }

    /** Measures and lays out a view (and so its lists and pagers) as a 1080x5000 screen would. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** The row view of a RecyclerView at that adapter position, laid out. */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible text views on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
