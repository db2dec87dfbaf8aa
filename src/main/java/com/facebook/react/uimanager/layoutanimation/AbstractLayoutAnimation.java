/*
 * Base for the create, update and delete layout animations. initializeFromConfig fills the shared
 * fields and reset clears them. createAnimation asks the subclass's isValid and
 * createAnimationImpl, then applies the duration, delay and interpolator to whatever the subclass
 * returns. Subclasses read animatedProperty and durationMs directly, which is why those two are
 * package-visible while interpolator and delayMs stay private.
 */
package com.facebook.react.uimanager.layoutanimation;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.facebook.react.bridge.ReadableMap;

/**
 * Creates the animation of one layout animation type from its config: duration (else the global
 * one), delay, type (the interpolator) and property (what a create or delete animates).
 */
abstract class AbstractLayoutAnimation {

  // property: opacity, scaleX, scaleY or scaleXY; null when the config names none
  String animatedProperty;
  /**
   * Built once per initializeFromConfig from the config's type; null after reset.
   */
  private Interpolator interpolator;
  // duration and delay in ms
  int durationMs;
  private int delayMs;

  /**
   * Whether the config read by initializeFromConfig makes an animation at all.
   */
  abstract boolean isValid();

  /**
   * Subclass hook that may return null when there is nothing to animate; createAnimation passes
   * that null through untouched.
   */
  abstract Animation createAnimationImpl(View view, int x, int y, int width, int height);

  /**
   * After reset durationMs is 0, so the isValid of every subclass is false and createAnimation
   * returns null until the next initializeFromConfig.
   */
  public void reset() {
    animatedProperty = null;
    interpolator = null;
    durationMs = 0;
    delayMs = 0;
  }

  /**
   * The fields are overwritten before the type is checked. A config without type therefore throws
   * with property, duration and delay already replaced and the previous interpolator kept.
   * Example: {type: "linear", property: "opacity"} with globalDuration 300 gives durationMs 300
   * and delayMs 0.
   */
  public void initializeFromConfig(ReadableMap config, int globalDuration) {
    animatedProperty = config.hasKey("property") ? config.getString("property") : null;
    durationMs = config.hasKey("duration") ? config.getInt("duration") : globalDuration;
    delayMs = config.hasKey("delay") ? config.getInt("delay") : 0;
    if (!config.hasKey("type")) {
      throw new IllegalArgumentException("Missing interpolation type.");
    }
    interpolator = getInterpolator(config.getString("type"), config);
  }

  /**
   * Returns the animation of view to the layout x, y, width, height, or null when this type is not
   * configured or has nothing to animate.
   */
  public final Animation createAnimation(View view, int x, int y, int width, int height) {
    if (!isValid()) {
      return null;
    }
    Animation animation = createAnimationImpl(view, x, y, width, height);
    // A null from the subclass is returned as is, with no timing applied.
    if (animation != null) {
      animation.setDuration(durationMs);
      animation.setStartOffset(delayMs);
      animation.setInterpolator(interpolator);
    }
    return animation;
  }

  /**
   * Maps the config's type string to an interpolator, returning a new instance on every call; an
   * unknown type throws.
   */
  private static Interpolator getInterpolator(String type, ReadableMap config) {
    switch (type) {
      case "linear":
        return new LinearInterpolator();
      case "easeIn":
        return new AccelerateInterpolator();
      case "easeOut":
        return new DecelerateInterpolator();
      case "easeInEaseOut":
        return new AccelerateDecelerateInterpolator();
      case "spring":
        // damping sets both the oscillation period, in input units, and the phase shift. With the
        // default 0.5, input 0 gives 1 + sin(-π/2) = 0 and input 1 gives 1 + 2^-10 * sin(3.5π),
        // about 0.999.
        final float damping = config.hasKey("springDamping") ? (float) config.getDouble("springDamping") : 0.5f;
        return new Interpolator() {
          @Override
          public float getInterpolation(float input) {
            // A decaying sine around 1: 0 at the start, overshoots, settles at 1.
            return (float) (1 + Math.pow(2, -10 * input) * Math.sin((input - damping / 4) * Math.PI * 2 / damping));
          }
        };
      default:
        throw new IllegalArgumentException("Unsupported interpolation type : " + type);
    }
  }
}
