/*
 * Mirrors the system torch state into the activity, setting flashMode and the flash icon to "on"
 * or "off" on each change. cameraId is not checked, so a change on any camera updates them.
 */
package app.camera;

import android.hardware.camera2.CameraManager;

import magnifier.sonky.co.kr.magnifier.MainActivity;

public final class TorchStateListener extends CameraManager.TorchCallback {

    public final MainActivity activity;

    public TorchStateListener(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onTorchModeChanged(final String cameraId, final boolean enabled) {
        super.onTorchModeChanged(cameraId, enabled);
        if (enabled) {
            this.activity.flashMode = "on";
            this.activity.setFlashIcon("on");
        } else {
            this.activity.flashMode = "off";
            this.activity.setFlashIcon("off");
        }
    }
}
