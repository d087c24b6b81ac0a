package app.core;

/**
 * Handed in by the dialog's caller: told when the pack's default icon is chosen for the preview.
 */
public interface DialogCallback {
    void onDefaultIconChosen(IconPackInfo pack, ShortcutPreview preview);
}
