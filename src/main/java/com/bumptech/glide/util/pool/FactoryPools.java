package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides pools that create new instances with a factory when empty and reset released ones.
 */
public final class FactoryPools {
    /**
     * A single no-op resetter is shared by every pool. emptyResetter casts it to any type, which
     * holds because reset never touches its argument.
     */
    private static final Resetter<Object> EMPTY_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    private static <T extends Poolable> Pools.Pool<T> createPool(
            Pools.Pool<T> pool, Factory<T> factory) {
        return createResettingPool(pool, factory, FactoryPools.<T>emptyResetter());
    }

    private static <T> Pools.Pool<T> createResettingPool(
            Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> emptyResetter() {
        return (Resetter<T>) EMPTY_RESETTER;
    }

    /**
     * Returns a pool of the given size that creates new instances with the given factory and does
     * not require a {@link Resetter}.
     *
     * @param size    The size of the underlying pool.
     * @param factory The factory to use to create new instances when the pool is empty.
     * @param <T>     The type of {@link com.bumptech.glide.util.pool.FactoryPools.Poolable} we want to
     *                generate instances for.
     */
    public static <T extends Poolable> Pools.Pool<T> createSizedPool(int size, Factory<T> factory) {
        return createPool(new Pools.SimplePool<T>(size), factory);
    }

    /**
     * Returns a list pool with the default size.
     *
     * @param <T> The type of object that will be stored in the pool.
     */
    public static <T> Pools.Pool<List<T>> createArrayListPool() {
        // The default pool keeps at most 20 lists.
        final int maxPoolSize = 20;
        return createSizedArrayListPool(maxPoolSize);
    }

    /**
     * Returns a list pool of the given size whose lists are cleared when released.
     *
     * @param <T>     The type of object that will be stored in the pool.
     * @param maxSize The size of the underlying pool.
     */
    public static <T> Pools.Pool<List<T>> createSizedArrayListPool(int maxSize) {
        return createResettingPool(new Pools.SimplePool<List<T>>(maxSize), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                // Lists are emptied on release, so a list taken from this pool always starts with
                // no elements.
                object.clear();
            }
        });
    }

    /**
     * Interface for resetting objects.
     *
     * @param <T> The type of object that needs to and will be reset.
     */
    public interface Resetter<T> {
        /**
         * Resets the given object before it is put back into the pool.
         *
         * @param object The object to reset.
         */
        void reset(T object);
    }

    /**
     * An object whose recycled state is tracked while it moves in and out of a pool.
     */
    public interface Poolable {
        StateVerifier getVerifier();
    }

    /**
     * Creates new instances of a given object.
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * Wraps a pool, creating new instances with a {@link Factory} when it is empty and resetting
     * released instances with a {@link FactoryPools.Resetter}.
     *
     * @param <T> The type of object that the pool will store.
     */
    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(
                Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * A released Poolable is flagged through its verifier with true, and an acquired one with
         * false.
         */
        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true);
            }
            // The instance is reset even if the underlying pool declines it. The pool's answer is
            // returned unchanged.
            resetter.reset(instance);
            return pool.release(instance);
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // When the pool is empty, a fresh instance comes from the factory. Each such miss is
            // logged at VERBOSE under the tag FactoryPools.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // This covers both pooled and newly created instances, so every Poolable handed out is
            // flagged false.
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false);
            }
            return result;
        }
    }

}
