package insets;

/**
 * Stand-in for a support library's window insets controller (not served here): the two calls that
 * the app makes.
 */
public interface InsetsController {

    void hideSystemBars();

    void setTransientBarsBehavior();
}
