/*
 * Tests of APIResponse, which parses the server's JSON envelope, and of the rule that ends the
 * session when a failed answer carries -999. The envelope helper builds the JSON text from raw
 * fragments so each test chooses the type of every field. Constructing an APIResponse is enough to
 * apply the session rule. The second test therefore checks the token, the cached games and the
 * started activity right after construction.
 */
package com.dorrenex.dorrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrenex.dorrenex.activities.WelcomeActivity;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.modules.REST.APIResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The envelope every answer comes in, and the answer that ends the session. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    /**
     * Each argument is inserted as raw JSON. Text must be passed already quoted (for example
     * "\"Aviso\""), "null" gives a JSON null and a bare number stays a number.
     */
    private static APIResponse envelope(boolean result, String info, String error, String resultObject) throws Exception {
        return new APIResponse(new JSONObject(String.format(
                "{\"Result\":%s,\"SuccessMessage\":\"\",\"InformationMessage\":%s,\"ErrorMessage\":%s,\"ResultObject\":%s}",
                result, info, error, resultObject)));
    }

    @Test
    public void envelopeKeepsTheResultObjectTypeAndPrefersTheErrorMessage() throws Exception {
        // ResultObject keeps its JSON type: 7 stays a number, a string holding JSON stays a
        // string, and an object becomes a JSONObject.
        assertEquals(7, envelope(true, "\"\"", "\"\"", "7").ResultObject);
        assertEquals("[{\"Id\":1}]", envelope(true, "\"\"", "\"\"", "\"[{\\\"Id\\\":1}]\"").ResultObject);
        assertEquals("t", ((JSONObject) envelope(true, "\"\"", "\"\"", "{\"Token\":\"t\"}").ResultObject).getString("Token"));

        // getErrorMessage tries ErrorMessage first, then InformationMessage, then its argument. An
        // empty or null message counts as missing, and with no argument the fallback is a fixed
        // Spanish text.
        assertEquals("Error", envelope(false, "\"Aviso\"", "\"Error\"", "\"\"").getErrorMessage("Otro"));
        assertEquals("Aviso", envelope(false, "\"Aviso\"", "\"\"", "\"\"").getErrorMessage("Otro"));
        assertEquals("Otro", envelope(false, "\"\"", "null", "\"\"").getErrorMessage("Otro"));
        assertEquals("Algo salió mal :(", envelope(false, "\"\"", "\"\"", "\"\"").getErrorMessage());
    }

    @Test
    public void onlyAFailedAnswerWithCodeMinus999EndsTheSession() throws Exception {
        // Sets up a stored token and a non-null games list so their clearing can be observed.
        Authentication.storeToken("tester", "", "tester-token-0001");
        DorrenexApplication.getInstance().dorrenexMyGames = new ArrayList<>();

        // None of these ends the session: -999 on success, -998 on failure, "-999" as a string,
        // and an envelope with only Result and ResultObject.
        envelope(true, "\"\"", "\"\"", "-999");
        envelope(false, "\"\"", "\"\"", "-998");
        envelope(false, "\"\"", "\"\"", "\"-999\"");
        new APIResponse(new JSONObject("{\"Result\":false,\"ResultObject\":-999}"));

        assertTrue(Authentication.hasStoredToken());
        // Nothing was started, so the welcome screen was not shown yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The one case that ends the session: a failed answer whose ResultObject is the number
        // -999.
        envelope(false, "\"\"", "\"\"", "-999");

        assertFalse(Authentication.hasStoredToken());
        // Ending the session clears the stored token and the cached games and starts
        // WelcomeActivity.
        assertNull(DorrenexApplication.getInstance().dorrenexMyGames);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
