package app.core;

/**
 * The shortcut whose icon a dialog previews.
 */
public final class ShortcutPreview {

    public final CharSequence label;

    public ShortcutPreview(CharSequence label) {
        this.label = label;
    }
}
