package consent;

import params.ConsentInfoHolder;

/**
 * Stand-in for the consent service's SDK (not to be had here): the consent information. Nothing
 * is allowed until a consent information request has been answered.
 */
public final class ConsentForm {

    public final ConsentManager manager;
    public final ConsentFormLoader formLoader;
    public final Object updateLock = new Object();
    public boolean consentInfoUpdateCalled;
    public ConsentInfoHolder consentInfoHolder;
    public final Object retryLock = new Object();
    public boolean retryRequestInProgress;
    private volatile boolean canRequestAds;
    private volatile int privacyOptionsRequirementStatus;

    public ConsentForm(final ConsentManager manager, final ConsentFormLoader formLoader) {
        this.manager = manager;
        this.formLoader = formLoader;
    }

    public boolean isConsentInfoUpdateCalled() {
        synchronized (updateLock) {
            return consentInfoUpdateCalled;
        }
    }

    public boolean isRetryRequestInProgress() {
        synchronized (retryLock) {
            return retryRequestInProgress;
        }
    }

    public void setRetryRequestInProgress(final boolean inProgress) {
        synchronized (retryLock) {
            retryRequestInProgress = inProgress;
        }
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }

    /** 0: unknown, 2: not required, 3: required. */
    public int getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }

    /** Applies the consent server's answer. */
    public void applyAnswer(final boolean canRequestAds, final int privacyOptionsRequirementStatus) {
        this.canRequestAds = canRequestAds;
        this.privacyOptionsRequirementStatus = privacyOptionsRequirementStatus;
    }
}
