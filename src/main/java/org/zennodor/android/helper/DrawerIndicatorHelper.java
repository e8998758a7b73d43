/*
 * Keeps a home ImageView showing a tinted drawer-arrow drawable and animates it between the drawer
 * indicator and the arrow. The view's selected flag records whether the indicator is enabled. The
 * constructor sets that flag and the starting shape, and setDrawerIndicatorEnabled compares
 * against the flag so that only a real change starts an animation.
 */
package org.zennodor.android.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;

import org.zennodor.R;

public class DrawerIndicatorHelper {

    private final View menuFrame;

    private int duration;

    private final ImageView btnHome;
    private final DrawerArrowDrawable drawable;

    public View getMenuFrame() {
        return menuFrame;
    }

    public ImageView getBtnHome() {
        return btnHome;
    }

    public DrawerArrowDrawable getDrawable() {
        return drawable;
    }

    public int getDuration() {
        return duration;
    }

    public DrawerIndicatorHelper(Context context, View menuFrame, ImageView home, boolean isDrawerIndicatorEnabled, View.OnClickListener onClickListener) {
        this.menuFrame = menuFrame;
        // Animation length in milliseconds, read once from the animation_default integer resource.
        this.duration = context.getResources().getInteger(R.integer.animation_default);

        drawable = getDrawerArrowDrawable(context);
        // The starting shape is set directly with no animation: progress 0 (the drawer indicator)
        // when enabled, 1 (the arrow) otherwise, as setDrawerIndicatorEnabled animates to.
        drawable.setProgress(isDrawerIndicatorEnabled ? 0 : 1);

        this.btnHome = home;
        // The selected flag is the enabled state that setDrawerIndicatorEnabled later compares
        // against.
        btnHome.setImageDrawable(drawable);
        btnHome.setSelected(isDrawerIndicatorEnabled);
        btnHome.setOnClickListener(onClickListener);
        btnHome.invalidate();
    }

    public DrawerIndicatorHelper(Context context, View menuFrame, ImageView home) {
        // Starts with the indicator enabled and no click listener; setOnClickListener can add one
        // later.
        this(context, menuFrame, home,  true, null);
    }

    public void show() {
        btnHome.setVisibility(View.VISIBLE);
    }

    public void hide() {
        btnHome.setVisibility(View.GONE);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        btnHome.setOnClickListener(onClickListener);
    }

    /**
     * Enables or disables the drawer indicator. The indicator defaults to enabled.
     *
     * @param enable True to enable the drawer indicator, false to disable it.
     */
    public void setDrawerIndicatorEnabled(ActionBarDrawerToggle actionBarDrawerToggle, boolean enable) {
        // Calling again with the current value does nothing, so repeated calls never restart the
        // animation.
        if (btnHome.isSelected() != enable) {
            btnHome.setSelected(enable);

            ValueAnimator anim;
            if (enable) {
                // Enabling runs the slide offset from 1 down to 0 and disabling runs it from 0 up
                // to 1, so each ends on the progress value the constructor uses for that state.
                anim = ValueAnimator.ofFloat(1, 0);
            } else {
                anim = ValueAnimator.ofFloat(0, 1);
            }
            anim.addUpdateListener(valueAnimator -> {
                // Each frame passes the current offset to the toggle's onDrawerSlide for menuFrame
                // and then redraws the button.
                actionBarDrawerToggle.onDrawerSlide(menuFrame, (float) valueAnimator.getAnimatedValue());
                btnHome.invalidate();
            });

            anim.setInterpolator(new DecelerateInterpolator());
            // Set interpolation for the animator for a smooth animation
            anim.setDuration(duration);
            anim.start();
        }
    }

    /**
     * Builds a new drawable for each call, tinted with the ic_secondary color.
     */
    private DrawerArrowDrawable getDrawerArrowDrawable(Context context) {
        DrawerArrowDrawable drawable = new DrawerArrowDrawable(context);
        drawable.setColor(ContextCompat.getColor(context, R.color.ic_secondary));

        return drawable;
    }
}
