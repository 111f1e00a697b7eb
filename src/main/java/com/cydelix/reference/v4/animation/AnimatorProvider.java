/*
 * Package-private source of empty ValueAnimatorCompat instances and of interpolator clearing for a
 * view.
 */
package com.cydelix.reference.v4.animation;

import android.view.View;

interface AnimatorProvider {

  ValueAnimatorCompat emptyValueAnimator();

  void clearInterpolator(View view);
}
