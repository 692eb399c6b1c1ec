package com.dorrenex.dorrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.EditText;

import com.dorrenex.dorrenex.activities.ForgotPasswordActivity;
import com.dorrenex.dorrenex.activities.MainActivity;
import com.dorrenex.dorrenex.activities.SignUpActivity;
import com.dorrenex.dorrenex.activities.SplashActivity;
import com.dorrenex.dorrenex.activities.UserLoginActivity;
import com.dorrenex.dorrenex.activities.WelcomeActivity;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.utils.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/** Sign up, log in, forgot password, Facebook sign-in and the end of a session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountsTest.ShadowStartActivitiesAsUser.class)
public class AccountsTest {
    /**
     * Robolectric 4.18.1 records Instrumentation.execStartActivities but not its per-user form, the
     * one TaskStackBuilder.startActivities reaches (Welcome -> log-in -> sign-up or forgot
     * password), so those starts were dropped. This records them as the other form does.
     */
    @Implements(Instrumentation.class)
    public static class ShadowStartActivitiesAsUser extends ShadowInstrumentation {
        /**
         * Forwarding to execStartActivities puts these intents in the started-activity queue that
         * AppDriver.follow and getNextStartedActivity read. The userId is dropped.
         */
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                Intent[] intents, Bundle options, int userId) {
            execStartActivities(who, contextThread, token, target, intents, options);
            return 0; // ActivityManager.START_SUCCESS
        }
    }

    /**
     * Runs before every test, so singletons, local broadcast receivers and pending requests left
     * by an earlier test cannot reach this one.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    @After
    public void tearDown() {
        // The first Facebook test expects the cancel toast when this property is absent, so a
        // value left over from another test would change its result.
        System.clearProperty("dorrenex.facebook.identity");
    }

    /**
     * Returns the screen, not the next one, so that a click can be nested inside AppDriver.follow
     * or waitForNext.
     */
    private static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return screen;
    }

    /** Types the text into the field, clicks the button and answers the toast shown. */
    private static String submit(Activity screen, int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        // When the screen disables the button for a request, the wait covers the server answer.
        // When it never disabled it, the wait returns at once and the toast is the local check's.
        click(screen, button);
        AppDriver.waitUntil(() -> screen.findViewById(button).isEnabled());
        return AppDriver.lastToast();
    }

    private static String message(int id) {
        // Reads the expected text from the app's resources, so the asserts follow whatever the
        // strings hold.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Activity loginScreen() {
        // With no stored token, start lands on the welcome screen, whose login button opens this
        // form.
        Activity login = AppDriver.follow(click(AppDriver.start(), R.id.goto_login_button));
        assertTrue(login instanceof UserLoginActivity);
        return login;
    }

    @Test
    public void signUpChecksEachFieldInOrderThenCreatesTheUser() {
        Activity signUp = AppDriver.follow(click(loginScreen(), R.id.goto_sign_up_button));
        assertTrue(signUp instanceof SignUpActivity);
        // Each row gives a field, the text typed into it and the expected toast. Earlier fields
        // keep their text, so each row fills the field the previous message asked for and exposes
        // the next missing one. A 5-letter password is refused, and the 6-letter one below is
        // accepted.
        Object[][] steps = {
                {R.id.signup_email_editText, "", R.string.please_insert_valid_emal},
                {R.id.signup_email_editText, "marina", R.string.please_insert_valid_emal},
                {R.id.signup_email_editText, "marina@mail.example", R.string.please_insert_name},
                {R.id.signup_firstname_editText, "Marina", R.string.please_insert_lastname},
                {R.id.signup_lastname_editText, "Quesada", R.string.please_insert_nickname},
                {R.id.signup_username_editText, "marina", R.string.please_insert_new_password},
                {R.id.signup_password_editText, "abcde", R.string.valid_password}};
        for (Object[] step : steps) {
            assertEquals(message((int) step[2]), submit(signUp, (int) step[0], (String) step[1], R.id.do_signup_button));
        }
        // After all the refused submits the backend holds no account for that username.
        assertNull(AppDriver.server.getToken("marina"));

        ((EditText) signUp.findViewById(R.id.signup_password_editText)).setText("abcdef");
        // waitForNext is needed because the account is created by the server, and the main screen
        // opens only after its answer arrives.
        Activity main = AppDriver.waitForNext(click(signUp, R.id.do_signup_button));

        assertTrue(main instanceof MainActivity);
        assertEquals(AppDriver.server.getToken("marina"), Authentication.getDorrenexTokenFromStoredData().token);
    }

    @Test
    public void logInChecksFieldsAndPasswordThenKeepsTheSession() {
        Activity login = loginScreen();
        // The three submits build up: no username, then a username with no password, then a wrong
        // password. Only the last reaches the server, whose own message is checked verbatim.
        assertEquals(message(R.string.please_insert_username), submit(login, R.id.email_editText, "", R.id.do_login_button));
        assertEquals(message(R.string.please_insert_password), submit(login, R.id.email_editText, "ana", R.id.do_login_button));
        assertEquals("Usuario o contraseña incorrectos", submit(login, R.id.password_editText, "ana00000", R.id.do_login_button));
        // A refused log-in must leave no stored token behind.
        assertFalse(Authentication.hasStoredToken());

        ((EditText) login.findViewById(R.id.password_editText)).setText("ana12345");
        Activity main = AppDriver.waitForNext(click(login, R.id.do_login_button));

        assertTrue(main instanceof MainActivity);
        assertEquals("ana-token-0002", Authentication.getDorrenexTokenFromStoredData().token);
        // The gamer data: ana plays game 1 (tournament 1) and game 2 (tournaments 1 and 2)
        DorrenexDatabaseHelper db = DorrenexDatabaseHelper.getInstance(main);
        // The gamer's rankings arrive after the main screen opens, so the test waits for them to
        // be stored before counting.
        AppDriver.waitUntil(() -> !db.getDorrenexDataGamer("ana").get(0).rankingsJson.isEmpty());
        // 1 tournament in the first game plus 2 in the second gives 3 ranking entries.
        assertEquals(3, GlobalData.getInstance().getDorrenexRankingGamerList().size());
        // One entry for each of the 2 games.
        assertEquals(2, db.getDorrenexGameTournament("ana").size());

        // A restart with the stored session skips the welcome screen.
        assertTrue(AppDriver.start() instanceof MainActivity);
    }

    @Test
    public void forgotPasswordChecksTheEmailAndReturnsToLogIn() {
        Activity forgot = AppDriver.follow(click(loginScreen(), R.id.goto_forgot_password_textView));
        assertTrue(forgot instanceof ForgotPasswordActivity);
        // A malformed address is refused locally, and an unknown one by the server with its own
        // message.
        assertEquals(message(R.string.please_insert_valid_emal),
                submit(forgot, R.id.email_forgotpassword_editText, "ana", R.id.do_forgotpassword_button));
        assertEquals("No encontramos ese correo",
                submit(forgot, R.id.email_forgotpassword_editText, "nadie@mail.example", R.id.do_forgotpassword_button));

        ((EditText) forgot.findViewById(R.id.email_forgotpassword_editText)).setText("ana@mail.example");
        // A successful request returns to the log-in screen and leaves a toast naming the address.
        Activity next = AppDriver.waitForNext(click(forgot, R.id.do_forgotpassword_button));

        assertTrue(next instanceof UserLoginActivity);
        assertEquals("Te enviamos un correo a ana@mail.example para recuperar tu contraseña", AppDriver.lastToast());
    }

    @Test
    public void facebookButtonSignsInTheDeviceIdentityOrReportsTheCancel() {
        Activity welcome = AppDriver.start();
        click(welcome, R.id.login_button);
        // With the identity property unset, the sign-in is reported as cancelled and no screen
        // opens.
        assertEquals(message(R.string.facebook_operation_was_cancel), AppDriver.lastToast());

        System.setProperty("dorrenex.facebook.identity", "7002:Pedro Rojas");
        click(welcome, R.id.login_button);
        // The sign-in finishes the welcome screen and starts the splash screen.
        AppDriver.waitUntil(welcome::isFinishing);
        Intent splash = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // A condition that is already true just idles the main looper once more, so a second,
        // duplicate splash start would now be queued and caught by the next assert.
        AppDriver.waitUntil(() -> true);
        assertNull("one splash for one sign-in", shadowOf(welcome).getNextStartedActivity());
        // The splash is launched from the captured intent because the queue was already drained by
        // getNextStartedActivity.
        Activity screen = AppDriver.launch(SplashActivity.class, splash);
        AppDriver.waitUntil(Authentication::hasStoredToken);

        assertTrue(AppDriver.follow(screen) instanceof MainActivity);
        // The stored token must match the one the backend issued for the username it made from
        // that identity.
        assertEquals(AppDriver.server.getToken("pedrorojas"), Authentication.getDorrenexTokenFromStoredData().token);
    }

    @Test
    public void welcomeClosedByAFacebookSignInNoLongerFollowsTheToken() {
        Activity welcome = AppDriver.start();
        System.setProperty("dorrenex.facebook.identity", "7003:Julia Mora");
        click(welcome, R.id.login_button);
        AppDriver.waitUntil(welcome::isFinishing);
        while (shadowOf(welcome).getNextStartedActivity() != null) ; // the screens the sign-in opened
        // Moves the finished welcome screen through pause, stop and destroy, as Android would
        // after it finishes.
        AppDriver.controllers.get(welcome).pause().stop().destroy();

        Authentication.terminate(); // signs out of Facebook too

        // After being destroyed, the welcome screen must not react to the sign-out by starting any
        // screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void serverEndingTheSessionClearsItAndShowsWelcome() {
        Authentication.storeToken("tester", "", "expired-token");
        Activity screen = AppDriver.start();

        // The app must drop the stored session by itself once the server refuses it.
        AppDriver.waitUntil(() -> !Authentication.hasStoredToken());

        // Following what the splash opened must end on the welcome screen, not the main one.
        assertTrue(AppDriver.follow(screen) instanceof WelcomeActivity);
    }
}
