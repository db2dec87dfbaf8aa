package com.facebook.react.uimanager.i1;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animates a laid-out view to a new position and size through m.
 */
class k extends a_2 {

  @Override
  boolean e() {
    return i > 0;
  }

  @Override
  Animation c(View view, int x, int y, int width, int height) {
    boolean moves = view.getLeft() != x || view.getTop() != y;
    boolean resizes = view.getWidth() != width || view.getHeight() != height;
    if (!moves && !resizes) {
      return null;
    }
    return new m(view, x, y, width, height);
  }
}
