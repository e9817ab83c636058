package consent;

/**
 * Stand-in for the consent service's SDK (not to be had here): gives its one object.
 */
public final class ProviderHolder {

    public final Object value;

    public ProviderHolder(final Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
