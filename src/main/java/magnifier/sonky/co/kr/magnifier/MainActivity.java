/*
 * Runs a full-screen camera magnifier on the legacy Camera API. onCreate sets up the window, the
 * consent request, the ads and the controls; onStart asks for camera permission, openCamera builds
 * the preview, and onStop releases the camera and saves settings. Rotation, exposure, zoom,
 * preview size index and fill-screen mode persist in the "mirror" preferences between starts.
 * Clicks freeze or resume the preview, toggle a torch, apply a negative color effect, share,
 * capture a picture or open the privacy options form. The shared flags previewing, cameraStarted
 * and cameraFailed decide which camera calls each handler may make, and permission answers come
 * back through request codes 1 (camera) and 2 (storage).
 */
package magnifier.sonky.co.kr.magnifier;

import common.DecorViewHelper;
import common.ConsentInfoRequest;

import ads.AdRequestConfig;

import compat.ApiInsetsController;
import compat.IntCallback;
import compat.LegacyInsetsController;
import compat.R30InsetsController;

import params.ConsentInfoHolder;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import app.camera.ActionClickListener;
import app.camera.CameraPreview;
import app.camera.ConfirmDialog;
import app.camera.ConsentCallback;
import app.camera.NoOpClickListener;
import app.camera.PictureSaver;
import app.camera.PreviewFrameSaver;
import app.camera.TorchStateListener;
import app.camera.WindowInsetsPaddingListener;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import helper.PermissionCompat;

import listener.ConsentUpdateListener;

import support.ConsentRunnable;
import support.RequestBuilder;

import insets.InsetsController;

import consent.ConsentCallbackImpl;
import consent.ConsentForm;
import consent.ConsentFormLoader;
import consent.ConsentFormShower;
import consent.ConsentLoadRunnable;
import consent.ConsentManager;
import consent.ConsentResultRunnable;
import consent.UiThreadHelper;

public class MainActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Only this value makes the share button visible in onCreate and lets the back key offer the
     * rating dialog.
     */
    public final String storeName = "google"; // 스토어를 지정한다.
    /**
     * Loaded from the fivestar_yn preference on each openCamera; while it is "N", the back key
     * shows the rating dialog and consumes the event.
     */
    public String rateStatus = "N";
    /**
     * Both are read once per instance, and together they pick the CameraManager torch path: API 23
     * or higher with one specific manufacturer string, checked the same way in openCamera, onClick
     * and onCreate.
     */
    public final int sdkVersion = Build.VERSION.SDK_INT;
    public final String manufacturer = Build.MANUFACTURER;
    /**
     * previewing is true while frames are live and false after toggleFreeze stops them;
     * flashAvailable starts true and is recomputed by each openCamera that gets a camera.
     */
    public boolean previewing = false, negativeEffectOn = false, cameraStarted = false, cameraFailed = false, flashAvailable = true;
    public Camera camera;
    public CameraPreview previewView;
    public FrameLayout previewContainer;

    public ImageButton freezeButton, negativeButton, flashButton, shareButton, privacyButton;
    /**
     * Saved index handed to the preview as preferredSizeIndex; it is -1 when nothing was stored.
     */
    public int previewSizeIndex;
    /**
     * exposureValue is a seek bar position, not a compensation value: compensation is
     * minExposureCompensation plus that position. mirrorDegrees is the display orientation in
     * degrees; 720 read from preferences means none was stored.
     */
    public int exposureValue, zoomValue, mirrorDegrees;

    /**
     * These are static so that openCamera and onProgressChanged reach the views that onCreate
     * assigns; onCreate has to run first, or they are null.
     */
    public static TextView exposureUnsupportedLabel;
    public static SeekBar exposureSeekBar, zoomSeekBar;
    /**
     * Filled from the camera parameters in openCamera. The absolute minimum plus the maximum is
     * zero when the camera has no exposure compensation, and both openCamera and onProgressChanged
     * test that sum.
     */
    public static int maxExposureCompensation, minExposureCompensation;
    /**
     * Editor for the mirror preferences, created in openCamera; onKeyDown skips its write while
     * this is still null.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Holds only "off" or "on": onClick flips it and onPause sets it back to "off".
     */
    public String flashMode = "off";
    public LinearLayout savingLayout;
    @SuppressWarnings("deprecation")
    public CameraManager cameraManager;
    /**
     * First id in the camera list, kept only when that camera reports a flash unit.
     */
    public String torchCameraId;
    /**
     * Created in onCreate under the same condition that openCamera uses before registering it.
     */
    public TorchStateListener torchCallback;


    /**
     * Receives the JPEG data when takePicture uses the full Camera.takePicture capture.
     */
    public final PictureSaver pictureCallback = new PictureSaver(this);

    public AdView adView;
    /**
     * Set in onCreate only on the consent path; initMobileAds treats any exception from it,
     * including the NullPointerException a null value raises, as a reason to leave the privacy
     * button alone.
     */
    public ConsentForm consentInfo;


    // 카메라 목록을 뒤에서부터 훑어 facing 값이 2인 카메라를 찾고 그 결과를 로그로 남긴다.
    public static void logExternalCamera() {
        // Example: with 3 cameras and facing 2 at index 1, the loop logs counts 3 and 2, then
        // stops, so the final log shows 2; with no match it runs down to 0 and logs 0.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras;
        for (numberOfCameras = Camera.getNumberOfCameras(); numberOfCameras > 0; numberOfCameras--) {
            Camera.getCameraInfo(numberOfCameras - 1, cameraInfo);
            Log.i("magnifier", "numberOfCameras:"+numberOfCameras+"/cameraInfo.facing:"+cameraInfo.facing);
            if (cameraInfo.facing == 2) {
                break;
            }
        }
        Log.i("magnifier", "numberOfCameras2:"+numberOfCameras);
    }

    /**
     * From API 23, the camera opens only once permission is granted; otherwise request code 1
     * sends the answer to onRequestPermissionsResult, which calls openCamera on a grant. Below API
     * 23, permissions are granted at install, so it opens directly.
     */
    public final void startCameraIfPermitted() {
        if (sdkVersion >= Build.VERSION_CODES.M) {
            if (PermissionCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    @SuppressWarnings("deprecation")
    public final void openCamera() {
        // The started flag is set before the camera opens and stays true even when opening fails.
        // Callers combine it with cameraFailed, which each attempt clears, to tell a usable camera
        // apart.
        cameraStarted = true;
        cameraFailed = false;
        // The SurfaceView is the preview's child, and the preview itself is registered as the
        // SurfaceHolder callback, so it is told when the surface is created, changed or destroyed.
        previewView = new CameraPreview(this);
        previewView.fillScreen = false;
        previewView.rotation = 90;

        SurfaceView surface = new SurfaceView(this);
        previewView.addView(surface);
        SurfaceHolder surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(previewView);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        Log.i("Preview", "Preview");

        previewView.setKeepScreenOn(true);
        previewContainer = findViewById(R.id.preview);
        // Each call adds a fresh preview to the container; onStop removes it, so starts and stops
        // must stay paired.
        previewContainer.addView(previewView);

        // Defaults: 720 for grados marks no saved rotation, 0 for zoom and -1 for the size index.
        // The exposure value read here is later replaced by the seek bar midpoint when the camera
        // supports exposure.
        SharedPreferences prefs = getSharedPreferences("mirror", MODE_PRIVATE);
        mirrorDegrees = prefs.getInt("grados", 720);
        exposureValue = prefs.getInt("exposure", Integer.MAX_VALUE);
        zoomValue = prefs.getInt("zoom", 0);
        previewSizeIndex = prefs.getInt("indexPreviewSize", -1);
        rateStatus = prefs.getString("fivestar_yn", "N");
        prefsEditor = prefs.edit();
        // fillScreen was set false above; the stored value, or true when none is stored, replaces
        // it.
        if (previewView != null)
            previewView.fillScreen = prefs.getBoolean("fillScreen", true);

        // Any exception from Camera.open, such as the camera being held by another app, sets
        // cameraFailed and leaves camera as it was.
        try {
            MainActivity.logExternalCamera();
            camera = Camera.open(0);
        } catch (Exception e) {
            cameraFailed = true;
        }

        if (cameraFailed) { // 카메라 오픈에 실패한 경우
            // Single-button dialog; the listener gets the activity and the code 2.
            ConfirmDialog mConfirmDialog = new ConfirmDialog(this);
            mConfirmDialog.setHideSecondButton(true);
            mConfirmDialog.setFirstButtonText(this.getString(R.string.confirm));
            mConfirmDialog.setTitleText(this.getString(R.string.camera_opening_error_title));
            mConfirmDialog.setMessageText(this.getString(R.string.camera_opening_error));
            mConfirmDialog.setFirstClickListener(new ActionClickListener(this, 2));
            mConfirmDialog.show();
        } else {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            // The display rotation constant is turned into degrees so it can be combined with the
            // sensor orientation.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degrees;
            switch (rotation) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }

            // The front camera result is mirrored: orientation 270 with the display at 90 gives
            // 360, so (360 - 0) % 360 = 0. A back camera with orientation 90 and the display at 0
            // gives (90 - 0 + 360) % 360 = 90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = info.orientation + degrees;
                degrees = (360 - rotation % 360) % 360;
            } else {
                degrees = (info.orientation - degrees + 360) % 360;
            }

            // Computed only when nothing was stored; afterwards the saved value is reused, so a
            // rotation saved by savePreferences survives later starts.
            if (mirrorDegrees == 720) {
                camera.setDisplayOrientation(degrees);
                mirrorDegrees = degrees;
            } else {
                camera.setDisplayOrientation(mirrorDegrees);
            }
            previewView.rotation = mirrorDegrees;
            previewView.setCamera(camera);
            previewView.preferredSizeIndex = previewSizeIndex;

            Camera.Parameters exposureParameters;
            if (camera != null) {
                exposureParameters = camera.getParameters();
                maxExposureCompensation = exposureParameters.getMaxExposureCompensation();
                minExposureCompensation = exposureParameters.getMinExposureCompensation();
                // For min -12 and max 12 the range is 24, and bar position p maps to compensation
                // -12 + p, so position 12 gives 0.
                int exposureRange = Math.abs(minExposureCompensation) + maxExposureCompensation;
                if (exposureRange == 0) { // 카메라가 노출을 지원하지 않는 경우
                    exposureSeekBar.setVisibility(View.GONE);
                    exposureUnsupportedLabel.setVisibility(View.VISIBLE);
                } else { // 카메라가 노출을 지원하는 경우
                    // The bar starts at the position where compensation is zero, whatever exposure
                    // value was loaded from preferences.
                    exposureValue = Math.abs(minExposureCompensation);
                    exposureSeekBar.setMax(exposureRange);
                    exposureSeekBar.setProgress(exposureValue);
                    exposureParameters.setExposureCompensation(exposureValue + minExposureCompensation);
                }

                if (exposureParameters.isZoomSupported()) {
                    // 카메라 Zoom 지원하는 경우
                    zoomSeekBar.setMax(exposureParameters.getMaxZoom());
                    zoomSeekBar.setProgress(zoomValue);
                } else {
                    // 카메라 Zoom 지원하지 않는 경우
                    zoomSeekBar.setVisibility(View.GONE);
                }
                exposureParameters.setZoom(zoomValue);
            }

            previewing = true;

            // The torch path reads flash support from the first camera id through CameraManager
            // instead of from the legacy parameters.
            if (sdkVersion >= Build.VERSION_CODES.M && manufacturer.equals("LGE")) {
                cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

                try {
                    String[] camList = cameraManager.getCameraIdList();
                    if (camList != null && camList.length > 0) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(camList[0]);
                        flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        if (flashAvailable) {
                            torchCameraId = camList[0];
                            // With a null handler, the torch callbacks run on the calling thread's
                            // looper.
                            cameraManager.registerTorchCallback(torchCallback, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The flash counts as available if any of auto, off, on or torch is listed; for
                // example, a list holding only "off" still enables the flash button. A null list
                // means no flash.
                List<String> supportedModes = camera.getParameters().getSupportedFlashModes();

                Log.i("magnifier", "supportedFlashModes:" + supportedModes);

                if (supportedModes != null) {
                    flashAvailable = supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO) || supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF) || supportedModes.contains(Camera.Parameters.FLASH_MODE_ON) || supportedModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    flashAvailable = false;
                }
            }
        }

    }

    /**
     * Loads the banner, then shows the privacy button only when the consent information reports
     * privacy options status 3. Any exception from the consent object leaves the button's
     * visibility unchanged.
     */
    public final void initMobileAds() {

        Log.i("gdpr_set","initializeMobileAdsSdk");

        adView = findViewById(R.id.mainAdView);

        AdRequestConfig adRequest = new AdRequestConfig(new RequestBuilder(3));

        adView.loadAd(adRequest);

        // Update your UI based on whether or not Privacy options are required.
        boolean isPrivacySettingsButtonEnabled;

        try {
            isPrivacySettingsButtonEnabled = consentInfo.getPrivacyOptionsRequirementStatus() == 3;
        } catch (Exception e) {
            isPrivacySettingsButtonEnabled = false;
        }

        Log.i("gdpr_set", "isPrivacySettingsButtonEnabled()_2" + isPrivacySettingsButtonEnabled);

        try {

            if (consentInfo.getPrivacyOptionsRequirementStatus() != 3) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        privacyButton.setVisibility(View.VISIBLE);// 광고 관련 설정
    }


    /**
     * Saves through MediaStore with RELATIVE_PATH, under a name of the form IMG-<epoch
     * millis>.jpg. The saving overlay is hidden, the preview restarted and a toast shown whether or
     * not the write succeeded.
     */
    public final void saveBitmap(Bitmap bitmap) {
        String imageName = "IMG-" + (new Date()).getTime() + ".jpg";
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cv.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/MagnifierPhoto");
        // Stays empty when the insert returns no Uri, so the toast then carries an empty message.
        String resultMsg = "";
        ContentResolver contentResolver = getContentResolver();
        // The row gets the display name, JPEG type and relative folder before any bytes are
        // written; the compressed bitmap is then streamed into the returned Uri at quality 100.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

        if(uri != null) {
            try {
                OutputStream outputStream = contentResolver.openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                resultMsg = getString(R.string.file_saved) + "[" + imageName+ "]";
            } catch (IOException e) {
                e.printStackTrace();
                resultMsg = getString(R.string.file_saved_fail);
            }

        }

        savingLayout.setVisibility(View.GONE);
        camera.startPreview();
        Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Besides the flash icon, this marks the preview live and resumes a frozen preview.
     */
    public final void setFlashIcon(String flashStatus) {

            if (flashStatus.equals("on")) {
                flashButton.setImageResource(R.drawable.flash_on_f);
            } else {
                flashButton.setImageResource(R.drawable.flash_off_f);
            }


        // The play2 icon is the same one toggleFreeze shows for a live preview, so the freeze
        // button stays in step.
        if (!previewing) {
            camera.startPreview();
            freezeButton.setImageResource(R.drawable.play2);
            previewing = true;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.freeze) {
            this.toggleFreeze();
        } else if (view.getId() == R.id.flash) {
            // With no camera started yet, the flash button instead runs the permission check and
            // opens the camera.
            if (cameraStarted) {
                if (flashAvailable && !cameraFailed) {
                    // setFlashIcon runs before the torch change, so a frozen preview is already
                    // running again when the light is switched.
                    if (flashMode.equals("off")) {
                        flashMode = "on";
                        this.setFlashIcon(flashMode);

                        // On the CameraManager path the torch is switched by camera id; exceptions
                        // are only printed, so the icon and flashMode change even if the light
                        // does not.
                        if (sdkVersion >= Build.VERSION_CODES.M && manufacturer.equals("LGE")) {
                            try {
                                cameraManager.setTorchMode(torchCameraId, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On the legacy path, torch mode goes through the camera parameters,
                            // and the preview is started again after the change.
                            Camera.Parameters flashParameters = camera.getParameters();
                            flashParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(flashParameters);
                            camera.startPreview();
                        }
                    } else {
                        flashMode = "off";
                        this.setFlashIcon(flashMode);


                        if (sdkVersion >= Build.VERSION_CODES.M && manufacturer.equals("LGE")) {
                            try {
                                cameraManager.setTorchMode(torchCameraId, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Camera.Parameters flashParameters = camera.getParameters();
                            flashParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(flashParameters);
                            camera.startPreview();
                        }
                    }
                } else { // 카메라가 플래쉬 모드를 지원하지 않는 경우
                    // A camera that failed to open counts as having no flash.
                    Toast.makeText(this, R.string.no_flash, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.i("lensworks_camera", "lensworks_camera:2_check");
                this.startCameraIfPermitted();
            }
        } else {
            if (view.getId() == R.id.share) {
                // Text share through the system chooser, with the app name as subject.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=magnifier.lensworks.co.kr.magnifier");
                this.startActivity(Intent.createChooser(shareIntent, this.getString(R.string.sharetitle)));
            } else if (view.getId() == R.id.negative) { // 색 반전 아이콘 누를떄
                try {

                    // The effect change re-sends the preview's chosen size. A missing preview
                    // size, an unsupported effect or a refused setParameters call all land in the
                    // catch, which resets the button and flag to off.
                    Camera.Parameters effectParameters = camera.getParameters(); // 현재 카메라의 파라미터 객체 얻음

                    List<String> colorEffectList = effectParameters.getSupportedColorEffects();

                    previewView.requestLayout();

                    Camera.Size previewSize = previewView.previewSize;
                    effectParameters.setPreviewSize(previewSize.width, previewSize.height);

                    if (negativeEffectOn) {
                        effectParameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
                        negativeButton.setImageResource(R.drawable.negative);
                        negativeEffectOn = false;
                    } else {
                        effectParameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
                        negativeButton.setImageResource(R.drawable.negative_select);
                        negativeEffectOn = true;
                    }

                    // Only the icon and flag change here; the startPreview call below resumes the
                    // frames.
                    if (!previewing) { // if there's no live preview, request one
                        freezeButton.setImageResource(R.drawable.play2);
                        previewing = true;
                    }

                    camera.setParameters(effectParameters);
                    camera.startPreview();
                } catch (Exception e) { // 카메라의 색 반전 기능 사용 불가능한 경우
                    negativeButton.setImageResource(R.drawable.negative);
                    negativeEffectOn = false;
                    Toast.makeText(this, R.string.no_negative, Toast.LENGTH_LONG).show();
                }
            } else if (view.getId() == R.id.snapshot) {
                // 권한처리
                if(sdkVersion  <= Build.VERSION_CODES.P ) {
                    String[] storage_permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    List<String> permission_list = new ArrayList<String>();

                    if (PermissionCompat.checkSelfPermission(this, storage_permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                        permission_list.add(storage_permissions[0]);
                    }

                    if (permission_list.size() > 0) {
                        PermissionCompat.requestPermissions(this, permission_list.toArray(new String[permission_list.size()]), 2);

                    } else {
                        takePicture();
                    }
                }else{
                    takePicture();
                }
            } else if (view.getId() == R.id.privacy) {
                // The form loader and the consent information both come from the ConsentManager
                // singleton. Each outcome below is posted to the main handler as a
                // ConsentResultRunnable carrying the callback and a code from 0 to 3.
                ConsentCallback consentCallback = new ConsentCallback(this, 0);
                ConsentFormLoader consentFormLoader = ConsentManager.getInstance(this).formLoaderProvider.get();
                consentFormLoader.getClass();
                UiThreadHelper.checkMainThread();
                ConsentForm consentForm = ConsentManager.getInstance(this).consentInfoProvider.get();
                // Code 0: there is no consent information to work with.
                if (consentForm == null) {
                    UiThreadHelper.mainHandler.post(new ConsentResultRunnable(consentCallback, 0));
                    return;
                }
                // With no loaded form and a status other than 2, code 1 is posted, and a fresh
                // consent info request may also be queued as a retry.
                if (consentForm.formLoader.loadedForm.get() == null && consentForm.getPrivacyOptionsRequirementStatus() != 2) {
                    UiThreadHelper.mainHandler.post(new ConsentResultRunnable(consentCallback, 1));

                    if (consentForm.isConsentInfoUpdateCalled()) {
                        boolean isRetryRequestInProgress;

                        // The in-progress flag is read under retryLock. setRetryRequestInProgress
                        // then marks it before the request goes to the manager's executor, so a
                        // second click while the retry is pending queues nothing.
                        synchronized (consentForm.retryLock) {
                            isRetryRequestInProgress = consentForm.retryRequestInProgress;
                        }

                        if (!isRetryRequestInProgress) {

                            {
                                consentForm.setRetryRequestInProgress(true);
                                ConsentManager consentManager = consentForm.manager;
                                ConsentInfoHolder consentInfoHolder = consentForm.consentInfoHolder;

                                {
                                    ConsentRunnable runnable = new ConsentRunnable(7, consentForm);
                                    ConsentCallbackImpl consentCallbackImpl = new ConsentCallbackImpl(consentForm);
                                    consentManager.getClass();
                                    ConsentInfoRequest request =
                                            new ConsentInfoRequest(
                                                    consentManager,
                                                    this,
                                                    consentInfoHolder,
                                                    runnable,
                                                    consentCallbackImpl,
                                                    4,
                                                    false);
                                    consentManager.executor.execute(request);
                                }

                            }
                            return;
                        }
                    }

                    // Reached when the update was never called or a retry is already pending; the
                    // warning records both flags.
                    Log.w(
                            "UserMessagingPlatform",
                            String.format(
                                    "Retry request is not executed. consentInfoUpdateHasBeenCalled=%s, retryRequestIsInProgress=%s",
                                    consentForm.isConsentInfoUpdateCalled(), consentForm.isRetryRequestInProgress()));
                    return;
                }
                // Code 2 is posted for status 2 without touching the form.
                if (consentForm.getPrivacyOptionsRequirementStatus() == 2) {
                    UiThreadHelper.mainHandler.post(new ConsentResultRunnable(consentCallback, 2));
                    return;
                }

                // With no shower, code 3 is posted. Otherwise the form is shown with the callback,
                // and a ConsentLoadRunnable is queued on the loader's executor.
                ConsentFormShower consentShower = consentFormLoader.formShower.get();
                if (consentShower == null) {
                    UiThreadHelper.mainHandler.post(new ConsentResultRunnable(consentCallback, 3));
                    return;
                }
                consentShower.show(this, consentCallback);
                consentFormLoader.executor.execute(new ConsentLoadRunnable(0, consentFormLoader));
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Content is laid out behind the system bars; the insets listener set on the root view
        // after setContentView receives the insets.
        PermissionCompat.setDecorFitsSystemWindows(this.getWindow(), false);

        Window window = this.getWindow();
        View decorView = window.getDecorView();

        InsetsController insetsController;
        DecorViewHelper decorViewHelper = new DecorViewHelper(decorView);
        // The controller is chosen by API level: the platform insets controller from API 30, a
        // window-based one from API 26, and the legacy one below that. Each then hides the bars
        // and makes them transient.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            insetsController = new R30InsetsController(window.getInsetsController(), decorViewHelper);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            insetsController = new ApiInsetsController(window, decorViewHelper);
        } else {
            insetsController = new LegacyInsetsController(window, decorViewHelper);
        }

        insetsController.hideSystemBars();
        insetsController.setTransientBarsBehavior();


        // The window brightness is forced to full, and the full-screen flag is added before the
        // attributes are applied.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        setContentView(R.layout.activity_main);

        findViewById(R.id.main).setOnApplyWindowInsetsListener(new WindowInsetsPaddingListener());

        // 광고 관련 버튼은 구글 광고를 사용시에만 보이게 한다.
        privacyButton = findViewById(R.id.privacy);
        privacyButton.setOnClickListener(this);


        // Today's yyyyMMdd string in the default time zone parses to an eight-digit integer that
        // sorts like the calendar, so one comparison against the fixed cutoff picks the consent
        // path.
        final String pattern = "yyyyMMdd";
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        final int todayInteger = Integer.parseInt(sdf.format(new Date()));

        // 20240115 이후에는 동의 정보를 먼저 요청한다.
        if(todayInteger >= 20240115) {

            // On this path, consent information is requested before ads, and the privacy button's
            // visibility is left to initMobileAds.
            ConsentInfoHolder consentInfoHolder = new ConsentInfoHolder();

            consentInfo = ConsentManager.getInstance(this).consentInfoProvider.get();

            ConsentUpdateListener onConsentInfoUpdateSuccess = new ConsentUpdateListener(this);
            IntCallback onConsentInfoUpdateFailure = new IntCallback(8);

            ConsentInfoRequest request = null;
            // consentInfoUpdateCalled is set under updateLock before the request is queued; the
            // privacy click handler checks it before it will queue a retry.
            synchronized (consentInfo.updateLock) {
                consentInfo.consentInfoUpdateCalled = true;
            }

            consentInfo.consentInfoHolder = consentInfoHolder;
            ConsentManager consentManager = consentInfo.manager;
            consentManager.getClass();
            request =
                    new ConsentInfoRequest(
                            consentManager,
                            this,
                            consentInfoHolder,
                            onConsentInfoUpdateSuccess,
                            onConsentInfoUpdateFailure,
                            4,
                            false);
            consentManager.executor.execute(request);

            // This is read right after queuing, without waiting for the request, so it reflects
            // consent state already stored; ads start here only if that state allows them.
            if (consentInfo.canRequestAds()) {
                initMobileAds();
            }
        } else{
            // Before the cutoff, ads load at once and the privacy button is hidden.
            initMobileAds();
            privacyButton.setVisibility(View.GONE);// 광고 관련 설정
        }

        // The listener has to exist before onStart reaches openCamera, which registers it under
        // the same condition.
        if (sdkVersion >= Build.VERSION_CODES.M && manufacturer.equals("LGE")) { //(android 23 부터 사용 가능)
            this.torchCallback = new TorchStateListener(this);
        }

        freezeButton = findViewById(R.id.freeze);
        freezeButton.setOnClickListener(this);

        negativeButton = findViewById(R.id.negative);
        negativeButton.setOnClickListener(this);

        flashButton = findViewById(R.id.flash);
        flashButton.setOnClickListener(this);

        ImageButton snapshotButton = findViewById(R.id.snapshot);
        snapshotButton.setOnClickListener(this);

        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(this);

        if (this.storeName.equals("google")) {
            this.shareButton.setVisibility(View.VISIBLE);
        } else {
            this.shareButton.setVisibility(View.GONE);
        }

        savingLayout = findViewById(R.id.savingLayout);
        savingLayout.setVisibility(View.GONE);

        // The bars start with max 0 and the current field values, which are still 0 because
        // openCamera has not run yet; openCamera sets the real ranges.
        exposureUnsupportedLabel = findViewById(R.id.exposure_unsupported_label);
        exposureSeekBar = findViewById(R.id.exposureSeekBar);
        exposureSeekBar.setMax(0);
        exposureSeekBar.setProgress(this.exposureValue);
        exposureSeekBar.setOnSeekBarChangeListener(this);

        zoomSeekBar = findViewById(R.id.zoomSeekBar);
        zoomSeekBar.setMax(0);
        zoomSeekBar.setProgress(this.zoomValue);
        zoomSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // adView stays null if initMobileAds never ran, as on the consent path when ads are not
        // allowed.
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // All keys but back go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            // The stored flag becomes "Y" at once, so the next openCamera loads "Y" and the dialog
            // is not offered again; within this session rateStatus stays "N". Without an editor,
            // because openCamera never ran, nothing is stored.
            if (this.rateStatus.equals("N") && this.storeName.equals("google")) {
                try {
                    if (this.prefsEditor != null) {
                        this.prefsEditor.putString("fivestar_yn", "Y");
                        this.prefsEditor.commit();

                    }
                } catch (Exception e) {
                }

                ConfirmDialog mConfirmDialog = new ConfirmDialog(this);
                mConfirmDialog.setSecondButtonText(this.getString(R.string.cancel_text));
                mConfirmDialog.setFirstButtonText(this.getString(R.string.confirm));
                mConfirmDialog.setTitleText(this.getString(R.string.rating_title));
                mConfirmDialog.setMessageText(this.getString(R.string.rating));
                mConfirmDialog.setFirstClickListener(new ActionClickListener(this, 1));
                mConfirmDialog.setSecondClickListener(new ActionClickListener(this, 0));

                mConfirmDialog.show();
            }
            // While the preview is frozen, back resumes it and consumes the event instead of
            // leaving the activity. With the rating dialog just shown, the event is consumed too,
            // and its buttons close the activity.
            if (this.cameraStarted && !this.cameraFailed && !this.previewing) {
                this.camera.startPreview();
                this.freezeButton.setImageResource(R.drawable.play);
                this.previewing = true;
                return true;
            } else {
                // Returns true, consuming the key, whenever rateStatus is "N", even when the store
                // check showed no dialog; otherwise the default handling runs.
                return this.rateStatus.equals("N") || super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    public final void onPause() {

        if (adView != null) {
            adView.pause();
        }

        // Only the fields and icons are reset: previewing becomes true with the live icon, and
        // flash and negative are off. The camera itself stays open until onStop releases it.
        this.freezeButton.setImageResource(R.drawable.play2);
        this.previewing = true;
        this.flashButton.setImageResource(R.drawable.flash_off_f);
        this.flashMode = "off";
        this.negativeButton.setImageResource(R.drawable.negative);
        this.negativeEffectOn = false;

        super.onPause();

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.i("mirror", "seekBar.getId():" + seekBar.getId());
        if (seekBar.getId() == R.id.exposureSeekBar) {
            // Only user moves update the saved fields; setProgress calls made in code can still
            // reach the camera below.
            if (fromUser) this.exposureValue = progress;
            // Skipped when no camera is open or the exposure range is zero.
            if (this.camera != null && this.maxExposureCompensation + Math.abs(this.minExposureCompensation) != 0) {
                // 카메라가 노출을 지원하는 경우
                Camera.Parameters exposureParameters = this.camera.getParameters();
                // With min -2 and max 2, position 3 gives nextValue 1; position 5 gives 3, which
                // is clamped to 2.
                int nextValue = this.minExposureCompensation + progress;
                if (nextValue > this.maxExposureCompensation) {
                    exposureParameters.setExposureCompensation(this.maxExposureCompensation);
                } else if (nextValue < this.minExposureCompensation) {
                    exposureParameters.setExposureCompensation(this.minExposureCompensation);
                } else {
                    exposureParameters.setExposureCompensation(nextValue);
                }
                this.camera.setParameters(exposureParameters);
            }
        } else if (seekBar.getId() == R.id.zoomSeekBar) {
            if (fromUser) this.zoomValue = progress;
            if (this.camera != null) { // 카메라 Zoom 지원하는 경우
                Camera.Parameters zoomParameters = this.camera.getParameters();
                if (zoomParameters.isZoomSupported()) { // 카메라 Zoom 지원하는 경우
                    int maxZoom = zoomParameters.getMaxZoom();
                    // Positions beyond the camera's maximum zoom are clamped to that maximum; for
                    // example, position 40 with a maximum of 30 sets zoom 30.
                    if (progress > maxZoom) {
                        zoomParameters.setZoom(maxZoom);
                    } else {
                        zoomParameters.setZoom(progress);
                    }
                    this.camera.setParameters(zoomParameters);
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, which the platform returns when the request is
                // interrupted, goes straight to the denied dialog.
                if (grantResults.length > 0) { // 요청 승인한 경우
                    boolean cameraPermissionChk = false;
                    // The last CAMERA entry in the arrays decides the outcome; with no CAMERA
                    // entry, the flag stays false and the explanation dialog is shown.
                    for (int i = 0; i < permissions.length; i++) { // 요청 승인한 권한들 조사
                        String permissionItem = permissions[i];
                        if (Manifest.permission.CAMERA.equals(permissionItem)) {
                            int permissionChk = grantResults[i];
                            if (permissionChk == PackageManager.PERMISSION_GRANTED) {
                                cameraPermissionChk = true;
                            } else if (permissionChk == PackageManager.PERMISSION_DENIED) {
                                cameraPermissionChk = false;
                            }
                        }
                    }
                    if (cameraPermissionChk) { // 카메라 권한 승인한 경우
                        openCamera();
                    } else { // 카메라 권한 거부한 경우
                        // Two-button dialog; the listeners get the codes 7 and 6.
                        ConfirmDialog mConfirmDialog = new ConfirmDialog(this);
                        mConfirmDialog.setSecondButtonText(this.getString(R.string.no));
                        mConfirmDialog.setFirstButtonText(this.getString(R.string.yes));
                        mConfirmDialog.setTitleText(this.getString(R.string.camera_permission_title));
                        mConfirmDialog.setMessageText(this.getString(R.string.camera_permission_explain));
                        mConfirmDialog.setFirstClickListener(new ActionClickListener(this, 7));
                        mConfirmDialog.setSecondClickListener(new ActionClickListener(this, 6));
                        mConfirmDialog.show();
                    }
                } else { // 요청 거부한 경우
                    showCameraDeniedDialog();
                }
                return;
            case 2:
                if (grantResults.length > 0) {
                    boolean readWriteStoragePermissionChk = false;
                    for (int i = 0; i < permissions.length; i++) { // 요청 승인한 권한들 조사
                        String permissionItem = permissions[i];
                        // Android 13(SDK 33) 이상에서는 READ_MEDIA_IMAGES 권한을 확인한다.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (Manifest.permission.READ_MEDIA_IMAGES.equals(permissionItem)) {
                                int permissionChk = grantResults[i];
                                if (permissionChk == PackageManager.PERMISSION_GRANTED) {
                                    readWriteStoragePermissionChk = true;
                                } else if (permissionChk == PackageManager.PERMISSION_DENIED) {
                                    readWriteStoragePermissionChk = false;
                                }
                            }
                        } else {
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionItem)) {
                                int permissionChk = grantResults[i];
                                if (permissionChk == PackageManager.PERMISSION_GRANTED) {
                                    readWriteStoragePermissionChk = true;
                                } else if (permissionChk == PackageManager.PERMISSION_DENIED) {
                                    readWriteStoragePermissionChk = false;
                                }
                            }
                        }
                    }

                    if (readWriteStoragePermissionChk) { // 외부 저장소 읽고 쓰기 권한 승인한 경우
                        takePicture();
                    } else  { // 외부 저장소 읽고 쓰기 권한 거부한 경우

                        // Two-button dialog; the listeners get the codes 4 and 3.
                        ConfirmDialog mConfirmDialog = new ConfirmDialog(this);
                        mConfirmDialog.setSecondButtonText(this.getString(R.string.no));
                        mConfirmDialog.setFirstButtonText(this.getString(R.string.yes));
                        mConfirmDialog.setTitleText(this.getString(R.string.storage_permission_title));
                        mConfirmDialog.setMessageText(this.getString(R.string.storage_permission_ask));
                        mConfirmDialog.setFirstClickListener(new ActionClickListener(this, 4));
                        mConfirmDialog.setSecondClickListener(new ActionClickListener(this, 3));
                        mConfirmDialog.show();
                    }
                } else { // 요청 거부한 경우
                    showStorageDeniedDialog();
                }
        }
    }

    @Override
    public final void onResume() {

        if (adView != null) {
            // adView is null when ads were never started.
            adView.resume();
        }

        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with onStop: each start builds a new preview and opens the camera again.
        this.startCameraIfPermitted();
    }

    @Override
    public final void onStop() {
        // Failures during teardown are swallowed so that super.onStop() always runs.
        try {
            if (this.cameraStarted) {
                // The preview drops its camera reference before the release. The view is then
                // removed, so the next openCamera does not stack a second preview in the
                // container.
                this.previewView.setCamera(null);
                if (this.camera != null) {
                    this.camera.release();
                }
                this.camera = null;
                this.previewContainer.removeView(this.previewView);
                // Settings are saved after every started session, even one where the camera failed
                // to open.
                this.savePreferences();
                // The torch callback that openCamera registers is let go until the next start.
                if (this.cameraManager != null) {
                    this.cameraManager.unregisterTorchCallback(this.torchCallback);
                }
            }
        } catch (Exception e) {
        }
        super.onStop();
    }

    /**
     * Writes the keys that openCamera reads, synchronously through commit, and keeps fillScreen
     * only when a preview exists; fivestar_yn is written by onKeyDown instead.
     */
    public final void savePreferences() {
        SharedPreferences.Editor editor = getSharedPreferences("mirror", MODE_PRIVATE).edit();
        editor.putInt("grados", this.mirrorDegrees);
        editor.putInt("exposure", this.exposureValue);
        editor.putInt("zoom", this.zoomValue);
        editor.putInt("indexPreviewSize", this.previewSizeIndex);
        if (this.previewView != null) {
            editor.putBoolean("fillScreen", this.previewView.fillScreen);
        }
        editor.commit();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void showCameraDeniedDialog() {
        // Single-button dialog; its listener gets the code 5.
        ConfirmDialog mConfirmDialog = new ConfirmDialog(this);
        mConfirmDialog.setHideSecondButton(true);
        mConfirmDialog.setFirstButtonText(this.getString(R.string.confirm));
        mConfirmDialog.setTitleText(this.getString(R.string.camera_permission_title));
        mConfirmDialog.setMessageText(this.getString(R.string.camera_permission));
        mConfirmDialog.setFirstClickListener(new ActionClickListener(this, 5));

        mConfirmDialog.show();
    }

    public final void showStorageDeniedDialog() {
        // Single-button dialog whose button only closes it.
        ConfirmDialog mConfirmDialog = new ConfirmDialog(this);
        mConfirmDialog.setHideSecondButton(true);
        mConfirmDialog.setFirstButtonText(this.getString(R.string.confirm));
        mConfirmDialog.setTitleText(this.getString(R.string.storage_permission_title));
        mConfirmDialog.setMessageText(this.getString(R.string.storage_permission));
        mConfirmDialog.setFirstClickListener(new NoOpClickListener());

        mConfirmDialog.show();
    }

    public final void toggleFreeze() {

        // Does nothing until a camera is open, including after onStop sets it to null.
        if (this.camera == null) {
            return;
        }

        if (!this.previewing) { // if there's no live preview, request one
            // Resuming re-sends the preview's chosen size and focus mode before startPreview, so a
            // frozen session restarts with the same geometry.
            Camera.Parameters pictureFreezeParameters = this.camera.getParameters();
            previewView.requestLayout();
            Camera.Size previewSize = previewView.previewSize;
            pictureFreezeParameters.setPreviewSize(previewSize.width, previewSize.height);
            Log.i("gdpr_set", "stopMirror:mPreviewSize:" + previewView.previewSize.width + "/" + previewView.previewSize.height);
            previewView.applyBestFocusMode(pictureFreezeParameters);
            this.camera.setParameters(pictureFreezeParameters);

            this.camera.startPreview();
            this.freezeButton.setImageResource(R.drawable.play2);
            this.previewing = true;
        } else { // if there is a live preview, stop it

            // Freezing only stops the frames and shows the pause icon; the camera and its
            // parameters are kept.
            this.camera.stopPreview();
            this.freezeButton.setImageResource(R.drawable.pause);
            this.previewing = false;
        }

    }

    /**
     * Does nothing without a camera. A frozen preview is resumed first so the capture has live
     * frames to use.
     */
    public final void takePicture() {

        if (this.camera == null) {
            return;
        }

        // The country comes from the default locale and decides the capture path below.
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();

        Log.i("gdpr_set", "takePicture:"+country);

        if (!this.previewing) { // if there's no live preview, request one
            this.toggleFreeze();
        }

        // For KR or JP the full capture runs: the saving overlay appears, and PictureSaver
        // receives the JPEG. The shot uses the preview's camera and is skipped when that is null.
        if (country.equals("KR") || country.equals("JP")) {
            Log.i("gdpr_set", "takePicture:KR");
            savingLayout.setVisibility(View.VISIBLE);

            Camera camera = previewView.getCamera();

            if (camera != null) {
                camera.takePicture(null, null, pictureCallback);
            }
        }else{
            // Elsewhere, the next preview frame goes to PreviewFrameSaver, with mode 0 on API 28
            // and below and 1 above; no saving overlay is shown on this path.
            if (sdkVersion  <= Build.VERSION_CODES.P ) {
                Log.i("gdpr_set", "takePicture:Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && VERSION_CODE <= Build.VERSION_CODES.P");
                camera.setOneShotPreviewCallback(new PreviewFrameSaver(this, 0));
            } else {
                Log.i("gdpr_set", "takePicture:takePictureByMediaStore");
                camera.setOneShotPreviewCallback(new PreviewFrameSaver(this, 1)); // takePictureByMediaStore
            }
        }


    }

}
