/* Stand-in for Fresco's ImagePipeline: answers whether an image is cached in memory or on disk. Nothing is cached unless a caller caches it. */
package com.facebook.imagepipeline.core;

import android.net.Uri;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImagePipeline {

    private final Set<Uri> memory = Collections.synchronizedSet(new HashSet<Uri>());
    private final Set<Uri> disk = Collections.synchronizedSet(new HashSet<Uri>());

    /** Whether the decoded image of uri is in the bitmap memory cache. */
    public boolean isInBitmapMemoryCache(Uri uri) {
        return memory.contains(uri);
    }

    /** Whether the encoded image of uri is in the disk cache. */
    public boolean isInDiskCacheSync(Uri uri) {
        return disk.contains(uri);
    }

    /**
     * Fresco has no such method; here only cacheInMemory and cacheOnDisk ever fill the caches.
     */
    public void cacheInMemory(Uri uri) {
        memory.add(uri);
    }

    public void cacheOnDisk(Uri uri) {
        disk.add(uri);
    }

    public void clearCaches() {
        memory.clear();
        disk.clear();
    }
}
