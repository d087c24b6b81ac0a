/*
 * An enum with the single constant DONE, so it can carry just one outcome.
 */
package app.core;

public enum DialogResult {
    DONE
}
