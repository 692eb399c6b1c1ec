package com.dorrenex.dorrenex;

import android.app.Activity;
import android.content.Intent;

import com.dorrenex.dorrenex.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): launches SplashActivity under Robolectric as the launcher would, with
 * the backend stand-in and the MQTT broker running, follows the screens it opens and prints the
 * screen it reached and the texts it shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MqttBroker.start();
        AppDriver.prepare();
        Activity screen = AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            AppDriver.waitUntil(() -> true);
            screen = AppDriver.follow(screen);
            Thread.sleep(100);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppDriver.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
