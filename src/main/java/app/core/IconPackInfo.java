/*
 * Holds a pack's label and the set of package names it is selected for; setSelected adds or
 * removes a name and isSelected tests membership.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;

/**
 * An icon pack, and the packages it is selected for.
 */
public final class IconPackInfo {

    public final CharSequence label;
    /**
     * A set, so selecting a package twice keeps one entry and removing an absent one does nothing.
     */
    private final Set<String> selectedPackages = new HashSet<>();

    public IconPackInfo(CharSequence label) {
        this.label = label;
    }

    public boolean isSelected(String packageName) {
        return selectedPackages.contains(packageName);
    }

    public void setSelected(String packageName, boolean selected) {
        if (selected) {
            selectedPackages.add(packageName);
        } else {
            selectedPackages.remove(packageName);
        }
    }
}
