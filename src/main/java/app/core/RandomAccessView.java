/*
 * Marks a WrappedList as RandomAccess and passes every constructor argument unchanged to
 * WrappedList.
 */
package app.core;

import java.util.List;
import java.util.RandomAccess;

public final class RandomAccessView extends WrappedList implements RandomAccess {

    public RandomAccessView(Collector collector, Object key, List delegate, WrappedList parent) {
        super(collector, key, delegate, parent);
    }
}
