/*
 * Tests of the app's launch path: which screen AppDriver.start lands on, depending on whether a
 * session is stored and whether the "dorrenex.facebook.identity" system property supplies an
 * identity. With an identity, the start asks the server named by "dorrenex.server" for a token and
 * stores it. The second test points that property at a one-off HTTP server and restores it
 * afterwards. tearDown clears the identity property so it cannot carry over into the next test.
 */
package com.dorrenex.dorrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorrenex.dorrenex.activities.MainActivity;
import com.dorrenex.dorrenex.activities.WelcomeActivity;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.sun.net.httpserver.HttpServer;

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
        // Clears the identity after each test, including tests that never set it.
        System.clearProperty("dorrenex.facebook.identity");
    }

    @Test
    public void withoutSessionTheStartShowsWelcome() {
        // No stored token and no identity set.
        Activity screen = AppDriver.start();

        assertTrue(screen instanceof WelcomeActivity);
        assertFalse(Authentication.hasStoredToken());
    }

    @Test
    public void aServerTokenReplyWithoutTheTokenIsReportedAndShowsWelcome() throws Exception {
        // A local server that always answers 200 with a successful envelope whose ResultObject has
        // a Username but no Token.
        HttpServer server = AppDriver.serverAnswering(200, "{\"Result\":true,\"SuccessMessage\":\"\",\"InformationMessage\":\"\",\"ErrorMessage\":\"\","
                + "\"ResultObject\":{\"Username\":\"martavega\"}}", 0);
        // Points the app at that server for this test only.
        System.setProperty("dorrenex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // An identity makes the start ask the server for a token.
        System.setProperty("dorrenex.facebook.identity", "7001:Marta Vega");
        try {
            Activity screen = AppDriver.start();

            assertTrue(screen instanceof WelcomeActivity);
            // A token reply without the token leaves the app on the welcome screen and toasts
            // cannot_get_token_from_server.
            assertEquals(screen.getString(R.string.cannot_get_token_from_server), AppDriver.lastToast());
        } finally {
            // Restores AppDriver's server URL and stops the one-off server with no delay, even
            // when an assertion fails.
            System.setProperty("dorrenex.server", AppDriver.server.getUrl());
            server.stop(0);
        }
    }

    @Test
    public void facebookIdentityGetsAndStoresTheServerToken() {
        // With an identity and the regular test server, the start must reach MainActivity.
        System.setProperty("dorrenex.facebook.identity", "7001:Marta Vega");

        Activity screen = AppDriver.start();

        assertTrue(screen instanceof MainActivity);
        DorrenexToken stored = Authentication.getDorrenexTokenFromStoredData();
        assertEquals("martavega", stored.username);
        // The stored username and token must match what the test server issued for that user.
        assertEquals(AppDriver.server.getToken("martavega"), stored.token);
    }
}
