/*
 * Robolectric tests of sharing, of the rating dialog shown on back, and of what pause and stop do
 * to MainActivity's controls and camera. Several screens may run in one test on the same
 * DeviceCamera and the same shared preferences, so a screen can see values an earlier one stored.
 */
package magnifier.sonky.co.kr.magnifier;

import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import app.camera.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share, the rating dialog on back, pause and stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class LifecycleTest {

    /**
     * One key-down event, reused for every back press in these tests.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Before
    public void setUp() {
        DeviceCamera.reset(640, 480);
    }

    @Test
    public void shareOffersTheAppLinkThroughAChooser() {
        MainActivity activity = DeviceCamera.startScreen();
        activity.shareButton.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must carry the Play Store details link of the app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void firstBackOffersTheRatingOnce() {
        MainActivity rated = DeviceCamera.startScreen();
        MainActivity cancelled = DeviceCamera.startScreen();

        // A whole press: the dialog stays up and the screen with it.
        rated.dispatchKeyEvent(BACK);
        rated.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(rated.isFinishing());
        // The first back press stores Y under fivestar_yn in the mirror preferences.
        assertEquals("Y", rated.getSharedPreferences("mirror", 0).getString("fivestar_yn", "N"));
        ConfirmDialog rating = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertEquals(rated.getString(R.string.rating_title), rating.titleText);
        // The first button opens a market link and finishes the screen.
        rating.firstButton.performClick();
        Intent store = shadowOf(rated).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertTrue(rated.isFinishing());

        // cancelled was started before rated stored Y, and it still offers the rating. Its second
        // button closes the screen without opening the store.
        cancelled.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        ConfirmDialog second = (ConfirmDialog) ShadowDialog.getLatestDialog();
        second.secondButton.performClick();
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertTrue(cancelled.isFinishing());

        // A screen started now, after Y is stored, shows no new dialog, so the latest dialog is
        // still the one cancelled showed.
        DeviceCamera.startScreen().onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pauseResetsTheControlsAndStopKeepsZoomAndOrientationForTheNextStart() {
        ActivityController<MainActivity> screen = DeviceCamera.startController();
        MainActivity activity = screen.get();
        Camera camera = activity.camera;
        // The user drags the zoom bar to the middle.
        SeekBar zoom = MainActivity.zoomSeekBar;
        // A tap down and up at half the bar's width. Progress must come out within 1 of 15, half
        // of the maximum 30.
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, zoom.getWidth() / 2f, 1, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, zoom.getWidth() / 2f, 1, 0));
        int zoomed = zoom.getProgress();
        assertEquals(15, zoomed, 1);
        // Torch, negative effect and freeze are all switched on before pausing.
        activity.flashButton.performClick();
        activity.negativeButton.performClick();
        activity.freezeButton.performClick();

        // Pause returns all three to their starting state but keeps the camera. Only stop releases
        // it and empties previewContainer.
        screen.pause();
        assertEquals(R.drawable.play2, ControlsTest.icon(activity.freezeButton));
        assertEquals(R.drawable.flash_off_f, ControlsTest.icon(activity.flashButton));
        assertEquals(R.drawable.negative, ControlsTest.icon(activity.negativeButton));
        assertEquals("off", activity.flashMode);
        assertFalse(activity.negativeEffectOn);
        assertTrue(activity.previewing);

        screen.stop();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(activity.camera);
        assertEquals(0, activity.previewContainer.getChildCount());

        // The camera now reports another orientation: the saved one is kept.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 0;
        // Replaces camera 0's info with orientation 0. The next start must still use the 90
        // degrees and the zoom progress saved at stop.
        ShadowCamera.addCameraInfo(0, info);
        MainActivity next = DeviceCamera.startScreen();
        assertEquals(zoomed, MainActivity.zoomSeekBar.getProgress());
        assertEquals(90, shadowOf(next.camera).getDisplayOrientation());
    }
}
