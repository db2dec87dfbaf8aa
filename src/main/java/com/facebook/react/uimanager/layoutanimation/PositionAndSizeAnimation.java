/*
 * Retargetable bounds animation. The constructor and onLayoutUpdate both record the view's current
 * layout as the start and the target minus that start as deltas. applyTransformation then lays the
 * view out at start plus interpolatedTime times each delta. onLayoutUpdate replaces the start and
 * deltas while the animation runs, without restarting its timing.
 */
package com.facebook.react.uimanager.layoutanimation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from its current layout position and size to a target by calling layout on every
 * frame.
 */
class PositionAndSizeAnimation extends Animation implements HandleLayout {
  
  private final View view;
  private float startX;
  private float startY;
  private int startWidth;
  private int startHeight;
  private float deltaX;
  private float deltaY;
  private int deltaWidth;
  private int deltaHeight;

  /**
   * The start is read from the view here, so the animation must be built before the view is moved
   * to the target bounds.
   */
  public PositionAndSizeAnimation(View view, int x, int y, int newWidth, int newHeight) {
    this.view = view;
    calculateAnimationValues(x, y, newWidth, newHeight);
  }

  private void calculateAnimationValues(int x, int y, int newWidth, int newHeight) {
    // Subtracting the translation gives the layout position, so an active translation does not
    // count toward the starting point.
    this.startX = view.getX() - view.getTranslationX();
    this.startY = view.getY() - view.getTranslationY();
    // Width and height are taken as laid out; scale transforms do not count toward them.
    this.startWidth = view.getWidth();
    this.startHeight = view.getHeight();
    // Deltas from the start. A start x of 10 and a target of 50 give deltaX = 40, so x is 30 at
    // interpolatedTime 0.5.
    this.deltaX = x - startX;
    this.deltaY = y - startY;
    this.deltaWidth = newWidth - startWidth;
    this.deltaHeight = newHeight - startHeight;
  }

  @Override
  public void onLayoutUpdate(int x, int y, int width, int height) {
    // 更新各个参数，正在进行的动画可以以新的目标布局继续动画过程
    // 此方法表示更改了动画结束时的状态，因此直接修改参数即可
    calculateAnimationValues(x, y, width, height);
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // Linear in interpolatedTime, so an overshooting interpolator such as the spring one gives
    // bounds past the target.
    float newX = startX + interpolatedTime * deltaX;
    float newY = startY + interpolatedTime * deltaY;
    float newWidth = startWidth + interpolatedTime * deltaWidth;
    float newHeight = startHeight + interpolatedTime * deltaHeight;
    
    // 调用view的layout方法，并传入四个参数
    view.layout(
      Math.round(newX),
      Math.round(newY),
      Math.round(newX + newWidth),
      Math.round(newY + newHeight));
  }

  @Override
  public boolean willChangeBounds() {
    // The bounds change on every frame.
    return true;
  }
}
