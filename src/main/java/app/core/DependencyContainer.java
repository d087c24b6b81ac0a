package app.core;

/**
 * Holds the dependencies that a DependencyFactory creates its component from.
 */
public interface DependencyContainer {
}
