package com.facebook.react.b0;

import f.d.k.f.i_2;

public class a_2 {
    /**
     * Never returns normally, so no code after a call to it runs.
     */
    public i_2 a() {
        // always throws a NullPointerException
        throw null;
    }
}
