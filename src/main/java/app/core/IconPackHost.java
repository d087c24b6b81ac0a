package app.core;

/**
 * The screen that hosts an icon pack dialog.
 */
public interface IconPackHost {
}
