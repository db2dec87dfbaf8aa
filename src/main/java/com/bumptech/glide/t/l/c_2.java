package com.bumptech.glide.t.l;

/**
 * Tracks whether a pooled object is recycled. FactoryPools flags an object true when it is
 * released and false when it is acquired.
 */
public abstract class c_2 {

    public abstract void b(boolean isRecycled);
}
