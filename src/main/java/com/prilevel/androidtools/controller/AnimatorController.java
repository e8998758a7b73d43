/*
 * Runs property animators inflated from XML animator resources on a view, with an optional start
 * delay and optional start and end callbacks. The five-argument showAnimation is the core path: it
 * inflates the animator, sets the delay, attaches a CustomAnimatorListener, targets the view and
 * starts it. show makes the view VISIBLE from the start callback. hide makes it GONE from the end
 * callback. rotate builds its own ObjectAnimator on the rotation property without any XML
 * resource.
 */
package com.prilevel.androidtools.controller;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

public class AnimatorController {
    /**
     * Forwards animator events to the optional callbacks, skipping any that are null. A cancel is
     * forwarded to the end callback too, so a caller that hides a view on end also hides it when
     * the animator is cancelled.
     */
    private static class CustomAnimatorListener implements Animator.AnimatorListener {
        private OnAnimationStart onAnimationStart;
        private OnAnimationEnd onAnimationEnd;

        private CustomAnimatorListener(final OnAnimationStart onAnimationStart, final OnAnimationEnd onAnimationEnd) {
            this.onAnimationStart = onAnimationStart;
            this.onAnimationEnd = onAnimationEnd;
        }

        @Override
        public void onAnimationStart(final Animator animation) {
            if (this.onAnimationStart != null) {
                this.onAnimationStart.onAnimationStart();
            }
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            if (this.onAnimationEnd != null) {
                this.onAnimationEnd.onAnimationEnd();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (onAnimationEnd != null) {
                onAnimationEnd.onAnimationEnd();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // Not used
        }
    }

    public interface OnAnimationStart {
        /**
         * On animation start
         */
        void onAnimationStart();
    }

    public interface OnAnimationEnd {
        /**
         * OnAnimationEnd
         */
        void onAnimationEnd();
    }

    /**
     * Show the view from XML with animation & listeners
     */
    public static void showAnimation(final View view, final int animatorId, final int startDelay,
                                     final OnAnimationStart onAnimationStart, final OnAnimationEnd onAnimationEnd) {
        final Context context = view.getContext();
        final Animator animator = AnimatorInflater.loadAnimator(context, animatorId);
        // The delay is in milliseconds. 0 starts the animator at once.
        animator.setStartDelay(startDelay);
        animator.addListener(new CustomAnimatorListener(onAnimationStart, onAnimationEnd));
        // The target has to be set before start so that the inflated property animators act on
        // this view.
        animator.setTarget(view);
        animator.start();
    }

    /**
     * Show the view from XML without animation listeners
     */
    public static void showAnimation(final View view, final int animatorId) {
        showAnimation(view, animatorId, 0, null, null);
    }

    public static void show(final View view, final int animatorId, final int startDelay) {
        // The view is made visible from the animator's start callback, not before showAnimation is
        // called.
        showAnimation(view, animatorId, startDelay, new OnAnimationStart() {
            @Override
            public void onAnimationStart() {
                view.setVisibility(View.VISIBLE);
            }
        }, null);
    }

    public static void show(final View view, final int animatorId) {
        show(view, animatorId, 0);
    }

    /**
     * Hide the view from XML with animation listener
     */
    public static void hide(final View view, final int animatorId) {
        // GONE is applied only when the animator ends or is cancelled, so the animation plays on
        // the visible view.
        showAnimation(view, animatorId, 0, null, new OnAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                view.setVisibility(View.GONE);
            }
        });
    }

    public static void rotate(final View view, final int from, final int to, final int duration) {
        // Animates the rotation in degrees from `from` to `to`, with the ints widened to float.
        // For example, 0, 180, 300 turns the view half a turn over 300 milliseconds.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        animator.setDuration(duration);
        animator.start();
    }
}
