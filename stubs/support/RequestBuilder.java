package support;

/**
 * Stand-in for the ad service's SDK (not to be had here): the ad request's builder.
 */
public final class RequestBuilder {

    public final int mode;

    public RequestBuilder(final int mode) {
        this.mode = mode;
    }
}
