/*
 * Chooses which of several image sources to load for a view of a given size. getBestSourceForSize
 * scores each source by how far its size is from the target pixel count, relative to that target.
 * It tracks the closest source overall and the closest one already in Fresco's memory or disk
 * cache, and returns both in a MultiSourceResult.
 */
package com.facebook.react.views.imagehelper;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.util.List;

public class MultiSourceHelper {

    public static MultiSourceResult getBestSourceForSize(int width, int height, List<ImageSource> sources) {
        // Uses ratio 1, so the target is the view's own pixel count.
        return getBestSourceForSize(width, height, sources, 1.0);
    }

    /**
     * Picks the source whose getSize() is closest to width*height*ratio, and separately the
     * closest one uriChecker accepts. A single source is returned as it is.
     */
    public static MultiSourceResult getBestSourceForSize(int width, int height, List<ImageSource> sources, double ratio) {

        if (sources.isEmpty()) {
            return new MultiSourceResult(null, null);
        }

        // This check comes before the size check, so a single source is returned even for a zero
        // width or height, and the cache is never consulted.
        if (sources.size() == 1) {
            return new MultiSourceResult(sources.get(0), null);
        }

        // A non-positive size leaves no target to compare against, so neither image is chosen.
        if (width <= 0 || height <= 0) {
            return new MultiSourceResult(null, null);
        }

        ImageSource bestImage = null;
        ImageSource preferredImage = null;

        // 对比像素
        double targetSize = width * height * ratio;
        // Both minima start at Double.MAX_VALUE, so any finite score replaces them.
        double miniPSize = Double.MAX_VALUE;

        double targetPSize = Double.MAX_VALUE;

        // Looked up only when there are at least two sources and a positive size.
        ImagePipeline uriChecker = ImagePipelineFactory.getInstance().getImagePipeline();

        for (ImageSource image : sources) {
            // Relative distance from the target. For 100x100 at ratio 1 the target is 10000, so
            // sizes 8000 and 12000 both score 0.2. The strict comparison keeps the first one
            // listed.
            double pSize = Math.abs((1 - (image.getSize() / targetSize)));
            if (pSize < miniPSize) {
                miniPSize = pSize;
                bestImage = image;
            }

            // The cache is checked only for a source that beats the current cached best, and the
            // disk check runs only when the memory check fails.
            if (pSize < targetPSize && (uriChecker.isInBitmapMemoryCache(image.getUri()) ||
                    uriChecker.isInDiskCacheSync(image.getUri()))) {
                targetPSize = pSize;
                preferredImage = image;
            }
        }

        // 两者来源相同时，剔除preferredImage。
        if (preferredImage != null && bestImage != null && preferredImage.getSource().equals(bestImage.getSource())) {
            preferredImage = null;
        }
        // bestResultInCache is non-null only when a cached source other than the best one was
        // found.
        return new MultiSourceResult(bestImage, preferredImage);
    }

    /**
     * The constructor is private, so only getBestSourceForSize builds one.
     */
    public static class MultiSourceResult {

        private final ImageSource bestResult;
        private final ImageSource bestResultInCache;

        private MultiSourceResult(ImageSource first, ImageSource second) {
            this.bestResult = first;
            this.bestResultInCache = second;
        }

        public ImageSource getBestResult() {
            return bestResult;
        }

        public ImageSource getBestResultInCache() {
            return bestResultInCache;
        }

    }
}
