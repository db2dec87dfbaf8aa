package com.facebook.react.e0.b;

import android.net.Uri;

/**
 * An image source: its address as given, that address as a Uri, and its size in pixels (width
 * times height).
 */
public class a_2 {

    private final String a;
    private final Uri b;
    private final double c;

    public a_2(String source, double width, double height) {
        this.a = source;
        this.b = Uri.parse(source);
        this.c = width * height;
    }

    public String getSource() {
        return a;
    }

    public Uri getUri() {
        return b;
    }

    public double getSize() {
        return c;
    }
}
