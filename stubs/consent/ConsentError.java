package consent;

/**
 * Stand-in for the consent service's SDK (not to be had here): an error with its code and message.
 */
public final class ConsentError {

    public final int code;
    public final String message;

    public ConsentError(final int code, final String message) {
        this.code = code;
        this.message = message;
    }
}
