package consent;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent service's SDK (not to be had here): the main thread's handler and check.
 */
public final class UiThreadHelper {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }
}
