package com.facebook.react.uimanager.i1;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Animates a view that is being created: its property goes from 0 to 1.
 */
class h_2 extends a_2 {

  /**
   * False here; a delete runs the same property from 1 to 0.
   */
  boolean n() {
    return false;
  }

  @Override
  boolean e() {
    return i > 0 && g != null;
  }

  @Override
  Animation c(View view, int x, int y, int width, int height) {
    float from = n() ? 1.0f : 0.0f;
    float to = n() ? 0.0f : 1.0f;
    switch (g) {
      case "opacity":
        return new AlphaAnimation(from, to);
      case "scaleX":
        return new ScaleAnimation(from, to, 1.0f, 1.0f,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      case "scaleY":
        return new ScaleAnimation(1.0f, 1.0f, from, to,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      case "scaleXY":
        return new ScaleAnimation(from, to, from, to,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      default:
        throw new IllegalArgumentException("Missing animation for property : " + g);
    }
  }
}
