/*
 * Turns a button's click into one of a fixed set of reactions, chosen by the action code given at
 * construction. Codes 0, 2 and 5 close the activity, and 1 may open a store page before closing.
 * Codes 3 and 6 ask the activity for its storage-denied or camera-denied dialog, and 4 and every
 * other code open this app's page in system settings.
 */
package app.camera;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import magnifier.sonky.co.kr.magnifier.MainActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public ActionClickListener(final MainActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {

        switch (this.action) {

            case 0:
                this.activity.finish();
                return;
            case 1:
                // The store page opens only when storeName is exactly "google", but the activity
                // finishes either way.
                if (this.activity.storeName.equals("google")) {
                    final String url = "market://details?id=com.example.magnifier";
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    // The store activity is started in a new task rather than in this activity's
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.activity.startActivity(intent);
                }
                this.activity.finish();
                return;

            case 2:
                this.activity.finish();
                return;

            case 3:
                this.activity.showStorageDeniedDialog();
                return;

            case 4:
                final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A package: URI built from this app's own package name makes the details screen
                // show this app.
                Uri uri = Uri.fromParts("package", this.activity.getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(intent);
                return;

            case 5:
                this.activity.finish();
                return;

            case 6:
                this.activity.showCameraDeniedDialog();
                return;

            default:
                // This is the same settings intent as case 4, reached for any code other than 0 to
                // 6.
                final Intent cameraIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                uri = Uri.fromParts("package", this.activity.getApplicationContext().getPackageName(), null);
                cameraIntent.setData(uri);
                cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(cameraIntent);
                return;
        }

    }
}
