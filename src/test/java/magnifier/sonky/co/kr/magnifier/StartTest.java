/*
 * Robolectric tests of the main screen's start-up, run with the DeviceCamera shadow in place of
 * the platform camera. Before each test, setUp resets that camera to a fixed set of preview sizes.
 * Most tests then start the activity through DeviceCamera.startScreen and check the window, the
 * preview or the open-failure dialog. The permission test instead builds the activity with
 * Robolectric's own builder and steps through the camera permission answers. The dialog helper
 * checks that the newest dialog is showing with the expected title before a test presses its
 * buttons.
 */
package magnifier.sonky.co.kr.magnifier;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import app.camera.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, camera preview, camera permission, a camera that cannot open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class StartTest {

    /**
     * Parameters handed back by DeviceCamera.reset; a test may add values to them before starting
     * the screen, as the focus test does, and the activity is expected to see them.
     */
    private Camera.Parameters parameters;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from a fresh camera; the numbers read as
        // width and height pairs, and 640 by 480 is the pair the preview test expects to be
        // chosen.
        parameters = DeviceCamera.reset(1920, 1080, 1280, 720, 640, 480);
    }

    /**
     * Takes the last dialog Robolectric recorded; the cast fails if some other kind of dialog came
     * last, and the asserts fail unless it is showing with the title of titleId.
     */
    private static ConfirmDialog dialog(int titleId) {
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(titleId), dialog.titleView.getText().toString());
        return dialog;
    }

    @Test
    public void launchOpensFullScreenAtFullBrightnessWithTheBarsHidden() {
        MainActivity activity = DeviceCamera.startScreen();

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, params.screenBrightness, 0f);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        WindowInsetsController bars = activity.getWindow().getInsetsController();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        // Read through ReflectionHelpers; a zero in every system bar bit means the activity asked
        // for both bars to be hidden.
        int requestedVisible = ReflectionHelpers.callInstanceMethod(bars, "getRequestedVisibleTypes");
        assertEquals(0, requestedVisible & WindowInsets.Type.systemBars());

        View main = activity.findViewById(R.id.main);
        // Feeds a 48 pixel bottom inset and expects the main view to take it as bottom padding, so
        // the view must have an insets listener that applies it.
        main.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 0, 0, 48)).build());
        assertEquals(48, main.getPaddingBottom());

        // exposureSeekBar and zoomSeekBar are static on MainActivity, unlike the other controls;
        // all of them must be visible at launch while the saving overlay stays gone.
        for (View control : new View[]{activity.freezeButton, activity.negativeButton, activity.flashButton,
                activity.shareButton, activity.findViewById(R.id.snapshot), MainActivity.exposureSeekBar, MainActivity.zoomSeekBar}) {
            assertEquals(View.VISIBLE, control.getVisibility());
        }
        assertEquals(View.GONE, activity.savingLayout.getVisibility());
    }

    @Test
    public void startOpensTheBackCameraIntoAStartedPreview() {
        // Offering continuous-picture among the focus modes lets the test check that the activity
        // picks it when the camera supports it.
        parameters.set("focus-mode-values", "auto,continuous-picture");
        MainActivity activity = DeviceCamera.startScreen();

        // Camera id 0 must be the one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(activity.previewView, activity.previewContainer.getChildAt(0));
        ShadowCamera camera = shadowOf(activity.camera);
        // The camera's display orientation and the preview view's rotation must agree, both at 90
        // degrees.
        assertEquals(90, camera.getDisplayOrientation());
        assertEquals(90, activity.previewView.rotation);
        // The view is portrait: no size has its ratio, so the nearest height wins.
        Camera.Size size = activity.camera.getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);
        assertEquals("continuous-picture", activity.camera.getParameters().getFocusMode());
        // A non-null preview display shows that a surface was attached, and isPreviewing that
        // startPreview followed.
        assertNotNull(camera.getPreviewDisplay());
        assertTrue(camera.isPreviewing());
    }

    @Test
    public void cameraPermissionIsRequestedAndItsAnswerFollowed() {
        // Built with Robolectric's plain builder rather than startScreen; the test expects the
        // activity to request the camera permission with request code 1 and to open no camera yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertNull(activity.camera);

        String[] camera = {Manifest.permission.CAMERA};
        // First denial: the first button of the permission dialog must open this app's details
        // page in the system settings.
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        dialog(R.string.camera_permission_title).firstButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());

        // Second denial: the second button must lead to a follow-up dialog with the same title,
        // which explains the permission and keeps only its first button, and that button finishes
        // the activity.
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        dialog(R.string.camera_permission_title).secondButton.performClick();
        ConfirmDialog denied = dialog(R.string.camera_permission_title);
        assertEquals(activity.getString(R.string.camera_permission), denied.messageView.getText().toString());
        assertEquals(View.GONE, denied.secondButton.getVisibility());
        denied.firstButton.performClick();
        assertTrue(activity.isFinishing());

        // Empty arrays, as Android delivers when a permission request is cancelled, must be
        // treated like a refusal and show the explanation.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.camera_permission), dialog(R.string.camera_permission_title).messageView.getText().toString());

        // Once the permission is granted, the activity must open the camera.
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.camera);
    }

    @Test
    public void aCameraThatCannotOpenShowsTheErrorAndCloses() {
        // Makes the shadow camera fail to open, so the activity must end up with no camera and
        // show the opening error.
        DeviceCamera.failsToOpen = true;
        MainActivity activity = DeviceCamera.startScreen();

        assertNull(activity.camera);
        ConfirmDialog error = dialog(R.string.camera_opening_error_title);
        // The error dialog offers only its first button, and pressing it must finish the activity.
        assertEquals(View.GONE, error.secondButton.getVisibility());
        error.firstButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
