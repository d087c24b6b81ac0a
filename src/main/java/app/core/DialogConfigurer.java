package app.core;

/**
 * Sets up a dialog on the builder it is given.
 */
public interface DialogConfigurer {
    Object configureDialog(Object builder);
}
