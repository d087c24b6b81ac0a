package app.core;

import android.widget.CompoundButton;

/**
 * Selects the pack for the package while the selection view, whose view id is id, is checked;
 * onDone, when given, runs after each change.
 */
public final class PackSelectionTask implements CompoundButton.OnCheckedChangeListener {

    public final IconPackInfo pack;
    public final String packageName;
    public final Runnable onDone;
    public final int id;

    public PackSelectionTask(IconPackInfo pack, String packageName, Runnable onDone, int id) {
        this.pack = pack;
        this.packageName = packageName;
        this.onDone = onDone;
        this.id = id;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        pack.setSelected(packageName, isChecked);
        if (onDone != null) onDone.run();
    }
}
