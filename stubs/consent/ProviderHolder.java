package consent;

/**
 * Stand-in for the consent service's SDK (not to be had here): gives its one object.
 */
public final class ProviderHolder<T> {

    public final T value;

    public ProviderHolder(final T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
