package com.ss.union.core.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observer list that holds its items weakly. Iteration works on a snapshot, so observers may be
 * added while a callback runs; an item that has been collected comes back as null.
 */
public class TaskQueue<T> implements Iterable<T> {
    /**
     * Iterators see the list as it was when they were created, so add or clear during iteration
     * never throws.
     */
    private final CopyOnWriteArrayList<WeakReference<T>> items = new CopyOnWriteArrayList<>();

    public void add(T item) {
        items.add(new WeakReference<>(item));
    }

    public boolean isEmpty() {
        // Collected entries still count, so this can be false after every item is gone.
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<WeakReference<T>> refs = items.iterator();
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return refs.hasNext();
            }

            @Override
            public T next() {
                // Null when the item was collected, so callers must skip nulls. Collected entries
                // stay in the list until clear.
                return refs.next().get();
            }
        };
    }
}
