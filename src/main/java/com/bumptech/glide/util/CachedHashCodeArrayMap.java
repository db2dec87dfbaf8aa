package com.bumptech.glide.util;

/**
 * An array map that computes its hash code lazily and then caches it until the map is mutated.
 *
 * @param <K> The type of the keys in the map.
 * @param <V> The type of the values in the map.
 */
public final class CachedHashCodeArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {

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
    public void putAll(androidx.collection.SimpleArrayMap<? extends K, ? extends V> array) {
        // Invalidate the cached hash code before mutating.
        hashCode = 0;
        super.putAll(array);
    }

    @Override
    public V removeAt(int index) {
        // Invalidate the cached hash code before mutating.
        hashCode = 0;
        return super.removeAt(index);
    }

    @Override
    public V setValueAt(int index, V value) {
        // Invalidate the cached hash code before mutating.
        hashCode = 0;
        return super.setValueAt(index, value);
    }

    @Override
    public V put(K key, V value) {
        // Invalidate the cached hash code before mutating.
        hashCode = 0;
        return super.put(key, value);
    }

}
