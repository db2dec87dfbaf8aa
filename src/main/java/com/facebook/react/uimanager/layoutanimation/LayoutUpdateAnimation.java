/*
 * Builds the move-and-resize animation for a view that is already laid out. isValid needs only a
 * positive duration, because the property is not used.
 */
package com.facebook.react.uimanager.layoutanimation;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animates a laid-out view to a new position and size through PositionAndSizeAnimation.
 */
class LayoutUpdateAnimation extends AbstractLayoutAnimation {

  @Override
  boolean isValid() {
    return durationMs > 0;
  }

  @Override
  Animation createAnimationImpl(View view, int x, int y, int width, int height) {
    boolean moves = view.getLeft() != x || view.getTop() != y;
    boolean resizes = view.getWidth() != width || view.getHeight() != height;
    // Unchanged bounds give null, so the controller starts nothing for this view.
    if (!moves && !resizes) {
      return null;
    }
    return new PositionAndSizeAnimation(view, x, y, width, height);
  }
}
