/*
 * Robolectric tests of the snapshot button on a camera with a single 100x80 preview size. What
 * happens depends on locale and API level. By default a frame given to the preview callback is
 * saved. Under the Korean locale a full picture is taken instead. At API 28 and below, the storage
 * permission is requested first with request code 2. tearDown restores the locale and sets SDK_INT
 * back to 35, because both are process-wide statics that these tests change.
 */
package magnifier.sonky.co.kr.magnifier;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.camera.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Snapshots. Robolectric encodes no YUV frame and decodes any image as 100x100, so the
 * camera's only preview size fits in that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class SnapshotTest {

    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        DeviceCamera.reset(100, 80);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private static String savedText(MainActivity activity) {
        // Toasts name the saved file in square brackets after file_saved, and the names start with
        // IMG-.
        return activity.getString(R.string.file_saved) + "[IMG-";
    }

    @Test
    public void aPreviewFrameIsSavedThroughTheMediaStore() {
        MainActivity activity = DeviceCamera.startScreen();
        activity.findViewById(R.id.snapshot).performClick();
        // 100 * 80 * 3 / 2 = 12000 bytes is the size of a 100x80 frame at 12 bits per pixel, as in
        // the NV21 preview format.
        shadowOf(activity.camera).invokePreviewCallback(new byte[100 * 80 * 3 / 2]);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(savedText(activity)));
        // After the frame is saved, the activity's previewing flag stays false.
        assertFalse(activity.previewing);
    }

    @Test
    public void inKoreaAndJapanAFullPictureIsSaved() {
        Locale.setDefault(Locale.KOREA);
        MainActivity activity = DeviceCamera.startScreen();
        // No frame is fed here. DeviceCamera's takePicture stops the preview first, so the running
        // preview asserted below was started again after the picture.
        activity.findViewById(R.id.snapshot).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(savedText(activity)));
        assertEquals(View.GONE, activity.savingLayout.getVisibility());
        assertTrue(shadowOf(activity.camera).isPreviewing());
    }

    @Test
    public void withoutACameraNothingIsTaken() {
        Locale.setDefault(Locale.KOREA);
        // Built without startScreen, so no camera permission is granted and no surface is made.
        // The click must not show the saving layout.
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        refused.findViewById(R.id.snapshot).performClick();
        assertEquals(View.GONE, refused.savingLayout.getVisibility());

        Locale.setDefault(Locale.US);
        DeviceCamera.failsToOpen = true;
        // With the US locale and a camera that failed to open, the click must not show any toast.
        MainActivity failed = DeviceCamera.startScreen();
        failed.findViewById(R.id.snapshot).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureThatCannotBeWrittenUpToApi28SaysSoAndTheCameraPreviewsAgain() throws Exception {
        Locale.setDefault(Locale.KOREA);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // Runs AsyncTask work inline, so the write has finished by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A file stands where the photo folder would be made.
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // A plain file named MagnifierPhoto takes that name at the storage root, so no folder of
        // that name can be made there.
        new File(root, "MagnifierPhoto").createNewFile();
        MainActivity activity = DeviceCamera.startScreen();
        activity.findViewById(R.id.snapshot).performClick();
        // The click asks for storage with code 2. Granting it here resumes the save, which then
        // fails.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.file_saved_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.savingLayout.getVisibility());
        assertTrue(shadowOf(activity.camera).isPreviewing());
    }

    @Test
    public void upToApi28TheStoragePermissionIsAskedAndTheFrameWrittenToAFile() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        MainActivity activity = DeviceCamera.startScreen();
        activity.findViewById(R.id.snapshot).performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting lets the frame be written. The name between the bracket and the toast's last
        // character must be a file in DCIM/MagnifierPhoto.
        shadowOf(activity.camera).invokePreviewCallback(new byte[100 * 80 * 3 / 2]);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith(savedText(activity)));
        String name = toast.substring(toast.indexOf('[') + 1, toast.length() - 1);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/MagnifierPhoto/" + name).isFile());

        // A denial asks again with storage_permission_ask. Its first button opens this app's
        // details in the system settings.
        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.storage_permission_ask), ask.messageText);
        ask.firstButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Declining that question leads to a second dialog that shows only its first button, which
        // closes it without finishing the screen.
        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).secondButton.performClick();
        ConfirmDialog denied = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertEquals(View.GONE, denied.secondButton.getVisibility());
        denied.firstButton.performClick();
        assertFalse(activity.isFinishing());

        // Empty permission and result arrays lead to a showing dialog titled
        // storage_permission_title.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.storage_permission_title), ((ConfirmDialog) ShadowDialog.getLatestDialog()).titleText);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
