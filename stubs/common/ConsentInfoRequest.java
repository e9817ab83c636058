package common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.function.Consumer;

import consent.ConsentError;
import consent.ConsentForm;
import consent.ConsentManager;
import consent.UiThreadHelper;
import params.ConsentInfoHolder;

/**
 * Stand-in for the consent service's SDK and server (not to be had here). Offline, the request
 * fails; otherwise it answers as for a user whose consent is given and for whom privacy options
 * are required, and loads the privacy options form. The answer is applied on the main thread.
 */
public final class ConsentInfoRequest implements Runnable {

    public final ConsentManager manager;
    public final Activity activity;
    public final Runnable onSuccess;
    public final Consumer<ConsentError> onFailure;

    public ConsentInfoRequest(final ConsentManager manager, final Activity activity, final ConsentInfoHolder params,
                              final Runnable onSuccess, final Consumer<ConsentError> onFailure,
                              final int unusedMode, final boolean unusedFlag) {
        this.manager = manager;
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void run() {
        final ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            UiThreadHelper.mainHandler.post(() -> onFailure.accept(new ConsentError(2, "No network connection.")));
            return;
        }
        final ConsentForm consentInfo = manager.consentInfoProvider.get();
        UiThreadHelper.mainHandler.post(() -> {
            consentInfo.applyAnswer(true, 3);
            consentInfo.formLoader.load();
            onSuccess.run();
        });
    }
}
