package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ads.AdRequestConfig;

/**
 * Stand-in for the ad service's banner view (not to be had here): loads and shows no ad.
 */
public final class AdView extends View {

    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
    }

    /**
     * Loads nothing in this stub, unlike the Google Mobile Ads AdView, which requests an ad and
     * shows it.
     */
    public void loadAd(final AdRequestConfig request) {
    }

    public void pause() {
    }

    public void resume() {
    }
}
