package com.facebook.react.e0.b;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import f.d.k.f.h_2;
import f.d.k.f.k;

@RunWith(RobolectricTestRunner.class)
public class ImageSourceTest {

    private final a_2 small = new a_2("https://img.test/small.png", 50, 50);
    private final a_2 medium = new a_2("https://img.test/medium.png", 100, 100);
    private final a_2 large = new a_2("https://img.test/large.png", 200, 200);
    private final List<a_2> sources = List.of(small, medium, large);
    private final h_2 pipeline = k.k().i();

    @After
    public void tearDown() {
        pipeline.clearCaches();
    }

    // Job 16: the closest source by size, and the closest cached one beside it.
    @Test
    public void picksTheClosestAndTheClosestCachedSource() {
        b_2.b_3 best = b_2.a(90, 110, sources);
        assertSame(medium, best.a());
        assertNull(best.b());

        pipeline.cacheInMemory(large.getUri());
        pipeline.cacheOnDisk(Uri.parse(small.getSource()));
        best = b_2.a(90, 110, sources);
        assertSame(medium, best.a());
        assertSame(small, best.b());

        // The ratio scales the target: 50x50 at 4 wants 10000 pixels as well.
        assertSame(small, b_2.b(50, 50, sources, 4.0).b());
    }

    @Test
    public void theCachedSourceIsNeverTheClosestOneAgain() {
        pipeline.cacheInMemory(medium.getUri());
        pipeline.cacheOnDisk(large.getUri());
        b_2.b_3 best = b_2.a(100, 100, sources);
        assertSame(medium, best.a());
        assertNull(best.b());

        // 8000 and 12000 are as far from 10000: the first listed wins.
        a_2 under = new a_2("https://img.test/under.png", 80, 100);
        a_2 over = new a_2("https://img.test/over.png", 120, 100);
        assertSame(under, b_2.a(100, 100, List.of(under, over)).a());
        assertSame(over, b_2.a(100, 100, List.of(over, under)).a());
    }

    @Test
    public void noChoiceWithoutSourcesOrSizeAndASingleSourceAsItIs() {
        b_2.b_3 none = b_2.a(100, 100, Collections.<a_2>emptyList());
        assertNull(none.a());
        assertNull(none.b());

        pipeline.cacheInMemory(large.getUri());
        b_2.b_3 single = b_2.a(0, 0, List.of(large));
        assertSame(large, single.a());
        assertNull(single.b());

        b_2.b_3 unsized = b_2.a(0, 100, sources);
        assertNull(unsized.a());
        assertNull(unsized.b());
    }
}
