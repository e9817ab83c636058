package compat;

import android.view.Window;

import common.DecorViewHelper;

/**
 * Stand-in for a support library's API 26-29 insets controller (not served here): for the calls
 * that the app makes it does what LegacyInsetsController does.
 */
public final class ApiInsetsController extends LegacyInsetsController {

    public ApiInsetsController(final Window window, final DecorViewHelper decorViewHelper) {
        super(window, decorViewHelper);
    }
}
