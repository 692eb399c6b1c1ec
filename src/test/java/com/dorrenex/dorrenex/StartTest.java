package com.dorrenex.dorrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorrenex.dorrenex.activities.MainActivity;
import com.dorrenex.dorrenex.activities.WelcomeActivity;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrenex.facebook.identity");
    }

    @Test
    public void withoutSessionTheStartShowsWelcome() {
        Activity screen = AppDriver.start();

        assertTrue(screen instanceof WelcomeActivity);
        assertFalse(Authentication.hasStoredToken());
    }

    @Test
    public void facebookIdentityGetsAndStoresTheServerToken() {
        System.setProperty("dorrenex.facebook.identity", "7001:Marta Vega");

        Activity screen = AppDriver.start();

        assertTrue(screen instanceof MainActivity);
        DorrenexToken stored = Authentication.getDorrenexTokenFromStoredData();
        assertEquals("martavega", stored.username);
        assertEquals(AppDriver.server.getToken("martavega"), stored.token);
    }
}
