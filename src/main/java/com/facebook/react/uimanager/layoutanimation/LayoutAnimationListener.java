/*
 * deleteView calls this after the delete animation ends, or at once when none runs.
 */
package com.facebook.react.uimanager.layoutanimation;

/**
 * Told when the animation of a deleted view has ended.
 */
public interface LayoutAnimationListener {

  void onAnimationEnd();
}
