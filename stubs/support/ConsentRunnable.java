package support;

import consent.ConsentForm;

/**
 * Stand-in for the consent service's SDK (not to be had here): the retry request's success
 * listener (mode 7), which ends the retry.
 */
public final class ConsentRunnable implements Runnable {

    public final int mode;
    public final ConsentForm consentForm;

    public ConsentRunnable(final int mode, final ConsentForm consentForm) {
        this.mode = mode;
        this.consentForm = consentForm;
    }

    @Override
    public void run() {
        consentForm.setRetryRequestInProgress(false);
    }
}
