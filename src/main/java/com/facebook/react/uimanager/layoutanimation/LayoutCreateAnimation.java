/*
 * Builds the opacity or scale animation for a view that is appearing, and, through isReverse, also
 * for LayoutDeleteAnimation. createAnimationImpl ignores the target bounds and only picks the from
 * and to values by isReverse.
 */
package com.facebook.react.uimanager.layoutanimation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Animates a view that is being created: its property goes from 0 to 1.
 */
class LayoutCreateAnimation extends AbstractLayoutAnimation {

  /**
   * False here; a delete runs the same property from 1 to 0.
   */
  boolean isReverse() {
    return false;
  }

  @Override
  boolean isValid() {
    // Needs both a positive duration and a property, so a config without a property makes no
    // animation at all.
    return durationMs > 0 && animatedProperty != null;
  }

  @Override
  Animation createAnimationImpl(View view, int x, int y, int width, int height) {
    float from = isReverse() ? 1.0f : 0.0f;
    float to = isReverse() ? 0.0f : 1.0f;
    switch (animatedProperty) {
      case "opacity":
        return new AlphaAnimation(from, to);
      case "scaleX":
        // Pivots at half the view's own width and height, so the scaling grows from or shrinks to
        // the view's center.
        return new ScaleAnimation(from, to, 1.0f, 1.0f,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      case "scaleY":
        return new ScaleAnimation(1.0f, 1.0f, from, to,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      case "scaleXY":
        return new ScaleAnimation(from, to, from, to,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      default:
        // An unknown property fails only here, when an animation is requested, not when the config
        // is read.
        throw new IllegalArgumentException("Missing animation for property : " + animatedProperty);
    }
  }
}
