package app.core;

import java.util.AbstractList;
import java.util.List;

/**
 * A view of the delegate list that the collector holds under key; reads and changes go through to
 * the delegate. parent is the list this one is a part of, or null.
 */
public class WrappedList extends AbstractList {

    public final Collector collector;
    public final Object key;
    public final List delegate;
    public final WrappedList parent;

    public WrappedList(Collector collector, Object key, List delegate, WrappedList parent) {
        this.collector = collector;
        this.key = key;
        this.delegate = delegate;
        this.parent = parent;
    }

    @Override
    public Object get(int index) {
        return delegate.get(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Object set(int index, Object element) {
        return delegate.set(index, element);
    }

    @Override
    public void add(int index, Object element) {
        delegate.add(index, element);
    }

    @Override
    public Object remove(int index) {
        return delegate.remove(index);
    }
}
