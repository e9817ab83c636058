/*
 * Sets a view's bottom padding to the system window's bottom inset and keeps the other sides. The
 * padding is replaced, not added, so repeated calls don't pile up, and the insets are returned
 * unconsumed.
 */
package app.camera;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsPaddingListener implements View.OnApplyWindowInsetsListener {

    @Override
    @SuppressWarnings("deprecation")
    public WindowInsets onApplyWindowInsets(final View view, final WindowInsets insets) {
        final int bottomInset = insets.getSystemWindowInsetBottom();
        view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                bottomInset
        );
        return insets;
    }
}
