package consent;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the consent service's SDK (not to be had here): the privacy options form once
 * loaded, and the shower that is ready to show it.
 */
public final class ConsentFormLoader {

    public final AtomicReference<ConsentFormShower> loadedForm = new AtomicReference<>();
    public final AtomicReference<ConsentFormShower> formShower = new AtomicReference<>();
    public final Executor executor;

    public ConsentFormLoader(final Executor executor) {
        this.executor = executor;
    }

    public void load() {
        final ConsentFormShower shower = new ConsentFormShower(this);
        loadedForm.compareAndSet(null, shower);
        formShower.compareAndSet(null, shower);
    }
}
