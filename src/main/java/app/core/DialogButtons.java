package app.core;

import android.graphics.drawable.Drawable;

public final class DialogButtons {

    /**
     * A dialog button: its text and icon (or null), whether its text is all caps, whether the
     * dialog stays open after a click, what a click runs and the id its view gets.
     */
    static final class Spec {
        final CharSequence text;
        final Drawable icon;
        final boolean allCaps;
        final boolean keepOpen;
        final Runnable action;
        final int id;

        Spec(CharSequence text, Drawable icon, boolean allCaps, boolean keepOpen, Runnable action, int id) {
            this.text = text;
            this.icon = icon;
            this.allCaps = allCaps;
            this.keepOpen = keepOpen;
            this.action = action;
            this.id = id;
        }
    }

    private DialogButtons() {
    }

    public static void setPositive(DialogBuilder builder, CharSequence text, Drawable icon, boolean allCaps,
                                   boolean keepOpen, PositiveButtonAction action, int id) {
        builder.positive = new Spec(text, icon, allCaps, keepOpen, action, id);
    }

    /**
     * A negative button has no icon, keeps its text's case and closes the dialog.
     */
    public static void setNegative(DialogBuilder builder, CharSequence text, NegativeButtonAction action, int id) {
        builder.negative = new Spec(text, null, false, false, action, id);
    }

    /**
     * Tells the listener of each change of the premium state; the event's value is the new state.
     */
    public static void observe(FeatureFlags featureFlags, FontListener listener) {
        featureFlags.addPremiumListener(premium -> listener.onFontSettingChanged(new PreferenceEvent(premium)));
    }
}
