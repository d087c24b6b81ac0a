/*
 * Packs a caller's NegativeAction with its three arguments into a Runnable, so a dialog button can
 * run it without knowing them; DialogButtons.setNegative stores it as the negative button's
 * action.
 */
package app.core;

/**
 * Runs the caller's NegativeAction for the pack, preview and package; onDone, when given, runs
 * after.
 */
public final class NegativeButtonAction implements Runnable {

    public final IconPackInfo pack;
    public final ShortcutPreview preview;
    public final String packageName;
    public final NegativeAction negativeAction;
    public final Runnable onDone;

    public NegativeButtonAction(IconPackInfo pack, ShortcutPreview preview, String packageName,
                                NegativeAction negativeAction, Runnable onDone) {
        this.pack = pack;
        this.preview = preview;
        this.packageName = packageName;
        this.negativeAction = negativeAction;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        // The caller's action runs first; onDone runs only after it returns, and not at all if it
        // throws.
        negativeAction.run(pack, preview, packageName);
        if (onDone != null) onDone.run();
    }
}
