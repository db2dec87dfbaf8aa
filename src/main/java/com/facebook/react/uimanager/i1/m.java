package com.facebook.react.uimanager.i1;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from its current layout position and size to a target by calling layout on every
 * frame.
 */
class m extends Animation implements j {
  
  private final View a;
  private float b;
  private float c;
  private int g;
  private int h;
  private float e;
  private float f;
  private int i;
  private int j;

  public m(View view, int x, int y, int newWidth, int newHeight) {
    this.a = view;
    b(x, y, newWidth, newHeight);
  }

  private void b(int x, int y, int newWidth, int newHeight) {
    // Subtracting the translation gives the layout position, so an active translation does not
    // count toward the starting point.
    this.b = a.getX() - a.getTranslationX();
    this.c = a.getY() - a.getTranslationY();
    this.g = a.getWidth();
    this.h = a.getHeight();
    // Deltas from the start. A start x of 10 and a target of 50 give e = 40, so x is 30 at
    // interpolatedTime 0.5.
    this.e = x - b;
    this.f = y - c;
    this.i = newWidth - g;
    this.j = newHeight - h;
  }

  @Override
  public void a(int x, int y, int width, int height) {
    // 更新各个参数，正在进行的动画可以以新的目标布局继续动画过程
    // 此方法表示更改了动画结束时的状态，因此直接修改参数即可
    b(x, y, width, height);
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    float newX = b + interpolatedTime * e;
    float newY = c + interpolatedTime * f;
    float newWidth = g + interpolatedTime * i;
    float newHeight = h + interpolatedTime * j;
    
    // 调用view的layout方法，并传入四个参数
    a.layout(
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
