/* Stand-in for androidx.core's Pools: an object pool (Pool) and a pool of at most maxPoolSize
 * instances, last in first out (SimplePool). */
package androidx.core.util;

public final class Pools {

    public interface Pool<T> {

        /** Takes an instance out of the pool, or null when it is empty. */
        T acquire();

        /** Puts instance into the pool; false when the pool is full. */
        boolean release(T instance);
    }

    public static class SimplePool<T> implements Pool<T> {

        private final Object[] pool;
        private int poolSize;

        /**
         * A size of zero is accepted here; androidx throws IllegalArgumentException for sizes
         * below one.
         */
        public SimplePool(int maxPoolSize) {
            pool = new Object[maxPoolSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (poolSize == 0) {
                return null;
            }
            poolSize--;
            T instance = (T) pool[poolSize];
            pool[poolSize] = null;
            return instance;
        }

        @Override
        public boolean release(T instance) {
            // Releasing an instance already in the pool succeeds here; androidx throws
            // IllegalStateException.
            if (poolSize == pool.length) {
                return false;
            }
            pool[poolSize] = instance;
            poolSize++;
            return true;
        }
    }

    private Pools() {
    }
}
