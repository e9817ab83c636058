package consent;

/**
 * Stand-in for the consent service's SDK (not to be had here): mode 0 readies a fresh shower after
 * a form was shown.
 */
public final class ConsentLoadRunnable implements Runnable {

    public final int mode;
    public final ConsentFormLoader loader;

    public ConsentLoadRunnable(final int mode, final ConsentFormLoader loader) {
        this.mode = mode;
        this.loader = loader;
    }

    @Override
    public void run() {
        if (mode == 0) {
            loader.formShower.set(new ConsentFormShower(loader));
        }
    }
}
