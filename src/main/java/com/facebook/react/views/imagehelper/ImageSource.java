/*
 * Immutable image source used by MultiSourceHelper. It keeps the address string, parses it into a
 * Uri once in the constructor, and stores width times height as its size, so 200 by 100 gives
 * 20000.
 */
package com.facebook.react.views.imagehelper;

import android.net.Uri;

/**
 * An image source: its address as given, that address as a Uri, and its size in pixels (width
 * times height).
 */
public class ImageSource {

    private final String source;
    private final Uri uri;
    private final double size;

    public ImageSource(String source, double width, double height) {
        this.source = source;
        this.uri = Uri.parse(source);
        this.size = width * height;
    }

    public String getSource() {
        return source;
    }

    public Uri getUri() {
        return uri;
    }

    public double getSize() {
        return size;
    }
}
