/*
 * Drives Amain and its four screens under Robolectric against the local ApiServer. openMain points
 * the API property at that server and makes AsyncTasks run inline. It saves a logged-in profile
 * and registers the offer sound's length, and only then starts Amain, because the screens read
 * these when they are created. The helpers open a screen through the options menu and idle the
 * main looper, so the fragment transaction has committed before the screen is read. stopApi clears
 * the property, so later tests in the same JVM use the API constant again.
 */
package ps.notify.speedclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import provider.ApiServer;

// The main screen and its four screens, for the account that logged in
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    ApiServer api;
    Amain main;

    @Before
    public void openMain() throws Exception {
        api = new ApiServer(0);
        System.setProperty("speedclick.api", api.origin());
        // The background part of each AsyncTask runs on the calling thread instead of a pool, so
        // its HTTP call is done by the time execute returns. Its result step still has to be let
        // through by idling the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The same keys a login stores. myDataShowsSavedProfile expects these exact values on
        // screen, and the speed "8 Mbps" is what the bandwidth chart is given.
        StartAndLoginTest.prefs("loginSaved").edit().putString("id", "ahmad").putString("pass", "ahmad-pass")
                .putString("token", "YOUR_API_TOKEN").putString("user_full_name", "Ahmad Saleh")
                .putString("campaign_name", "Home 2024").putString("group_name", "Fiber 8M")
                .putString("user_mobile", "0599000111").putString("group_int_speed", "8 Mbps").commit();
        // the device's part: the sound's length, without which Robolectric's player plays nothing
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ps.notify.speedclick/" + R.raw.offer1),
                new ShadowMediaPlayer.MediaInfo(600, 0));
        // setupActivity takes the activity through create, start and resume with no saved state,
        // so Amain adds Fnav_mydata.
        main = Robolectric.setupActivity(Amain.class);
    }

    @After
    public void stopApi() {
        System.clearProperty("speedclick.api");
        api.stop();
    }

    Fragment screen() {
        // Amain.show places every screen in android.R.id.content, so the fragment found there is
        // the one showing.
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    Fragment open(int item) {
        // clickMenuItem reaches Amain.onOptionsItemSelected. The idle that follows lets the
        // asynchronous commit run before screen() looks.
        shadowOf(main).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return screen();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void mainOpensOnMyDataAndReachesEachScreen() {
        assertTrue(screen() instanceof Fnav_mydata);
        assertTrue(open(R.id.nav_bandwidth) instanceof Fnav_bandwidth);
        assertTrue(open(R.id.nav_download) instanceof Fnav_download);
        assertTrue(open(R.id.nav_offer) instanceof Fnav_offer);
        // Going back to the first screen after the others checks that replace also works towards a
        // screen that was shown before.
        assertTrue(open(R.id.nav_mydata) instanceof Fnav_mydata);
    }

    @Test
    public void myDataShowsSavedProfile() {
        assertEquals("ahmad", text(R.id.user_name));
        assertEquals("Ahmad Saleh", text(R.id.user_full_name));
        assertEquals("Home 2024", text(R.id.campaign_name));
        assertEquals("Fiber 8M", text(R.id.group_name));
        assertEquals("0599000111", text(R.id.user_mobile));
    }

    @Test
    public void bandwidthShowsSpeedThenQuotaFromApi() {
        open(R.id.nav_bandwidth);
        WebView speed = main.findViewById(R.id.webView1);
        ShadowWebView speedShadow = shadowOf(speed);
        // The shadow WebView runs no page, so onPageFinished is called by hand to make the
        // fragment load its JavaScript call. The speed passed in is the group_int_speed saved in
        // openMain.
        assertEquals("file:///android_asset/www/chart2.html", speedShadow.getLastLoadedUrl());
        speedShadow.getWebViewClient().onPageFinished(speed, speedShadow.getLastLoadedUrl());
        assertEquals("javascript:x(\"8 Mbps\")", speedShadow.getLastLoadedUrl());

        WebView quota = main.findViewById(R.id.webView);
        ShadowWebView quotaShadow = shadowOf(quota);
        assertEquals("file:///android_asset/www/chart.html", quotaShadow.getLastLoadedUrl());
        quotaShadow.getWebViewClient().onPageFinished(quota, quotaShadow.getLastLoadedUrl());
        // These figures come from ApiServer's chart_info answer, where remaining_quota is quota
        // minus downloaded. Downloaded 12500 and remaining 37500 mean a quota of 50000.
        assertEquals("javascript:x(\"12500\",\"37500\")", quotaShadow.getLastLoadedUrl());
    }

    /**
     * Clicks the download button, accepts the confirm dialog's positive button and idles. It
     * returns the last SMS the shadow recorded, or null when none was sent.
     */
    ShadowSmsManager.TextSmsParams confirmDownload() {
        main.findViewById(R.id.nav_download_okbtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    // each send's result is told once, however often the user confirmed before
    @Test
    public void downloadConfirmsSendsSmsAndToastsResult() throws Exception {
        open(R.id.nav_download);
        ShadowSmsManager.TextSmsParams sms = confirmDownload();
        assertEquals("00000", sms.getDestinationAddress());
        // The SMS text is the saved user name.
        assertEquals("ahmad", sms.getText());

        // Sends the SMS's sent PendingIntent with a result code, as the platform would after a
        // send. The fragment turns that code into a toast.
        sms.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
        confirmDownload().getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No service", ShadowToast.getTextOfLatestToast());
        // Two results give two toasts; a third would mean one result was reported twice.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    // a send that fails at once (no user name to send) ends the wait and tells the user
    @Test
    public void downloadThatCannotSendEndsTheWait() {
        // Without a user name there is nothing to send, so confirmDownload returns null below.
        StartAndLoginTest.prefs("loginSaved").edit().remove("id").commit();
        Fnav_download download = (Fnav_download) open(R.id.nav_download);
        assertNull(confirmDownload());
        // dialog is the fragment's wait dialog; it must close even though no send result will ever
        // arrive.
        assertFalse(download.dialog.isShowing());
        assertEquals("SMS not sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offerPlaysOnOpenStopsAndPlaysAgain() {
        Fnav_offer offer = (Fnav_offer) open(R.id.nav_offer);
        // Playing right after opening depends on the media length registered in openMain.
        assertTrue(offer.mp.isPlaying());
        main.findViewById(R.id.stopsoundbtn).performClick();
        assertFalse(offer.mp.isPlaying());
        main.findViewById(R.id.startsoundbtn).performClick();
        assertTrue(offer.mp.isPlaying());
        // Leaving the screen must release the player, and END is the state a released MediaPlayer
        // is in.
        open(R.id.nav_mydata);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(offer.mp).getState());
    }
}
