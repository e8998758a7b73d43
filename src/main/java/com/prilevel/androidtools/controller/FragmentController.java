/*
 * Manages fragment navigation for a FragmentActivity. It finds or creates MainFragment instances
 * tagged by their FRAGMENT value and replaces them into a container, which is R.id.mainFragment by
 * default, optionally adding a back-stack entry and slide animations chosen by the fragment's
 * ANIMATION_TYPE. It also removes, refreshes and pops fragments, respecting locked and
 * back-to-first fragments. Subclasses supply concrete fragments through getFragment(FRAGMENT), and
 * one controller is shared through a static field set by setInstance. Dialog lookup and dismissal
 * use the same "dialog" tag as DialogFragmentController.
 */
package com.prilevel.androidtools.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.constants.EnumConstants;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.interfaces.ANIMATION_TYPE;
import com.prilevel.androidtools.interfaces.FRAGMENT;

/**
 * The abstract fragment controller
 */
public abstract class FragmentController {
    /**
     * This is the monitor for dismissDialog only. An empty Object array serves as a plain lock
     * object.
     */
    private final Object lock = new Object[0];

    /**
     * getInstance returns null until setInstance has been called.
     */
    private static FragmentController instance;

    public static FragmentController getInstance() {

        return instance;
    }

    public static void setInstance(FragmentController instance) {

        FragmentController.instance = instance;
    }

    /**
     * Get the abstract fragment, create it if needed
     */
    public MainFragment getFragment(final FragmentActivity activity, final FRAGMENT fragmentFactory, boolean forceNew, final boolean backToFirst) {

        // A new empty Bundle becomes the arguments when a fragment is created.
        return getFragment(activity, fragmentFactory, new Bundle(), forceNew, backToFirst);
    }

    /**
     * Get the abstract fragment, create it if needed
     */
    public MainFragment getFragment(final FragmentActivity activity, final FRAGMENT fragmentFactory,
                                    final Bundle bundle, boolean forceNew, final boolean backToFirst) {
        // The tag is fragmentFactory.toString(), the same tag changeFragment uses, so a fragment
        // placed there by type is found again here.
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().
                findFragmentByTag(fragmentFactory.toString());
        // forceNew creates a fresh fragment even when one exists. A reused fragment keeps its old
        // arguments, and the given bundle is ignored.
        if (fragment == null || forceNew) {
            fragment = getFragment(fragmentFactory);
            fragment.setArguments(bundle);
        }
        // The back-to-first flag is set on both a reused and a new fragment, and that fragment is
        // returned.
        return fragment.setBackToFirst(backToFirst);
    }

    /**
     * Instantiate the fragment
     */
    protected abstract MainFragment getFragment(FRAGMENT fragmentType);

    /**
     * Change the fragment with setting container
     */
    public void changeFragment(final FragmentActivity activity, final int containerId, final MainFragment fragment,
                               final FRAGMENT fragmentType, final boolean useBack, final boolean useAnimation) {
        final FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().
                beginTransaction();
        // Animations must be set before replace so that they apply to this operation and to its
        // pop.
        if (useAnimation) {
            setAnimation(fragmentTransaction, fragment.getAnimationType());
        }
        fragmentTransaction.replace(containerId, fragment, fragmentType.toString());
        if (useBack) {
            // The back-stack entry is named with the same tag as the fragment.
            fragmentTransaction.addToBackStack(fragmentType.toString());
        }
        // commitAllowingStateLoss does not throw after the activity has saved its state, but the
        // change may be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Change the fragment with main container
     */
    public void changeFragment(final FragmentActivity activity, final MainFragment fragment,
                               final FRAGMENT fragmentType, final boolean useBack, final boolean useAnimation) {
        changeFragment(activity, R.id.mainFragment, fragment, fragmentType, useBack, useAnimation);
    }

    /**
     * Change the fragment with main container and animation
     */
    public void changeFragment(final FragmentActivity activity, final MainFragment fragment,
                               final FRAGMENT fragmentType, final boolean useBack) {
        changeFragment(activity, R.id.mainFragment, fragment, fragmentType, useBack, true);
    }

    /**
     * Remove the fragment without animation
     */
    public void removeFragment(final FragmentActivity activity, final MainFragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Remove the fragment with animation
     */
    public void removeFragmentWithAnim(final FragmentActivity activity, final MainFragment fragment) {
        // A null animation, from an unmatched type, or a fragment without a view leads to
        // immediate removal.
        Animation animation = getAnimation(activity, fragment.getAnimationType());
        final View v = fragment.getView();
        if (animation != null && v != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // Removal waits for the end of the animation so that the exit animation plays
                    // on the still-attached view.
                    removeFragment(activity, fragment);
                }
            });
            v.startAnimation(animation);
        } else {
            removeFragment(activity, fragment);
        }
    }

    /**
     * Refresh the fragment
     */
    public void refreshFragment(final FragmentActivity activity, final MainFragment fragment) {
        // Detaching and attaching in one transaction rebuilds the fragment's view. Unlike the
        // other methods, this uses commit(), which throws IllegalStateException after the activity
        // has saved its state.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
    }

    /**
     * Remove the fragment from container (pop top of fragment)
     */
    public boolean backFragment(final FragmentActivity activity, final int containerId, final boolean backToRoot) {
        // The result is false when the back stack is empty or the current fragment is locked. If
        // the container holds no fragment, it stays true although nothing is popped.
        boolean result = true;
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!(fragmentManager.getBackStackEntryCount() > 0)) {
            result = false;
        } else {
            // The cast assumes the container holds a MainFragment.
            final MainFragment fragment = (MainFragment) fragmentManager.findFragmentById(containerId);
            if (fragment != null) {
                if (!fragment.isLocked()) {
                    if (backToRoot || fragment.isBackToFirst()) {
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to
                        // the state before the first addToBackStack.
                        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        // The immediate pop runs synchronously, so the container already shows the
                        // previous fragment when this returns.
                        fragmentManager.popBackStackImmediate();
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Remove the fragment from main container (pop top of fragment)
     */
    public boolean backFragment(final FragmentActivity activity, final boolean backToRoot) {
        return backFragment(activity, R.id.mainFragment, backToRoot);
    }

    /**
     * Get the fragment in container
     */
    public MainFragment getFragment(final FragmentActivity activity, final int containerId) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * Get the fragment in main container
     */
    public MainFragment getFragment(final FragmentActivity activity) {
        return getFragment(activity, R.id.mainFragment);
    }

    /**
     * Override fragment back pressed
     */
    public boolean isFragmentBackPressed(final FragmentActivity activity) {
        final MainFragment fragment = getFragment(activity);
        // This is true only when the main container has a fragment and that fragment's
        // onBackPressed reports it handled the press.
        return fragment != null && fragment.onBackPressed();
    }

    /**
     * Get the dialog by tag
     */
    public DialogFragment getDialog(final FragmentManager fragmentManager) {
        return (DialogFragment) fragmentManager.findFragmentByTag("dialog");
    }

    /**
     * Dismiss the dialog
     */
    public void dismissDialog(final FragmentManager fragmentManager) {
        // Dismiss calls on the same controller run one at a time. dismissAllowingStateLoss avoids
        // an exception after the state is saved.
        synchronized (this.lock) {
            final DialogFragment dialogFragment = getDialog(fragmentManager);
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Set custom animation to a fragment
     */
    protected void setAnimation(final FragmentTransaction fragmentTransaction, final ANIMATION_TYPE animationType) {
        // Types are matched by name(). RIGHT_TO_LEFT uses enter_left and exit_left going forward
        // and enter_right and exit_right on pop. LEFT_TO_RIGHT is the mirror of that.
        // TOP_TO_BOTTOM sets no pop animations. Any other name keeps the defaults.
        final String code = animationType.name();

        if (code.equals(EnumConstants.ANIMATION_TYPE.RIGHT_TO_LEFT.name())) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_left, R.anim.exit_left, R.anim.enter_right, R.anim.exit_right);
        } else if (code.equals(EnumConstants.ANIMATION_TYPE.LEFT_TO_RIGHT.name())) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_right, R.anim.exit_right, R.anim.enter_left, R.anim.exit_left);
        } else if (code.equals(EnumConstants.ANIMATION_TYPE.TOP_TO_BOTTOM.name())) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_top, R.anim.exit_top);
        }
    }

    /**
     * Get hide animation
     */
    protected Animation getAnimation(final Context context, final ANIMATION_TYPE animationType) {
        // Returns the same exit animation that setAnimation gives the outgoing fragment for each
        // type, so an animated removal looks like a replacement. Any other name gives null.
        final String code = animationType.name();

        if (code.equals(EnumConstants.ANIMATION_TYPE.RIGHT_TO_LEFT.name())) {
            return AnimationUtils.loadAnimation(context, R.anim.exit_left);
        }

        if (code.equals(EnumConstants.ANIMATION_TYPE.LEFT_TO_RIGHT.name())) {
            return AnimationUtils.loadAnimation(context, R.anim.exit_right);
        }

        if (code.equals(EnumConstants.ANIMATION_TYPE.TOP_TO_BOTTOM.name())) {
            return AnimationUtils.loadAnimation(context, R.anim.exit_top);
        }

        return null;
    }
}
