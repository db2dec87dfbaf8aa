/* Stand-in for androidx.core's Pools.Pool: an object pool. */
package androidx.core.util;

public interface e_2<T> {

    /** Takes an instance out of the pool, or null when it is empty. */
    T b();

    /** Puts instance into the pool; false when the pool is full. */
    boolean a(T instance);
}
