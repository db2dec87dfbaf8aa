package com.facebook.react.uimanager.i1;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Layout animation controller. d maps a view id to its running animation, so a layout change
 * during that animation retargets it instead of starting a new one.
 */
public class e_2 {

  private final a_2 a = new h_2();
  private final a_2 b = new k();
  private final a_2 c = new i_2();
  private final SparseArray<j> d = new SparseArray<j>(0);
  private Runnable g;
  private boolean e;
  private long f = -1L;
  private static Handler h;

  private void d(View view) {
    view.setClickable(false);
    if (view instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) view;
      int n = vg.getChildCount();
      for (int i = 0; i < n; i++) {
        d(vg.getChildAt(i));
      }
    }
  }

  /**
   * Posts the end callback g on the main thread after the given delay, first removing any pending
   * post of it.
   */
  private void g(long serchronizeTime){
    if(h == null){
      h = new Handler(Looper.getMainLooper());
    }
    if(g != null) {
      h.removeCallbacks(g);
      h.postDelayed(g, serchronizeTime);
    }
  }

  public void b(View view, int x, int y, int width, int height) {
    UiThreadUtil.assertOnUiThread();
    // 获取view的id，作为动画slot的key
    final int viewId = view.getId();
    j existing = d.get(viewId);
    if (existing != null) {
      // 当动画slot占用时
      // 使用已占用的slot来更新动画作用的view的布局
      existing.a(x, y, width, height);
    } else {
      a_2 animationCreator = view.getWidth() == 0 || view.getHeight() == 0 ?
        // 判断view的宽高是否为0
        // 若为0使用创建时的动画创建器创建动画
        a :
        // 使用更新动画创建动画
        b;
      // 创建动画，将view、新的layout参数带过去用以创建相应动画
      Animation animation = animationCreator.a(view, x, y, width, height);
      // 判断获取的animation是否实现了j接口
      // 若是，则可以将其放置到d中或从d中移除
      // 若不是，则不会加入d，因此在else分支中直接用新的参数更新view布局
      if (animation instanceof j) {
        animation.setAnimationListener(new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(Animation animation) {
            // 动画开始，将animation放置到d
            d.put(viewId, (j) animation);
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // 动画结束，从d中移除
            d.remove(viewId);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }
        });
      } else {
        // Without a retargetable animation, the final layout is applied at once, before any
        // animation starts.
        view.layout(x, y, x + width, y + height);
      }
      if (animation != null) {
        long duration = animation.getDuration();
        // f holds the longest duration seen since the last reset. The callback is only rescheduled
        // when a longer animation starts, so 300 followed by 200 keeps the 300 ms post.
        if(duration > f) {
          f = duration;
          g(duration);
        }
        view.startAnimation(animation);
      }
    }
  }

  public void c(View view, final f_2 callback) {
    UiThreadUtil.assertOnUiThread();
    Animation animation = c.a(view, view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
    if (animation != null) {
      // Children are made non-clickable so that the view being deleted takes no touches while it
      // animates.
      d(view);
      animation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) { }

        @Override
        public void onAnimationEnd(Animation animation) {
          callback.a();
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }
      });
      long duration = animation.getDuration();
      if(duration > f) {
        f = duration;
        g(duration);
      }
      view.startAnimation(animation);
    } else {
      callback.a();
    }
  }

  public void e(ReadableMap config, final Callback callBack) {
    if (config == null) {
      f();
    } else {
      int duration = 0;
      // e records whether create, update or delete was configured, and h() relies on it.
      this.e = false;
      if (config.hasKey("duration")) {
        duration = config.getInt("duration");
      }
      if (config.hasKey(g_2.a(g_2.CREATE))) {
        a.d(config.getMap(g_2.a(g_2.CREATE)), duration);
        this.e = true;
      }
      if (config.hasKey(g_2.a(g_2.UPDATE))) {
        b.d(config.getMap(g_2.a(g_2.UPDATE)), duration);
        this.e = true;
      }
      if (config.hasKey(g_2.a(g_2.DELETE))) {
        c.d(config.getMap(g_2.a(g_2.DELETE)), duration);
        this.e = true;
      }
      // The callback is only set when some animation type was configured. It is posted by g once
      // an animation starts.
      if(e && callBack != null) {
        this.g = new Runnable() {
          @Override
          public void run() {
            callBack.invoke(true);
          }
        };
      }
    }
  }

  /**
   * Setting f back to -1 lets the next duration, even 0, schedule the callback.
   */
  public void f() {
    a.f();
    b.f();
    c.f();
    this.g = null;
    this.f = -1L;
    this.e = false;
  }

  /**
   * True while a layout animation config is active and v is attached, or while v has a running
   * retargetable animation.
   */
  public boolean h(View v) {
    if (v == null) {
      return false;
    }
    return (e && v.getParent() != null) || d.get(v.getId()) != null;
  }
}
