package com.cydelix.reference.v4.animation;

/**
 * 动画更新监听{@link android.animation.ValueAnimator.AnimatorUpdateListener}
 */
public interface AnimatorUpdateListenerCompat {

  /**
   * <p>Notifies the occurrence of another frame of the animation.</p>
   *
   * @param animation The animation which was updated.
   */
  void onAnimationUpdate(ValueAnimatorCompat animation);
}
