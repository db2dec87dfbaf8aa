/* Stand-in for Fresco's image pipeline (ImagePipeline): answers whether an image is cached in memory or on disk. Nothing is cached unless a caller caches it. */
package f.d.k.f;

import android.net.Uri;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class h_2 {

    private final Set<Uri> memory = Collections.synchronizedSet(new HashSet<Uri>());
    private final Set<Uri> disk = Collections.synchronizedSet(new HashSet<Uri>());

    /** Whether the decoded image of uri is in the bitmap memory cache. */
    public boolean k(Uri uri) {
        return memory.contains(uri);
    }

    /** Whether the encoded image of uri is in the disk cache. */
    public boolean l(Uri uri) {
        return disk.contains(uri);
    }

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
