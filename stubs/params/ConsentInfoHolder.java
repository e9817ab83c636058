package params;

/**
 * Stand-in for the consent service's SDK (not to be had here): the consent request's parameters;
 * the app sets none.
 */
public final class ConsentInfoHolder {
}
