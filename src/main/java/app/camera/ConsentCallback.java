/*
 * Reacts to the outcome of a consent operation for MainActivity, where mode chooses between
 * telling the user and going on to ads.
 */
package app.camera;

import android.util.Log;
import android.widget.Toast;

import consent.ConsentError;
import magnifier.sonky.co.kr.magnifier.MainActivity;

public final class ConsentCallback {

    // 0: show the error, otherwise: log it and initialize ads if allowed
    public final int mode;
    public final MainActivity activity;

    public ConsentCallback(final MainActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public void onConsentResult(final ConsentError error) {
        switch (this.mode) {
            default:
                if (error != null) {
                    final String message = error.code + ": " + error.message;
                    Log.w("gdpr_set", message);
                }

                Log.i("gdpr_set", "requestConsentInfoUpdate");
                // Ads start even after an error as long as consentInfo still reports that ads may
                // be requested; a null error simply counts as success.
                if (this.activity.consentInfo.canRequestAds()) {
                    this.activity.initMobileAds();
                }
                return;

            case 0:
                if (error != null) {
                    // Only the error's message is shown, without its code.
                    final Toast toast = Toast.makeText(this.activity, error.message, Toast.LENGTH_SHORT);
                    toast.show();
                }
                return;
        }
    }
}
