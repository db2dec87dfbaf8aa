/*
 * Reuses LayoutCreateAnimation with isReverse true, so the property runs from 1 back to 0.
 */
package com.facebook.react.uimanager.layoutanimation;

/**
 * Animates a view that is being deleted: its property goes from 1 to 0.
 */
class LayoutDeleteAnimation extends LayoutCreateAnimation {

  @Override
  boolean isReverse() {
    return true;
  }
}
