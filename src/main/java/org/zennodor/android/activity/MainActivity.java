/*
 * Runs the main screen: it sets up a navigation drawer whose toggle draws its icon through
 * DrawerIndicatorHelper, always installs the TAXI_ON_MAP fragment first, and then opens whatever
 * fragment or activity the launching intent asks for. In onStart it registers three socket
 * listeners by protocol name. The dashboard and orders listeners invalidate the options menu,
 * which makes onCreateOptionsMenu recompute two drawer item checks and the badge from the news
 * count and the prior-order count. The notification listener shows a dialog. Each start also asks
 * the bound service for its status and checks Play Core for an app update.
 */
package org.zennodor.android.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.zennodor.R;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.helper.DrawerIndicatorHelper;
import org.zennodor.android.helper.MenuHelper;
import org.zennodor.constants.EnumConstants;
import org.zennodor.db.MainDBAdapter;
import org.zennodor.protocol.NotificationProtocol;

public class MainActivity extends TaksiServiceActivity<NavigationView>{
    /**
     * Only a positive integer result refreshes the menu. A result of 0 or less leaves the drawer
     * checks and the badge as they are. The background callback does nothing.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> onDashboardsGetAnswered =
            new SocketClientInterfaces.OnSocketClientAnswered<Integer>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<Integer> answer) {
            if (answer.getResult() > 0)
                invalidateOptionsMenu();
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<Integer> answer) {

        }
    };

    /**
     * Every orders-list answer refreshes the menu, whatever Intent it carries, so the prior-orders
     * check and the badge follow the new list.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> onOrdersListChanged =
            new SocketClientInterfaces.OnSocketClientAnswered<Intent>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<Intent> answer) {
            invalidateOptionsMenu();
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<Intent> answer) {

        }
    };

    /**
     * Each notification becomes a simple warning dialog. Its message fills the notification
     * template with the sender first and the text second.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> onNotificationReceived =
            new SocketClientInterfaces.OnSocketClientAnswered<NotificationProtocol.Notification>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<NotificationProtocol.Notification> answer) {
            NotificationProtocol.Notification notification = answer.getResult();
            DialogFragmentController.make(
                    new org.zennodor.android.holder.DialogParamsHolder()
                    .setMode(EnumConstants.DIALOG_MODE.SIMPLE_WARNING)
                    .setTitle(getString(R.string.title_notification))
                    .setMessage(getString(R.string.template_notification,
                            notification.getSender(), notification.getNotification())),
                    getSupportFragmentManager())
                    .show();
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<NotificationProtocol.Notification> answer) {

        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUpActionBar();

        // Both views must be found before the helper and the toggle are built, because those
        // constructors take them.
        mainLayout = findViewById(R.id.mainContent);
        menuFrame = findViewById(R.id.menuFrame);
        drawerIndicatorHelper = new DrawerIndicatorHelper(this, menuFrame, findViewById(android.R.id.home));

        // The override forwards every indicator enable change to the helper, so the helper's
        // custom home view follows the toggle's state.
        menuToggle = new ActionBarDrawerToggle(this, mainLayout, R.string.menu_open, R.string.menu_close){
            @Override
            public void setDrawerIndicatorEnabled(boolean enable) {
                super.setDrawerIndicatorEnabled(enable);
                drawerIndicatorHelper.setDrawerIndicatorEnabled(this, enable);
            }
        };
        // The helper's drawable replaces the toggle's default arrow, so the drawer slide animates
        // the helper's drawable.
        menuToggle.setDrawerArrowDrawable(drawerIndicatorHelper.getDrawable());
        mainLayout.addDrawerListener(menuToggle);

        (new MenuHelper(this, menuFrame, mainLayout))
                .setUp(getDriver());
        // When the drawer indicator is enabled, a home click calls menuToggle(false). Otherwise it
        // calls menuToggle(true). Only if that returns false does it offer the back press to the
        // current fragment, and it steps one fragment back only when the fragment did not consume
        // the press.
        drawerIndicatorHelper.setOnClickListener(v -> {
            if (menuToggle.isDrawerIndicatorEnabled()) {
                menuToggle(false);
            } else if (!menuToggle(true)){
                if (!fragmentController.isFragmentBackPressed(this))
                    fragmentController.backFragment(this, false);
            }
        });
        //create main fragment
        fragmentController.changeFragment(this,
                fragmentController.getFragment(this, EnumConstants.FRAGMENT.TAXI_ON_MAP, true, false),
                EnumConstants.FRAGMENT.TAXI_ON_MAP, false, false);
        // The map fragment is already in place, so the intent can only layer another fragment on
        // top of it. On first creation, needRestart is passed as false.
        setCurrentFragment(getIntent(), false);
    }

    /**
     * setIntent makes later getIntent calls return this intent rather than the original launch
     * intent. The intent then drives a fragment change with needRestart set to true and an orders
     * refresh.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setCurrentFragment(intent, true);
        refreshOrders(intent);
    }

    /**
     * super.onStart starts or binds the service first. getServiceStatus here only reaches the
     * service if the binding already exists, because an unbound activity skips the call.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (checkPermissions())
            testPermissions();
        menuToggle(true);
        // Listeners are keyed by protocol name. onStop passes the same names and listener objects
        // to removeOnAnswered for the orders and notification listeners.
        getSocketClientInterfaces().addOnAnswered("DashboardsGetProtocol", onDashboardsGetAnswered);
        getSocketClientInterfaces().addOnAnswered("OrdersListProtocol", onOrdersListChanged);
        getSocketClientInterfaces().addOnAnswered("NotificationProtocol", onNotificationReceived);
        getServiceStatus();
        invalidateOptionsMenu();
        checkAppUpdateInfo();
    }

    /**
     * super.onStop runs first, so the service is already unbound from this activity when the
     * listeners are removed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        getSocketClientInterfaces().removeOnAnswered("OrdersListProtocol", onOrdersListChanged);
        getSocketClientInterfaces().removeOnAnswered("NotificationProtocol", onNotificationReceived);
    }

    /**
     * syncState runs after state restore in onCreate, so the indicator matches whether the drawer
     * is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(menuToggle != null)
            menuToggle.syncState();
    }

    /**
     * Forwarding the configuration lets the toggle update its drawer indicator for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(menuToggle != null)
            menuToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The back key is tried in order: menuToggle(true), then the fragment's own back handling,
     * then one step back in the fragment controller. The activity finishes only when all three
     * report false. The back key is always consumed; every other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            if (!menuToggle(true)) {
                if (!fragmentController.isFragmentBackPressed(this) && !fragmentController.backFragment(this, false))
                    finish();
            }
            return true;
        }

        return false;
    }

    /**
     * The state is recomputed from the database news count and the driver's prior-order count on
     * every invalidation. For example, 0 news and 3 prior orders check menuOrdersPrior, uncheck
     * menuNews and call setBadgeVisible(false, 3).
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        boolean newNews = MainDBAdapter.getInstance(this).getNewsCount() > 0;
        long priorOrders = getDriver().getOrders().getPriorCount();
        android.view.Menu navCMenu = menuFrame.getMenu();

        navCMenu.findItem(R.id.menuOrdersPrior).setChecked(priorOrders > 0);
        navCMenu.findItem(R.id.menuNews).setChecked(newNews);
        setBadgeVisible(newNews, priorOrders);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A null intent or a missing extra yields TAXI_ON_MAP, via the default ordinal. A stored
     * ordinal of 2 maps to FRAGMENT.values()[2].
     */
    private EnumConstants.FRAGMENT getCurrentFragment(final Intent intent) {
        if (intent == null)
            return EnumConstants.FRAGMENT.TAXI_ON_MAP;
        int ord = intent.getIntExtra("current_fragment", EnumConstants.FRAGMENT.TAXI_ON_MAP.ordinal());
        // Removing the extra means that processing the same intent again yields TAXI_ON_MAP
        // instead of reopening the requested fragment.
        intent.removeExtra("current_fragment");

        return EnumConstants.FRAGMENT.values()[ord];
    }

    /**
     * The "currentActivity" extra holds a class name that is resolved by reflection. The result is
     * null when the intent is null, the extra is absent, or no class has that name.
     */
    private Class<?> getCurrentActivity(final Intent intent) {
        Class<?> currentActivity = null;
        String activity;

        if (intent != null) {
            activity = functions.getExtraString(intent, "currentActivity");

            if (activity != null)
                try {
                    currentActivity = Class.forName(activity);
                }catch (ClassNotFoundException e){}
        }
        return currentActivity;
    }

    /**
     * TAXI_ON_MAP needs no action, because onCreate already installed it. Any other fragment is
     * opened in the named activity when one resolves, and otherwise inside this activity with
     * needRestart passed through.
     */
    private void setCurrentFragment(final Intent intent, final boolean needRestart) {
        Class<?> currentActivity = getCurrentActivity(intent);
        EnumConstants.FRAGMENT fragment = getCurrentFragment(intent);

        if (fragment != EnumConstants.FRAGMENT.TAXI_ON_MAP)
            if (currentActivity != null) {
                functions.startActivity(this, currentActivity, fragment);
            } else {
                fragmentController.changeFragment(this,
                        fragmentController.getFragment(this, fragment, true, false),
                        fragment, true, needRestart);
            }
    }

    /**
     * The check is asynchronous, and a new manager is created on each onStart. Only
     * UPDATE_AVAILABLE starts a flow. A query failure is only logged.
     */
    private void checkAppUpdateInfo() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        try {
                            // Immediate is tried before flexible. Both pass APP_UPDATE_REQUEST_CODE as
                            // the request code for the result.
                            if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                                appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, APP_UPDATE_REQUEST_CODE);
                            else if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))
                                appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, APP_UPDATE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            // A failure to launch the update flow is only logged, and the activity
                            // carries on.
                            Logger.e(e);
                        }
                    }
                })
                .addOnFailureListener(e -> Logger.e(e));
    }
}
