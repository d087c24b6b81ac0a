package app.core;

/**
 * Tells the callback that the pack's default icon is chosen for the preview; onDone, when given,
 * runs after.
 */
public final class PositiveButtonAction implements Runnable {

    public final IconPackInfo pack;
    public final ShortcutPreview preview;
    public final DialogCallback callback;
    public final Runnable onDone;

    public PositiveButtonAction(IconPackInfo pack, ShortcutPreview preview, DialogCallback callback, Runnable onDone) {
        this.pack = pack;
        this.preview = preview;
        this.callback = callback;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        callback.onDefaultIconChosen(pack, preview);
        if (onDone != null) onDone.run();
    }
}
