package compat;

import android.view.View;
import android.view.Window;

import common.DecorViewHelper;
import insets.InsetsController;

/**
 * Stand-in for a support library's insets controller below API 30 (not served here): hides the
 * system bars through the decor view's system UI flags. ApiInsetsController (API 26-29) does the
 * same.
 */
@SuppressWarnings("deprecation")
public class LegacyInsetsController implements InsetsController {

    public final DecorViewHelper decorViewHelper;

    public LegacyInsetsController(final Window window, final DecorViewHelper decorViewHelper) {
        this.decorViewHelper = decorViewHelper;
    }

    @Override
    public void hideSystemBars() {
        addFlags(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void setTransientBarsBehavior() {
        addFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void addFlags(final int flags) {
        final View decorView = decorViewHelper.decorView;
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
    }
}
