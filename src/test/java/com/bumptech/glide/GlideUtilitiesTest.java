/*
 * Tests three Glide utilities the way their callers use them: a map that caches its hash code, a
 * pooled input stream wrapper that keeps the last read failure, and factory-backed pools that flag
 * what they hand out and take back. Each test runs a sequence of calls and checks state after each
 * step. The stream test depends on the wrapper's static pool, so a release must come before the
 * obtain that is expected to return the same instance.
 */
package com.bumptech.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import com.bumptech.glide.util.CachedHashCodeArrayMap;
import com.bumptech.glide.util.ExceptionCatchingInputStream;
import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlideUtilitiesTest {

    // Job 17: the three utilities, each through what its callers do with it.
    @Test
    public void cachedHashFollowsTheMapThroughEveryMutation() {
        CachedHashCodeArrayMap<String, Integer> map = new CachedHashCodeArrayMap<>();
        SimpleArrayMap<String, Integer> more = new SimpleArrayMap<>();
        more.put("c", 3);
        more.put("d", 4);
        // The mutations run in order on one map, each building on the last: two puts, a value
        // change at index 0, removal at index 1, c and d added, c removed, a retain through the
        // key-set view that keeps only a, then clear.
        List<Runnable> mutations = List.of(
                () -> map.put("a", 1),
                () -> map.put("b", 2),
                () -> map.setValueAt(0, 7),
                () -> map.removeAt(1),
                () -> map.putAll(more),
                () -> map.remove("c"),
                () -> map.keySet().retainAll(List.of("a")),
                map::clear);
        for (Runnable mutation : mutations) {
            // Reading the hash before each mutation fills the cache, so the assertion fails if a
            // mutation does not clear it; without this call the cache would be empty and every
            // mutation would pass.
            map.hashCode();
            mutation.run();
            // The HashMap copy computes its hash fresh from the entries, and toString shows the
            // contents when the check fails.
            assertEquals(map.toString(), new HashMap<>(map).hashCode(), map.hashCode());
        }
    }

    @Test
    public void theStreamKeepsTheLastReadFailureUntilReleased() throws IOException {
        IOException broken = new IOException("broken");
        // Returns one 'x', then throws the same exception instance on every later read, so
        // assertSame can tell whether the wrapper passed that exact object through.
        InputStream failing = new InputStream() {
            private int left = 1;

            @Override
            public int read() throws IOException {
                // The first call sees 1 and returns 'x', leaving 0; every later call sees 0 or
                // less and throws.
                if (left-- > 0) {
                    return 'x';
                }
                throw broken;
            }
        };
        ExceptionCatchingInputStream in = ExceptionCatchingInputStream.obtain(failing);
        assertEquals('x', in.read());
        assertNull(in.getException());
        try {
            // InputStream's default array read calls read() for the first byte, and a failure on
            // that first byte propagates rather than being swallowed, so the wrapper sees it.
            in.read(new byte[4], 0, 4);
            fail();
        } catch (IOException e) {
            assertSame(broken, e);
        }
        // The wrapper keeps the exception after rethrowing it, until release.
        assertSame(broken, in.getException());

        in.release();
        ExceptionCatchingInputStream again = ExceptionCatchingInputStream.obtain(new ByteArrayInputStream(new byte[] {5}));
        // After release the pool hands back the same wrapper, now reading the new source with its
        // stored exception cleared.
        assertSame(in, again);
        assertNull(again.getException());
        assertEquals(5, again.read());
        // -1 after the single byte shows the end of the new stream.
        assertEquals(-1, again.read());
        // The pool is empty again: a new wrapper.
        assertNotSame(again, ExceptionCatchingInputStream.obtain(failing));
    }

    /**
     * Every setRecycled call is appended to flags in order; getVerifier builds a new verifier on
     * each call, but all of them write to this one list, so it keeps the full history.
     */
    static class Item implements FactoryPools.Poolable {
        final List<Boolean> flags = new ArrayList<>();

        @Override
        public StateVerifier getVerifier() {
            return new StateVerifier() {
                @Override
                public void setRecycled(boolean isRecycled) {
                    flags.add(isRecycled);
                }
            };
        }
    }

    @Test
    public void poolsCreateWhenEmptyAndFlagWhatTheyHandOutAndTakeBack() {
        List<Item> created = new ArrayList<>();
        // A pool holding at most one item; the factory records each item it creates, so reuse can
        // be told apart from creation.
        Pools.Pool<Item> pool = FactoryPools.createSizedPool(1, () -> {
            Item item = new Item();
            created.add(item);
            return item;
        });
        Item first = pool.acquire();
        Item second = pool.acquire();
        // Both acquires find the pool empty, so the factory makes two items.
        assertEquals(List.of(first, second), created);
        assertTrue(pool.release(first));
        // The pool already holds first, so second is refused, yet its flags still show the true it
        // got on the way back.
        assertFalse(pool.release(second));
        assertSame(first, pool.acquire());
        // false when first is handed out, true when taken back, false again when handed out a
        // second time.
        assertEquals(List.of(false, true, false), first.flags);
        assertEquals(List.of(false, true), second.flags);
        // The second acquire of first came from the pool, so no third item was created.
        assertEquals(2, created.size());
    }

    @Test
    public void theListPoolHandsOutEmptyLists() {
        Pools.Pool<List<String>> pool = FactoryPools.createSizedArrayListPool(1);
        List<String> list = pool.acquire();
        list.add("left over");
        assertTrue(pool.release(list));
        assertSame(list, pool.acquire());
        assertTrue(list.isEmpty());

        // Emptied even when the full pool turns it away.
        List<String> other = FactoryPools.<String>createArrayListPool().acquire();
        other.add("x");
        pool.release(list);
        assertFalse(pool.release(other));
        assertTrue(other.isEmpty());
    }
}
