/*
 * Tests MultiSourceHelper.getBestSourceForSize, which picks the ImageSource whose pixel count is
 * closest to the target width × height, and separately the closest source already in the image
 * pipeline's memory or disk cache. The caches belong to the shared pipeline singleton, so tearDown
 * clears them after every test to stop results carrying over.
 */
package com.facebook.react.views.imagehelper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

@RunWith(RobolectricTestRunner.class)
public class ImageSourceTest {

    /**
     * Pixel counts are 2500, 10000 and 40000.
     */
    private final ImageSource small = new ImageSource("https://img.test/small.png", 50, 50);
    private final ImageSource medium = new ImageSource("https://img.test/medium.png", 100, 100);
    private final ImageSource large = new ImageSource("https://img.test/large.png", 200, 200);
    private final List<ImageSource> sources = List.of(small, medium, large);
    private final ImagePipeline pipeline = ImagePipelineFactory.getInstance().getImagePipeline();

    @After
    public void tearDown() {
        pipeline.clearCaches();
    }

    // Job 16: the closest source by size, and the closest cached one beside it.
    @Test
    public void picksTheClosestAndTheClosestCachedSource() {
        // The target is 90×110=9900; medium, at 10000, is only 100 off, and with nothing cached
        // there is no cached result.
        MultiSourceHelper.MultiSourceResult best = MultiSourceHelper.getBestSourceForSize(90, 110, sources);
        assertSame(medium, best.getBestResult());
        assertNull(best.getBestResultInCache());

        pipeline.cacheInMemory(large.getUri());
        pipeline.cacheOnDisk(Uri.parse(small.getSource()));
        best = MultiSourceHelper.getBestSourceForSize(90, 110, sources);
        assertSame(medium, best.getBestResult());
        // Of the cached sources, small (2500) is 7400 off and large (40000) is 30100 off, so small
        // wins even though it sits on disk.
        assertSame(small, best.getBestResultInCache());

        // The ratio scales the target: 50x50 at 4 wants 10000 pixels as well.
        assertSame(small, MultiSourceHelper.getBestSourceForSize(50, 50, sources, 4.0).getBestResultInCache());
    }

    @Test
    public void theCachedSourceIsNeverTheClosestOneAgain() {
        pipeline.cacheInMemory(medium.getUri());
        pipeline.cacheOnDisk(large.getUri());
        // Medium matches 10000 exactly and is cached; no other cached source is returned, not even
        // large on disk.
        MultiSourceHelper.MultiSourceResult best = MultiSourceHelper.getBestSourceForSize(100, 100, sources);
        assertSame(medium, best.getBestResult());
        assertNull(best.getBestResultInCache());

        // 8000 and 12000 are as far from 10000: the first listed wins.
        ImageSource under = new ImageSource("https://img.test/under.png", 80, 100);
        ImageSource over = new ImageSource("https://img.test/over.png", 120, 100);
        assertSame(under, MultiSourceHelper.getBestSourceForSize(100, 100, List.of(under, over)).getBestResult());
        assertSame(over, MultiSourceHelper.getBestSourceForSize(100, 100, List.of(over, under)).getBestResult());
    }

    @Test
    public void noChoiceWithoutSourcesOrSizeAndASingleSourceAsItIs() {
        MultiSourceHelper.MultiSourceResult none = MultiSourceHelper.getBestSourceForSize(100, 100, Collections.<ImageSource>emptyList());
        assertNull(none.getBestResult());
        assertNull(none.getBestResultInCache());

        pipeline.cacheInMemory(large.getUri());
        // A single source is returned as it is, even at size 0x0, and it is not offered as the
        // cached result even though it is cached in memory.
        MultiSourceHelper.MultiSourceResult single = MultiSourceHelper.getBestSourceForSize(0, 0, List.of(large));
        assertSame(large, single.getBestResult());
        assertNull(single.getBestResultInCache());

        // A zero width among several sources yields no choice at all.
        MultiSourceHelper.MultiSourceResult unsized = MultiSourceHelper.getBestSourceForSize(0, 100, sources);
        assertNull(unsized.getBestResult());
        assertNull(unsized.getBestResultInCache());
    }
}
