package com.cydelix.reference.v4.animation;

/**
 * An animator as AnimatorProvider and AnimatorUpdateListenerCompat see it.
 */
public interface ValueAnimatorCompat {
}
