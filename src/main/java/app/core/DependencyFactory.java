package app.core;

/**
 * Creates one component from the dependencies a container holds.
 */
public interface DependencyFactory {
    Object create(DependencyContainer container);
}
