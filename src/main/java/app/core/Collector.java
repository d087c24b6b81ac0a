package app.core;

/**
 * Owns the WrappedLists it hands out, one per key.
 */
public interface Collector {
}
