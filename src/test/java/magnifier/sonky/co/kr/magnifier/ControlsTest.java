/*
 * Robolectric tests for MainActivity's camera controls: the exposure and zoom bars, freeze, torch
 * and negative effect. Each test resets DeviceCamera to one 640x480 back camera. A test may change
 * the returned parameters before startScreen, because the camera opened next sees those changes.
 * The bars are read through MainActivity's static fields, so after a second start they belong to
 * the latest screen.
 */
package magnifier.sonky.co.kr.magnifier;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exposure and zoom bars, freeze, torch, negative effect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class ControlsTest {

    private Camera.Parameters parameters;
    /**
     * Build.MANUFACTURER is static and shared by every test in the run. Its value is kept here and
     * restored after the LGE test changes it.
     */
    private final String manufacturer = Build.MANUFACTURER;

    @Before
    public void setUp() {
        parameters = DeviceCamera.reset(640, 480);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /**
     * Returns the resource id the button's drawable was created from, which the tests compare
     * against R.drawable values.
     */
    static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void exposureBarSetsTheCompensationWithinTheCameraRange() {
        MainActivity activity = DeviceCamera.startScreen();
        // Robolectric's default range is -6 to 6, so the bar runs from 0 to 12 and starts at 6,
        // the position for compensation 0.
        assertEquals(12, MainActivity.exposureSeekBar.getMax());
        assertEquals(6, MainActivity.exposureSeekBar.getProgress());

        MainActivity.exposureSeekBar.setProgress(10);
        // Progress maps to compensation by subtracting 6, so 10 gives 4.
        assertEquals(4, activity.camera.getParameters().getExposureCompensation());
        activity.onProgressChanged(MainActivity.exposureSeekBar, 30, true);
        // Progress out of range is clamped: 30 - 6 = 24 becomes the maximum 6, and -3 - 6 = -9
        // becomes the minimum -6.
        assertEquals(6, activity.camera.getParameters().getExposureCompensation());
        activity.onProgressChanged(MainActivity.exposureSeekBar, -3, true);
        assertEquals(-6, activity.camera.getParameters().getExposureCompensation());
    }

    @Test
    public void aCameraWithoutExposureRangeHidesTheBar() {
        // A range of 0 to 0 counts as no exposure support.
        parameters.set("min-exposure-compensation", 0);
        parameters.set("max-exposure-compensation", 0);
        DeviceCamera.startScreen();

        assertEquals(View.GONE, MainActivity.exposureSeekBar.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.exposureUnsupportedLabel.getVisibility());
    }

    @Test
    public void zoomBarZoomsUpToTheMaximumOrIsHidden() {
        MainActivity activity = DeviceCamera.startScreen();
        // The bar's maximum equals the max-zoom of 30 set by reset.
        assertEquals(30, MainActivity.zoomSeekBar.getMax());

        MainActivity.zoomSeekBar.setProgress(12);
        assertEquals(12, activity.camera.getParameters().getZoom());
        activity.onProgressChanged(MainActivity.zoomSeekBar, 50, true);
        // Progress sets the zoom directly, and 50 is clamped to the maximum of 30.
        assertEquals(30, activity.camera.getParameters().getZoom());

        // This change comes after the first start, so it takes effect at the next startScreen,
        // whose bar is hidden.
        parameters.set("zoom-supported", "false");
        DeviceCamera.startScreen();
        assertEquals(View.GONE, MainActivity.zoomSeekBar.getVisibility());
    }

    @Test
    public void freezeStopsAndResumesThePreviewAndBackResumesIt() {
        MainActivity activity = DeviceCamera.startScreen();

        // Three clicks freeze, resume and freeze again. Back then resumes the preview, is consumed
        // and leaves the screen running, and the icon becomes play instead of play2.
        activity.freezeButton.performClick();
        assertFalse(shadowOf(activity.camera).isPreviewing());
        assertEquals(R.drawable.pause, icon(activity.freezeButton));

        activity.freezeButton.performClick();
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertEquals(R.drawable.play2, icon(activity.freezeButton));

        activity.freezeButton.performClick();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertEquals(R.drawable.play, icon(activity.freezeButton));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void flashTogglesTheTorchThroughTheCameraOrSaysThereIsNone() {
        MainActivity activity = DeviceCamera.startScreen();

        activity.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on_f, icon(activity.flashButton));
        activity.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off_f, icon(activity.flashButton));

        // Without flash-mode-values the camera reports no flash modes, so the click only shows the
        // no_flash toast.
        parameters.remove("flash-mode-values");
        activity = DeviceCamera.startScreen();
        activity.flashButton.performClick();
        assertEquals(activity.getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());

        // A camera that failed to open has no flash either.
        DeviceCamera.failsToOpen = true;
        activity = DeviceCamera.startScreen();
        // Clears the earlier toast so that the assert below sees only what the failed camera's
        // click shows.
        ShadowToast.reset();
        activity.flashButton.performClick();
        assertEquals(activity.getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onLgeDevicesTheTorchGoesThroughTheCameraManager() throws Exception {
        // When the manufacturer is LGE the torch is set through CameraManager, so the manager is
        // given camera 0 with a flash.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "LGE");
        CameraManager cameraManager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", characteristics);
        MainActivity activity = DeviceCamera.startScreen();

        activity.flashButton.performClick();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.flash_on_f, icon(activity.flashButton));

        // Turned off elsewhere: the listener keeps the button in step.
        cameraManager.setTorchMode("0", false);
        // The torch was turned off through the manager, not the button, so the change has to reach
        // the activity through its torch listener.
        assertEquals("off", activity.flashMode);
        assertEquals(R.drawable.flash_off_f, icon(activity.flashButton));
    }

    @Test
    public void negativeTogglesTheColourEffectOrResetsWhenRefused() {
        MainActivity activity = DeviceCamera.startScreen();

        activity.negativeButton.performClick();
        assertEquals(Camera.Parameters.EFFECT_NEGATIVE, activity.camera.getParameters().getColorEffect());
        assertEquals(R.drawable.negative_select, icon(activity.negativeButton));
        activity.negativeButton.performClick();
        assertEquals(Camera.Parameters.EFFECT_NONE, activity.camera.getParameters().getColorEffect());
        assertEquals(R.drawable.negative, icon(activity.negativeButton));

        // From here setParameters throws for any parameters that carry a colour effect, so the
        // click's change is refused. The activity must then fall back to effect off and show the
        // no_negative toast.
        DeviceCamera.rejectsEffects = true;
        activity.negativeButton.performClick();
        assertFalse(activity.negativeEffectOn);
        assertEquals(R.drawable.negative, icon(activity.negativeButton));
        assertEquals(activity.getString(R.string.no_negative), ShadowToast.getTextOfLatestToast());
    }
}
