/*
 * A Robolectric Camera shadow that the tests install through @Config. On top of ShadowCamera it
 * adds two static switches: one makes opening the camera fail and one makes colour effects be
 * refused. reset rebuilds the camera list and parameters. The start helpers then take MainActivity
 * through the permission grant, the lifecycle, the surface callbacks and the consent answers, in
 * that order. All of this state is static and lasts across tests until reset runs again.
 */
package magnifier.sonky.co.kr.magnifier;

import android.Manifest;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import consent.ConsentManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The camera device's stand-in for the tests and the launcher: Robolectric's camera shadow, with
 * the traits of a phone's back camera that a test may change, and the steps that a phone takes to
 * start the screen.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    /**
     * These are static, so a value set by one test stays until reset clears it.
     */
    public static boolean failsToOpen, rejectsEffects;

    /**
     * A back camera turned 90 degrees, with Robolectric's default parameters (exposure -6 to 6,
     * auto focus, flash), zoom up to 30 and the given preview sizes (width, height, ...).
     */
    public static Camera.Parameters reset(int... previewSizes) {
        // Also empties ShadowCamera's static parameters map, so the open below starts from
        // Robolectric's defaults instead of what a previous test changed.
        failsToOpen = rejectsEffects = false;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowCamera.class, "cameraParameters")).clear();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        // Tests change the returned parameters after reset and expect the camera that MainActivity
        // opens to see those changes.
        Camera.Parameters parameters = Camera.open(0).getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 30);
        StringBuilder sizes = new StringBuilder();
        // Values are read in pairs, so reset(1920, 1080, 640, 480) gives 1920x1080,640x480. An odd
        // count throws on the missing height.
        for (int i = 0; i < previewSizes.length; i += 2) {
            sizes.append(i == 0 ? "" : ",").append(previewSizes[i]).append('x').append(previewSizes[i + 1]);
        }
        parameters.set("preview-size-values", sizes.toString());
        return parameters;
    }

    /** Starts the screen as a phone would, the camera permission granted and the surface made. */
    public static MainActivity startScreen() {
        return startController().get();
    }

    public static ActivityController<MainActivity> startController() {
        // The permission is granted before setup, so the activity has it from its first lifecycle
        // step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        createSurface(screen.get());
        return screen;
    }

    /** Runs the preview's surface callbacks, as the window does once the preview is laid out. */
    public static void createSurface(MainActivity activity) {
        // Idling first runs layout work already posted, so previewView has its child and its size
        // before the callbacks use them.
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView surface = (SurfaceView) activity.previewView.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Comes after every callback has had surfaceCreated, and passes the preview's laid-out
        // width and height.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, activity.previewView.getWidth(), activity.previewView.getHeight());
    }

    /** Waits until the consent requests made so far are answered, and applies their answers. */
    public static void awaitConsent(MainActivity activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is submitted to the consent manager's executor after the work already
        // given to it. await gives up after 10 seconds, and its result is not checked. Idling
        // afterwards runs whatever the requests posted to the main thread.
        ConsentManager.getInstance(activity).executor.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (failsToOpen) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    /** As on a phone, taking a picture stops the preview. */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Stopping first means tests see the preview stopped once a picture is taken, until the
        // app starts it again.
        stopPreview();
        super.takePicture(shutter, raw, jpeg);
    }

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        // While rejectsEffects holds, any parameters with a colour effect set are refused,
        // including a change back to none.
        if (rejectsEffects && params.getColorEffect() != null) {
            throw new RuntimeException("setParameters failed");
        }
        super.setParameters(params);
    }
}
