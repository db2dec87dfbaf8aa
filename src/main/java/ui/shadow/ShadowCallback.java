/*
 * Callback through which shadow code checks readiness and applies a background drawable and
 * padding.
 */
package ui.shadow;

import android.graphics.drawable.Drawable;

public interface ShadowCallback {

    boolean isReady();

    void setBackground(Drawable background);

    void setPadding(int left, int top, int right, int bottom);
}
