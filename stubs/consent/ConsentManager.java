package consent;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the consent service's SDK (not to be had here): one manager for the application,
 * holding its consent information, its form loader and one background thread.
 */
public final class ConsentManager {

    private static ConsentManager instance;

    public final Context context;
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final ProviderHolder<ConsentFormLoader> formLoaderProvider;
    public final ProviderHolder<ConsentForm> consentInfoProvider;

    private ConsentManager(final Context context) {
        this.context = context;
        final ConsentFormLoader loader = new ConsentFormLoader(executor);
        formLoaderProvider = new ProviderHolder<>(loader);
        consentInfoProvider = new ProviderHolder<>(new ConsentForm(this, loader));
    }

    public static synchronized ConsentManager getInstance(final Context context) {
        final Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new ConsentManager(application);
        }
        return instance;
    }
}
