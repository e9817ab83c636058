/*
 * Starts MainActivity with the DeviceCamera shadow and checks how the consent answer decides ads
 * and the privacy button, and what that button does with and without a loaded form. Each start
 * either keeps the default network or clears the active network first. It then waits on the
 * consent manager's executor and idles the main looper, so the answers are applied before anything
 * is asserted.
 */
package magnifier.sonky.co.kr.magnifier;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import consent.ConsentFormLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consent at start, and the privacy button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class ConsentTest {

    @Before
    public void setUp() {
        DeviceCamera.reset(640, 480);
    }

    private static MainActivity startOffline() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the consent request cannot be answered online, and the offline
        // test expects no ad view and a hidden privacy button.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = DeviceCamera.startScreen();
        DeviceCamera.awaitConsent(activity);
        return activity;
    }

    private static MainActivity startOnline() throws InterruptedException {
        MainActivity activity = DeviceCamera.startScreen();
        DeviceCamera.awaitConsent(activity);
        return activity;
    }

    private static String tapPrivacy(MainActivity activity) {
        activity.privacyButton.performClick();
        // Idling runs what the click posted to the main thread, so the toast read next is the one
        // that click showed.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void answeredConsentStartsAdsAndShowsThePrivacyButton() throws InterruptedException {
        MainActivity activity = startOnline();
        assertNotNull(activity.adView);
        assertEquals(View.VISIBLE, activity.privacyButton.getVisibility());
    }

    @Test
    public void offlineThereAreNoAdsAndNoPrivacyButton() throws InterruptedException {
        MainActivity activity = startOffline();
        assertNull(activity.adView);
        assertEquals(View.GONE, activity.privacyButton.getVisibility());
    }

    @Test
    public void privacyButtonShowsTheFormAgainAndAgain() throws InterruptedException {
        MainActivity activity = startOnline();

        activity.privacyButton.performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Waits again so that work started by closing the form finishes before the next click.
        // That click must show a new dialog, not the closed one.
        DeviceCamera.awaitConsent(activity);
        activity.privacyButton.performClick();
        assertNotSame(form, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void privacyButtonReportsWhyNoFormCanBeShown() throws InterruptedException {
        MainActivity activity = startOnline();
        ConsentFormLoader loader = activity.consentInfo.formLoader;
        // With no form shower held, the button can only report that no form is ready.
        loader.formShower.set(null);
        assertEquals("No privacy options form is ready to show.", tapPrivacy(activity));

        // After applyAnswer(true, 2), the button reports instead that privacy options are not
        // required.
        activity.consentInfo.applyAnswer(true, 2);
        assertEquals("Privacy options are not required.", tapPrivacy(activity));
    }

    @Test
    public void beforeTheFormIsLoadedThePrivacyButtonRetriesTheRequestOnce() throws InterruptedException {
        MainActivity activity = startOffline();
        activity.privacyButton.performClick();
        // Offline the form never loaded, so the first click starts a retry request.
        assertTrue(activity.consentInfo.isRetryRequestInProgress());
        activity.privacyButton.performClick();
        // The second click comes while the retry is running, so it starts nothing and only logs
        // under UserMessagingPlatform. get(0) expects this to be that tag's first log.
        assertTrue(ShadowLog.getLogsForTag("UserMessagingPlatform").get(0).msg.startsWith("Retry request is not executed"));
        DeviceCamera.awaitConsent(activity);
        // Once the retry is answered, still offline, the toast says the form is not loaded yet.
        assertEquals("The privacy options form is not loaded yet.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.consentInfo.isRetryRequestInProgress());
    }
}
