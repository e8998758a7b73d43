/*
 * Plays view animations loaded from XML animation resources, with optional start and end
 * callbacks. Every public method goes through the four-argument show, which loads the resource
 * with the view's context, wraps the callbacks in CustomAnimationListener and starts the animation
 * on the view. The show variants leave visibility alone, except showInstant, which sets VISIBLE
 * right after starting. The hide variants set the view GONE, either when the animation starts or
 * when it ends.
 */
package com.prilevel.androidtools.controller;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationController {
    /**
     * The wrapper class with listeners
     */
    private static class CustomAnimationListener implements Animation.AnimationListener {
        /**
         * Either callback may be null and is then skipped. Repeat events are ignored.
         */
        private OnAnimationStart onAnimationStart;
        private OnAnimationEnd onAnimationEnd;

        private CustomAnimationListener(final OnAnimationStart onAnimationStart, final OnAnimationEnd onAnimationEnd) {
            this.onAnimationStart = onAnimationStart;
            this.onAnimationEnd = onAnimationEnd;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(final Animation animation) {
            if (this.onAnimationStart != null) {
                this.onAnimationStart.onAnimationStart();
            }
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            if (this.onAnimationEnd != null) {
                this.onAnimationEnd.onAnimationEnd();
            }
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
    public static void show(final View view, final int anim, final OnAnimationStart onAnimationStart,
                            final OnAnimationEnd onAnimationEnd) {
        // The anim argument is an animation resource id, and a new Animation instance is loaded on
        // every call.
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), anim);
        animation.setAnimationListener(new CustomAnimationListener(onAnimationStart, onAnimationEnd));
        view.startAnimation(animation);
    }

    /**
     * Show the view from XML without animation listeners
     */
    public static void show(final View view, final int anim) {
        show(view, anim, null, null);
    }

    /**
     * Show the view from XML without animation listeners
     */
    public static void showInstant(final View view, final int anim) {
        show(view, anim, null, null);
        // Visibility is set in the same call that starts the animation, so the view is shown while
        // the animation begins.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the view from XML with animation & listener
     */
    public static void hideInstant(final View view, final int anim) {
        // The view is set GONE as soon as the animation starts, not after it finishes.
        show(view, anim, new OnAnimationStart() {
            @Override
            public void onAnimationStart() {
                view.setVisibility(View.GONE);
            }
        }, null);
    }

    /**
     * Hide the view from XML with animation listener
     */
    public static void hide(final View view, final int anim) {
        // GONE is applied only in the end callback, so the animation runs while the view is still
        // visible.
        show(view, anim, null, new OnAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
