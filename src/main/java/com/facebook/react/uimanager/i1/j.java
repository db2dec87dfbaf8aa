package com.facebook.react.uimanager.i1;

/**
 * An animation that a new target layout can retarget while it runs.
 */
interface j {

  void a(int x, int y, int width, int height);
}
