/*
 * Tests Asplash and Alogin under Robolectric against the local ApiServer, with the same property
 * and AsyncTask setup as ScreensTest. afterSplash starts the splash, lets 2 s of main-looper time
 * pass and returns the class name of the activity it started. logIn saves a language, fills in the
 * user name and password, clicks the button and idles so the login task's result is handled. prefs
 * and next are static so that ScreensTest can reuse them.
 */
package ps.notify.speedclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import provider.ApiServer;

// The splash and the log in, against the stand-in API server
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    ApiServer api;

    @Before
    public void startApi() throws Exception {
        api = new ApiServer(0);
        System.setProperty("speedclick.api", api.origin());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopApi() {
        System.clearProperty("speedclick.api");
        api.stop();
    }

    static SharedPreferences prefs(String name) {
        // Robolectric gives each test a fresh application, so these preferences start empty unless
        // the test writes them.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity also removes the intent it returns, so this gives null when the
        // activity started nothing or its start was already read.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    String afterSplash() {
        Asplash splash = Robolectric.setupActivity(Asplash.class);
        // Advances the main looper clock by 2 s, running anything the splash posted with a delay
        // up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash);
    }

    @Test
    public void startWithoutSavedLoginStoresArabicAndOpensLogin() {
        assertEquals(Alogin.class.getName(), afterSplash());
        // With no saved login the splash also stores "ar" as the language.
        assertEquals("ar", prefs("setting").getString("lang", null));
    }

    @Test
    public void startWithSavedLoginAsksApiAndOpensMain() {
        prefs("loginSaved").edit().putString("id", "sara").putString("pass", "sara-pass")
                .putString("token", "YOUR_API_TOKEN").commit();
        assertEquals(Amain.class.getName(), afterSplash());
        // The full name is not among the saved values, so finding it proves the splash asked the
        // API and stored the user_info answer.
        assertEquals("Sara Haddad", prefs("loginSaved").getString("user_full_name", null));
    }

    // a saved login that the API no longer takes leads to the log in, not a splash that stays
    @Test
    public void startWithRefusedSavedLoginOpensLogin() {
        prefs("loginSaved").edit().putString("id", "sara").putString("pass", "old-pass")
                .putString("token", "YOUR_API_TOKEN").commit();
        // The server answers 401 for a wrong password, so the splash's request fails instead of
        // opening Amain.
        assertEquals(Alogin.class.getName(), afterSplash());
    }

    Alogin logIn(String id, String pass) {
        // A language is saved first, as the splash would have done before opening Alogin.
        prefs("setting").edit().putString("lang", "ar").commit();
        Alogin login = Robolectric.setupActivity(Alogin.class);
        ((EditText) login.findViewById(R.id.id)).setText(id);
        ((EditText) login.findViewById(R.id.pass)).setText(pass);
        login.findViewById(R.id.loginbtn).performClick();
        // Lets the login task's result, posted to the main looper, run.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void loginSavesProfileAndOpensMain() {
        Alogin login = logIn("ahmad", "ahmad-pass");
        assertEquals(Amain.class.getName(), next(login));
        assertEquals("8 Mbps", prefs("loginSaved").getString("group_int_speed", null));
        // The token stored is the one the server checks, so later API calls from Amain's screens
        // are accepted.
        assertEquals("YOUR_API_TOKEN", prefs("loginSaved").getString("token", null));
    }

    // the API refuses: Ltools throws, the task answers "ERROR", and the user is told
    @Test
    public void refusedLoginShowsDialogAndStays() {
        Alogin login = logIn("ahmad", "wrong");
        assertNull(next(login));
        // Alogin must not finish on a failed login, so the user can try again.
        assertFalse(login.isFinishing());
        // A refused login saves nothing, so the next start still goes to the login screen.
        assertNull(prefs("loginSaved").getString("id", null));
        assertEquals(login.getString(R.string.login_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // an answer without a field that Alogin reads (omar has no mobile) ends the wait as a failed login
    @Test
    public void answerMissingAFieldEndsTheWaitAsFailedLogin() {
        Alogin login = logIn("omar", "omar-pass");
        assertNull(next(login));
        // dialog is Alogin's wait dialog; a missing field must still close it and not leave the
        // user waiting.
        assertFalse(login.dialog.isShowing());
        assertEquals(login.getString(R.string.login_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
