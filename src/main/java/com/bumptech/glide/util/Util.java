/*
 * Holds one static helper that builds an ArrayDeque-backed queue with a preset initial capacity.
 * The private constructor keeps the class from being instantiated.
 */
package com.bumptech.glide.util;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Collection helpers.
 */
public final class Util {

    private Util() {
        // Utility class.
    }

    /**
     * Returns an empty queue with room for size elements before it grows.
     */
    public static <T> Queue<T> createQueue(int size) {
        return new ArrayDeque<>(size);
    }
}
