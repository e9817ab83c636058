package consent;

import android.app.Activity;
import android.app.AlertDialog;

import app.camera.ConsentCallback;

/**
 * Stand-in for the consent service's SDK (not to be had here): a plain dialog in place of the
 * privacy options form. The shower is taken from the loader while its form is shown.
 */
public final class ConsentFormShower {

    public final ConsentFormLoader loader;

    public ConsentFormShower(final ConsentFormLoader loader) {
        this.loader = loader;
    }

    public void show(final Activity activity, final ConsentCallback callback) {
        UiThreadHelper.checkMainThread();
        loader.formShower.compareAndSet(this, null);
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setMessage("Stand-in for the consent service's privacy options form.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> callback.onConsentResult(null))
                .show();
    }
}
