/*
 * Declares the one hook a pooled object's verifier must implement: recording whether the object is
 * recycled or in use.
 */
package com.bumptech.glide.util.pool;

/**
 * Tracks whether a pooled object is recycled. FactoryPools flags an object true when it is
 * released and false when it is acquired.
 */
public abstract class StateVerifier {

    public abstract void setRecycled(boolean isRecycled);
}
