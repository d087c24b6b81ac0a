/*
 * Configures a dialog for an icon pack's default icon. configureDialog tags the builder it is
 * given, passes the host through the builder's arguments, and sets the title, a selection task and
 * a shortcut-preview content. It then adds positive and negative buttons built from the fields the
 * constructor stored.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import dralalio.launcher.R;

public final class IconPackDialog implements DialogConfigurer {

    public final IconPackHost host;

    public final IconPackInfo pack;
    public final String packageName;

    public final ShortcutPreview preview;
    public final Drawable defaultIcon;

    public final DialogCallback callback;
    public final NegativeAction negativeAction;

    public IconPackDialog(IconPackHost host, IconPackInfo pack, String packageName, ShortcutPreview preview,
                          Drawable defaultIcon, DialogCallback callback, NegativeAction negativeAction) {
        this.host = host;
        this.pack = pack;
        this.packageName = packageName;
        this.preview = preview;
        this.defaultIcon = defaultIcon;
        this.callback = callback;
        this.negativeAction = negativeAction;
    }



    @Override
    public Object configureDialog(Object builder) {
        // Any builder that is not a DialogBuilder makes this cast throw ClassCastException.
        final DialogBuilder b = (DialogBuilder) builder;

        b.tag = "ICON_PACK";
        // The host is passed on only through the builder's arguments, and this method never calls
        // it.
        b.arguments.host = host;

        final Context context = b.context;

        b.setTitle(context.getText(R.string.icon_pack_dialog_default_icon_title));
        b.setSelection(true, true, new PackSelectionTask(pack, packageName, null, 21));
        b.setContent(R.layout.dialog_content_shortcut_preview, new PreviewBinder(12, preview, defaultIcon));

        // The positive action gets the callback but not the package name; the negative action
        // below gets the package name and negativeAction instead.
        DialogButtons.setPositive(b, context.getText(R.string.icon_pack_dialog_default_icon_button_positive),
                null, false, false,
                new PositiveButtonAction(pack, preview, callback, null), 22
        );
        DialogButtons.setNegative(b, context.getText(R.string.icon_pack_dialog_default_icon_button_negative),
                new NegativeButtonAction(pack, preview, packageName, negativeAction, null), 2
        );

        // DONE is returned on every path that gets past the cast.
        return DialogResult.DONE;
    }
}
