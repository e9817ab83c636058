package ads;

import support.RequestBuilder;

/**
 * Stand-in for the ad service's SDK (not to be had here): an ad request.
 */
public final class AdRequestConfig {

    public final RequestBuilder builder;

    public AdRequestConfig(final RequestBuilder builder) {
        this.builder = builder;
    }
}
