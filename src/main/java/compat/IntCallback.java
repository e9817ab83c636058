/*
 * Logs every consent update error it accepts as a warning under the tag gdpr_set, written as the
 * error code, a colon and the message.
 */
package compat;

import android.util.Log;

import java.util.function.Consumer;

import consent.ConsentError;

/**
 * Called when the consent information update fails. Mode 8 logs the error as a warning.
 */
public final class IntCallback implements Consumer<ConsentError> {

    public final int mode;

    public IntCallback(final int mode) {
        this.mode = mode;
    }

    @Override
    public void accept(final ConsentError error) {
        Log.w("gdpr_set", error.code + ": " + error.message);
    }
}
