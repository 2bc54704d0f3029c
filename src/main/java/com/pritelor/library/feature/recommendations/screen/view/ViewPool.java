package com.pritelor.library.feature.recommendations.screen.view;

import android.util.SparseArray;

import java.util.ArrayDeque;

/**
 * Keeps views that left their rows, by kind, for the next rows to reuse.
 */
public class ViewPool<T> {
    private final SparseArray<ArrayDeque<T>> pools = new SparseArray<>();

    /** A kept view of the kind, or null when there is none. */
    public T get(int kind) {
        ArrayDeque<T> pool = pools.get(kind);
        return pool == null ? null : pool.poll();
    }

    public void put(int kind, T view) {
        ArrayDeque<T> pool = pools.get(kind);
        if (pool == null) {
            pool = new ArrayDeque<>();
            pools.put(kind, pool);
        }
        pool.push(view);
    }
}
