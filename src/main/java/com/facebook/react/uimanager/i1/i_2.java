package com.facebook.react.uimanager.i1;

/**
 * Animates a view that is being deleted: its property goes from 1 to 0.
 */
class i_2 extends h_2 {

  @Override
  boolean n() {
    return true;
  }
}
