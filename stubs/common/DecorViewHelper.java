package common;

import android.view.View;

/**
 * Stand-in for a support library's helper (not served here): holds the decor view that the insets
 * controllers act on.
 */
public final class DecorViewHelper {

    public final View decorView;

    public DecorViewHelper(final View decorView) {
        this.decorView = decorView;
    }
}
