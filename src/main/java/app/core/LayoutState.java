/*
 * Holds a mutable record tied to one Measure. Its source, index and reversed flag are fixed at
 * construction, while its flags, counters, progress and item references are public for other code
 * to assign directly.
 */
package app.core;

import java.util.ArrayList;

public final class LayoutState {
    public final Measure source;
    public final int index;
    public final boolean reversed;

    public boolean pressed;
    public float progress = 0.0f;
    public boolean dragStarted;
    public boolean enterPressed;
    public int pageCount;
    public boolean hidden;
    public int clickCount;

    /**
     * Raw list that stays null until assigned; no element type is enforced.
     */
    public ArrayList itemList;

    public Measure firstItem;
    public Measure secondItem;
    public Measure screenItem;
    public Measure componentItem;
    public Measure extraItem;
    public Measure thirdItem;

    public LayoutState(Measure source, int index, boolean reversed) {
        this.source = source;
        this.index = index;
        this.reversed = reversed;
    }
}
