package consent;

import java.util.function.Consumer;

/**
 * Stand-in for the consent service's SDK (not to be had here): the retry request's failure
 * listener, which ends the retry.
 */
public final class ConsentCallbackImpl implements Consumer<ConsentError> {

    public final ConsentForm consentForm;

    public ConsentCallbackImpl(final ConsentForm consentForm) {
        this.consentForm = consentForm;
    }

    @Override
    public void accept(final ConsentError error) {
        consentForm.setRetryRequestInProgress(false);
    }
}
