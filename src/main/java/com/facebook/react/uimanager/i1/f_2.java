package com.facebook.react.uimanager.i1;

/**
 * Told when the animation of a deleted view has ended.
 */
public interface f_2 {

  void a();
}
