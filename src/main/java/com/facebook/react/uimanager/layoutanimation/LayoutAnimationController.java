/*
 * Drives React layout animations on the UI thread. initializeFromConfig configures the three
 * animation creators and the completion callback. applyLayoutUpdate picks the create or the update
 * animation for a view's new bounds, and deleteView runs the delete animation before telling its
 * listener. reset clears it all. Each started animation that is longer than any before it pushes
 * back the single completion post, so the post fires after the longest animation. Retargetable
 * animations are tracked per view id while they run.
 */
package com.facebook.react.uimanager.layoutanimation;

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
 * Layout animation controller. layoutHandlers maps a view id to its running animation, so a layout
 * change during that animation retargets it instead of starting a new one.
 */
public class LayoutAnimationController {

  private final AbstractLayoutAnimation layoutCreateAnimation = new LayoutCreateAnimation();
  private final AbstractLayoutAnimation layoutUpdateAnimation = new LayoutUpdateAnimation();
  private final AbstractLayoutAnimation layoutDeleteAnimation = new LayoutDeleteAnimation();
  /**
   * Entries are added and removed only by the listeners set up in applyLayoutUpdate, keyed by view
   * id; a view without a running HandleLayout animation has no entry.
   */
  private final SparseArray<HandleLayout> layoutHandlers = new SparseArray<HandleLayout>(0);
  private Runnable completionRunnable;
  private boolean shouldAnimateLayout;
  /**
   * -1 means nothing has been scheduled since the last reset.
   */
  private long maxAnimationDuration = -1L;
  /**
   * Static, so every controller posts on the same main-thread Handler, which is created on first
   * use.
   */
  private static Handler completionHandler;

  /**
   * Walks the whole subtree depth first, so every nested child stops being clickable too.
   */
  private void disableUserInteractions(View view) {
    view.setClickable(false);
    if (view instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) view;
      int n = vg.getChildCount();
      for (int i = 0; i < n; i++) {
        disableUserInteractions(vg.getChildAt(i));
      }
    }
  }

  /**
   * Posts the end callback completionRunnable on the main thread after the given delay, first
   * removing any pending post of it.
   */
  private void scheduleCompletionCallback(long delayMillis){
    if(completionHandler == null){
      completionHandler = new Handler(Looper.getMainLooper());
    }
    // Nothing is posted when no completion callback was configured. Removing the old post first
    // leaves at most one pending, so the callback runs once, at the latest delay.
    if(completionRunnable != null) {
      completionHandler.removeCallbacks(completionRunnable);
      completionHandler.postDelayed(completionRunnable, delayMillis);
    }
  }

  public void applyLayoutUpdate(View view, int x, int y, int width, int height) {
    // layoutHandlers is a SparseArray with no locking, and the animation listeners that change it
    // run on the UI thread, so calls from any other thread are refused here.
    UiThreadUtil.assertOnUiThread();
    // 获取view的id，作为动画slot的key
    final int viewId = view.getId();
    HandleLayout existing = layoutHandlers.get(viewId);
    if (existing != null) {
      // 当动画slot占用时
      // 使用已占用的slot来更新动画作用的view的布局
      existing.onLayoutUpdate(x, y, width, height);
    } else {
      AbstractLayoutAnimation animationCreator = view.getWidth() == 0 || view.getHeight() == 0 ?
        // 判断view的宽高是否为0
        // 若为0使用创建时的动画创建器创建动画
        layoutCreateAnimation :
        // 使用更新动画创建动画
        layoutUpdateAnimation;
      // 创建动画，将view、新的layout参数带过去用以创建相应动画
      Animation animation = animationCreator.createAnimation(view, x, y, width, height);
      // 判断获取的animation是否实现了HandleLayout接口
      // 若是，则可以将其放置到layoutHandlers中或从layoutHandlers中移除
      // 若不是，则不会加入layoutHandlers，因此在else分支中直接用新的参数更新view布局
      if (animation instanceof HandleLayout) {
        animation.setAnimationListener(new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(Animation animation) {
            // 动画开始，将animation放置到layoutHandlers
            layoutHandlers.put(viewId, (HandleLayout) animation);
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // 动画结束，从layoutHandlers中移除
            layoutHandlers.remove(viewId);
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
      // animation is null when the chosen type is not configured or, for an update, when the
      // bounds are unchanged. In that case nothing starts and no callback is scheduled.
      if (animation != null) {
        long duration = animation.getDuration();
        // maxAnimationDuration holds the longest duration seen since the last reset. The callback is only rescheduled
        // when a longer animation starts, so 300 followed by 200 keeps the 300 ms post.
        if(duration > maxAnimationDuration) {
          maxAnimationDuration = duration;
          scheduleCompletionCallback(duration);
        }
        view.startAnimation(animation);
      }
    }
  }

  public void deleteView(View view, final LayoutAnimationListener callback) {
    UiThreadUtil.assertOnUiThread();
    // The delete animation runs in place, from the view's current bounds.
    Animation animation = layoutDeleteAnimation.createAnimation(view, view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
    if (animation != null) {
      // Children are made non-clickable so that the view being deleted takes no touches while it
      // animates.
      disableUserInteractions(view);
      animation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) { }

        @Override
        public void onAnimationEnd(Animation animation) {
          // The listener hears of the deletion only after the animation has run to its end.
          callback.onAnimationEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }
      });
      long duration = animation.getDuration();
      if(duration > maxAnimationDuration) {
        maxAnimationDuration = duration;
        scheduleCompletionCallback(duration);
      }
      view.startAnimation(animation);
    } else {
      // With no delete animation configured, the listener is told at once, before this method
      // returns.
      callback.onAnimationEnd();
    }
  }

  public void initializeFromConfig(ReadableMap config, final Callback callBack) {
    // A null config clears everything, exactly as reset does.
    if (config == null) {
      reset();
    } else {
      // Stays 0 when the config has no top-level duration. A type whose own map also lacks
      // duration then gets 0 and is invalid. Example: {duration: 300, create: {...}} gives the
      // create animation 300 ms unless its own map sets a duration.
      int duration = 0;
      // shouldAnimateLayout records whether create, update or delete was configured, and
      // shouldAnimateLayout(View) relies on it.
      this.shouldAnimateLayout = false;
      if (config.hasKey("duration")) {
        duration = config.getInt("duration");
      }
      // Only the types present in this config are re-initialized; a type that is missing here
      // keeps whatever an earlier config gave it.
      if (config.hasKey(LayoutAnimationType.toString(LayoutAnimationType.CREATE))) {
        layoutCreateAnimation.initializeFromConfig(config.getMap(LayoutAnimationType.toString(LayoutAnimationType.CREATE)), duration);
        this.shouldAnimateLayout = true;
      }
      if (config.hasKey(LayoutAnimationType.toString(LayoutAnimationType.UPDATE))) {
        layoutUpdateAnimation.initializeFromConfig(config.getMap(LayoutAnimationType.toString(LayoutAnimationType.UPDATE)), duration);
        this.shouldAnimateLayout = true;
      }
      if (config.hasKey(LayoutAnimationType.toString(LayoutAnimationType.DELETE))) {
        layoutDeleteAnimation.initializeFromConfig(config.getMap(LayoutAnimationType.toString(LayoutAnimationType.DELETE)), duration);
        this.shouldAnimateLayout = true;
      }
      // The callback is only set when some animation type was configured. It is posted by scheduleCompletionCallback once
      // an animation starts.
      if(shouldAnimateLayout && callBack != null) {
        // When the completion post fires, the callback is invoked with true.
        this.completionRunnable = new Runnable() {
          @Override
          public void run() {
            callBack.invoke(true);
          }
        };
      }
    }
  }

  /**
   * Setting maxAnimationDuration back to -1 lets the next duration, even 0, schedule the callback.
   */
  public void reset() {
    layoutCreateAnimation.reset();
    layoutUpdateAnimation.reset();
    layoutDeleteAnimation.reset();
    this.completionRunnable = null;
    this.maxAnimationDuration = -1L;
    this.shouldAnimateLayout = false;
  }

  /**
   * True while a layout animation config is active and v is attached, or while v has a running
   * retargetable animation.
   */
  public boolean shouldAnimateLayout(View v) {
    if (v == null) {
      return false;
    }
    // A running retargetable animation keeps the answer true even after reset or for a detached
    // view.
    return (shouldAnimateLayout && v.getParent() != null) || layoutHandlers.get(v.getId()) != null;
  }
}
