package com.ixnotia.admediation.common;

import java.util.ArrayList;

/**
 * A small stack; top() is null when empty.
 */
public class DGAdStack<T> {
    private final ArrayList<T> mItems = new ArrayList<>();

    public T top() {
        // Only peeks; nothing removes the top item except set and clear.
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }

    /**
     * Replaces the whole stack with this one item (null leaves it empty).
     */
    public void set(T item) {
        mItems.clear();
        if (item != null)
            mItems.add(item);
    }

    public void push(T item) {
        // Null may be pushed. top() then returns null, just as when the stack is empty.
        mItems.add(item);
    }

    public void clear() {
        mItems.clear();
    }
}
