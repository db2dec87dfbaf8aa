package com.facebook.react.e0.b;

import f.d.k.f.h_2;
import f.d.k.f.k;

import java.util.List;

public class b_2 {

    public static b_3 a(int width, int height, List<a_2> sources) {
        return b(width, height, sources, 1.0);
    }

    /**
     * Picks the source whose getSize() is closest to width*height*ratio, and separately the
     * closest one uriChecker accepts. A single source is returned as it is.
     */
    public static b_3 b(int width, int height, List<a_2> sources, double ratio) {

        if (sources.isEmpty()) {
            return new b_3(null, null);
        }

        if (sources.size() == 1) {
            return new b_3(sources.get(0), null);
        }

        // A non-positive size leaves no target to compare against, so neither image is chosen.
        if (width <= 0 || height <= 0) {
            return new b_3(null, null);
        }

        a_2 bestImage = null;
        a_2 preferredImage = null;

        // 对比像素
        double targetSize = width * height * ratio;
        double miniPSize = Double.MAX_VALUE;

        double targetPSize = Double.MAX_VALUE;

        h_2 uriChecker = k.k().i();

        for (a_2 image : sources) {
            // Relative distance from the target. For 100x100 at ratio 1 the target is 10000, so
            // sizes 8000 and 12000 both score 0.2. The strict comparison keeps the first one
            // listed.
            double pSize = Math.abs((1 - (image.getSize() / targetSize)));
            if (pSize < miniPSize) {
                miniPSize = pSize;
                bestImage = image;
            }

            if (pSize < targetPSize && (uriChecker.k(image.getUri()) ||
                    uriChecker.l(image.getUri()))) {
                targetPSize = pSize;
                preferredImage = image;
            }
        }

        // 两者来源相同时，剔除preferredImage。
        if (preferredImage != null && bestImage != null && preferredImage.getSource().equals(bestImage.getSource())) {
            preferredImage = null;
        }
        return new b_3(bestImage, preferredImage);
    }

    public static class b_3 {

        private final a_2 a;
        private final a_2 b;

        private b_3(a_2 first, a_2 second) {
            this.a = first;
            this.b = second;
        }

        public a_2 a() {
            return a;
        }

        public a_2 b() {
            return b;
        }

    }
}
