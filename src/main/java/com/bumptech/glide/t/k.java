package com.bumptech.glide.t;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Collection helpers.
 */
public final class k {

    private k() {
        // Utility class.
    }

    /**
     * Returns an empty queue with room for size elements before it grows.
     */
    public static <T> Queue<T> f(int size) {
        return new ArrayDeque<>(size);
    }
}
