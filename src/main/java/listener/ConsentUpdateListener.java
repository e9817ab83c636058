/*
 * Runs once the consent information update succeeds. It builds a ConsentCallback for the stored
 * activity with 1 and passes null as the error, so that callback alone decides what follows.
 */
package listener;

import app.camera.ConsentCallback;
import magnifier.sonky.co.kr.magnifier.MainActivity;

/**
 * Called when the consent information update succeeds. It hands over to ConsentCallback with no
 * error, which initializes ads if consent allows ad requests.
 */
public final class ConsentUpdateListener implements Runnable {

    public final MainActivity activity;

    public ConsentUpdateListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new ConsentCallback(this.activity, 1).onConsentResult(null);
    }
}
