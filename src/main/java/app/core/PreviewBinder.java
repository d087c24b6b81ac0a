/*
 * Fills an inflated content view with the default icon and the preview's label; DialogBuilder.show
 * hands it the view inflated from the content layout, which must contain preview_icon and
 * preview_label.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dralalio.launcher.R;

/**
 * Binds the preview's label and the default icon, padded by paddingDp, into the content layout.
 */
public final class PreviewBinder {

    public final int paddingDp;
    public final ShortcutPreview preview;
    public final Drawable defaultIcon;

    public PreviewBinder(int paddingDp, ShortcutPreview preview, Drawable defaultIcon) {
        this.paddingDp = paddingDp;
        this.preview = preview;
        this.defaultIcon = defaultIcon;
    }

    public void bind(View content) {
        ImageView icon = content.findViewById(R.id.preview_icon);
        // Converts dp to pixels for this screen: 3 dp at density 2.75 is 8.25, rounded to 8 px on
        // every side.
        int padding = Math.round(paddingDp * content.getResources().getDisplayMetrics().density);
        icon.setPadding(padding, padding, padding, padding);
        icon.setImageDrawable(defaultIcon);
        ((TextView) content.findViewById(R.id.preview_label)).setText(preview.label);
    }
}
