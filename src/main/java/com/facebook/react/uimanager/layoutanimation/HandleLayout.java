/*
 * Lets LayoutAnimationController hand a running animation new target bounds.
 */
package com.facebook.react.uimanager.layoutanimation;

/**
 * An animation that a new target layout can retarget while it runs.
 */
interface HandleLayout {

  void onLayoutUpdate(int x, int y, int width, int height);
}
