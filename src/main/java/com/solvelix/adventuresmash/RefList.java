package com.solvelix.adventuresmash;

import java.util.ArrayList;

/**
 * Growable list of references in insertion order; the typed lists of the widget classes extend it.
 */
class RefList<T> {
    ArrayList<T> items = new ArrayList<T>();

    public final int add(T item) {
        items.add(item);
        return 0;
    }

    public final int push(T item) {
        return add(item);
    }

    /**
     * Takes the last item off; call only when the list is not empty.
     */
    public final T pop() {
        return items.remove(items.size() - 1);
    }

    public final T get(int index) {
        return items.get(index);
    }

    public final int size() {
        return items.size();
    }

    public final int count() {
        return items.size();
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public final int clear() {
        items.clear();
        return 0;
    }

    public final T remove(int index) {
        return items.remove(index);
    }

    public final T removeAt(int index) {
        return items.remove(index);
    }

    public final boolean remove(T item) {
        return items.remove(item);
    }
}
