/*
 * Base activity that holds a navigation drawer, a menu list with its adapter, and an optional
 * progress bar, and leaves their setup to subclasses. It replaces the base context with the one
 * returned by Functions.changeLanguage and checks Google Play services on every resume. It
 * forwards activity results and permission results to the fragments in its support fragment
 * manager. On save, it stores the ordinal of the current MainFragment's get() value if that
 * fragment opts in.
 */
package com.prilevel.androidtools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prilevel.androidtools.adapter.MainMenuAdapter;
import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.holder.MenuItemHolder;
import com.prilevel.androidtools.tools.Functions;

import java.util.ArrayList;

/**
 * Menu is the type of the drawer's content frame, which is passed to the drawer's open and close
 * calls.
 */
public class ControllerActivity<Menu extends FrameLayout> extends AppCompatActivity {

    /**
     * Bundle key for the saved enum ordinal of the current fragment.
     */
    public static final String CURRENT_FRAGMENT = "current_fragment";
    protected DrawerLayout mainLayout;
    protected Menu menuFrame;

    /**
     * Taken from the shared FragmentController instance, so every activity sees the same
     * controller.
     */
    protected FragmentController fragmentController = FragmentController.getInstance();

    protected ActionBarDrawerToggle menuToggle;

    protected ArrayList<MenuItemHolder> menuList = new ArrayList<>();
    protected MainMenuAdapter menuAdapter;

    /**
     * Progress calls act only while this is true. This class sets it false in onStop and never
     * sets it true itself.
     */
    protected boolean isActive = false;
    private ProgressBar progressBar;

    public ActionBarDrawerToggle getMenuToggle() {
        return menuToggle;
    }

    public ArrayList<MenuItemHolder> getMenuList() {
        return menuList;
    }

    public MainMenuAdapter getMenuAdapter() {
        return menuAdapter;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Functions.getInstance().changeLanguage(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.getInstance().checkGooglePlayService(this);
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so later start and stop progress calls do nothing.
        isActive = false;

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        MainFragment fragment = fragmentController.getFragment(this);
        // Saves an enum ordinal, so reordering that enum changes which fragment a saved value
        // refers to.
        if (fragment != null && fragment.isSaveInstance())
            outState.putInt(CURRENT_FRAGMENT, fragment.get().ordinal());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Functions.getInstance().onActivityResultToFragments(getSupportFragmentManager(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Functions.getInstance().onRequestPermissionsResultToFragments(getSupportFragmentManager(), requestCode, permissions, grantResults);
    }

    public boolean isActive() {
        return isActive;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void startProgress() {
        startProgress(progressBar);
    }

    public void stopProgress() {
        stopProgress(progressBar);
    }

    public boolean isVisibleProgress() {
        return isVisibleProgress(progressBar);
    }

    private void startProgress(ProgressBar progressBar) {
        // The visibility change is posted to the UI thread, so callers on any thread can use it.
        // It is skipped when there is no bar or the activity is inactive.
        if (progressBar != null && isActive())
            runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
    }

    private void stopProgress(ProgressBar progressBar) {
        if (progressBar != null && isActive())
            runOnUiThread(() -> progressBar.setVisibility(View.INVISIBLE));
    }

    private boolean isVisibleProgress(ProgressBar progressBar) {
        // Reads the bar's visibility without checking isActive, so it reports the last change even
        // after onStop.
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * If the drawer is open, closes it and returns true; otherwise opens it unless close is true,
     * and returns false. For example, menuToggle(true) on a closed drawer does nothing and returns
     * false. mainLayout and menuFrame must be set before this is called.
     */
    public boolean menuToggle(boolean close) {
        if (mainLayout.isDrawerOpen(menuFrame)) {
            mainLayout.closeDrawer(menuFrame);
            return true;
        } else {
            if (!close) {
                mainLayout.openDrawer(menuFrame);
            }
            return false;
        }
    }
}
