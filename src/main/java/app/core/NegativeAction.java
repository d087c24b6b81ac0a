package app.core;

/**
 * Handed in by the dialog's caller: runs when the pack's default icon is declined for the package.
 */
public interface NegativeAction {
    void run(IconPackInfo pack, ShortcutPreview preview, String packageName);
}
