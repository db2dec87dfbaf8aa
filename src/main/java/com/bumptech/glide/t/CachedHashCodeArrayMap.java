package com.bumptech.glide.t;

/**
 * An array map that computes its hash code lazily and then caches it until the map is mutated.
 *
 * @param <K> The type of the keys in the map.
 * @param <V> The type of the values in the map.
 */
public final class CachedHashCodeArrayMap<K, V> extends c.d.a_2<K, V> {

    private int hashCode;

    @Override
    public void clear() {
        hashCode = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        // Zero doubles as "not yet computed", so a map whose real hash is zero recomputes it on
        // every call. The result stays correct.
        if (hashCode == 0) {
            hashCode = super.hashCode();
        }
        return hashCode;
    }

    @Override
    public void j(c.d.g_2<? extends K, ? extends V> array) {
        // Invalidate the cached hash code before mutating.
        hashCode = 0;
        super.j(array);
    }

    @Override
    public V k(int index) {
        // Invalidate the cached hash code before mutating.
        hashCode = 0;
        return super.k(index);
    }

    @Override
    public V l(int index, V value) {
        // Invalidate the cached hash code before mutating.
        hashCode = 0;
        return super.l(index, value);
    }

    @Override
    public V put(K key, V value) {
        // Invalidate the cached hash code before mutating.
        hashCode = 0;
        return super.put(key, value);
    }

}
