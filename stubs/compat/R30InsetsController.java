package compat;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

import common.DecorViewHelper;
import insets.InsetsController;

/**
 * Stand-in for a support library's API 30+ insets controller (not served here): hides the system
 * bars through the platform's WindowInsetsController.
 */
public final class R30InsetsController implements InsetsController {

    public final WindowInsetsController controller;

    public R30InsetsController(final WindowInsetsController controller, final DecorViewHelper decorViewHelper) {
        this.controller = controller;
    }

    @Override
    public void hideSystemBars() {
        controller.hide(WindowInsets.Type.systemBars());
    }

    @Override
    public void setTransientBarsBehavior() {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
