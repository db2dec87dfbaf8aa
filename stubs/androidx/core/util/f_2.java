/* Stand-in for androidx.core's Pools.SimplePool: a pool of at most maxPoolSize instances, last in first out. */
package androidx.core.util;

public class f_2<T> implements e_2<T> {

    private final Object[] pool;
    private int poolSize;

    public f_2(int maxPoolSize) {
        pool = new Object[maxPoolSize];
    }

    @Override
    @SuppressWarnings("unchecked")
    public T b() {
        if (poolSize == 0) {
            return null;
        }
        poolSize--;
        T instance = (T) pool[poolSize];
        pool[poolSize] = null;
        return instance;
    }

    @Override
    public boolean a(T instance) {
        if (poolSize == pool.length) {
            return false;
        }
        pool[poolSize] = instance;
        poolSize++;
        return true;
    }
}
