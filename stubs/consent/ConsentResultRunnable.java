package consent;

import app.camera.ConsentCallback;

/**
 * Stand-in for the consent service's SDK (not to be had here): hands the callback the error with
 * this code.
 */
public final class ConsentResultRunnable implements Runnable {

    private static final String[] MESSAGES = {
            "No consent information.",
            "The privacy options form is not loaded yet.",
            "Privacy options are not required.",
            "No privacy options form is ready to show."
    };

    public final ConsentCallback callback;
    public final int code;

    public ConsentResultRunnable(final ConsentCallback callback, final int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        callback.onConsentResult(new ConsentError(code, MESSAGES[code]));
    }
}
