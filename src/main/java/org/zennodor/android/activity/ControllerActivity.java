/*
 * Base screen for the app's activities: it locks phones to portrait and applies a day or night
 * theme taken from the stored location. A timer reloads the screen at the next sunrise or sunset,
 * and a status banner with a GPS check reflects the server state. Between onStart and onStop it
 * listens on the socket client interfaces. A changed order list, while no current order is set,
 * goes to refreshOrders, which opens the active order, a prior-order confirmation or an offered
 * order. It also asks for location and overlay permissions, logs out on closeApp and manages a
 * toolbar badge.
 */
package org.zennodor.android.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.prilevel.androidtools.helper.ConnectivityHelper;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.TCPClient;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.helper.DrawerIndicatorHelper;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.SunHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.LogoutAnswer;
import org.zennodor.http.request.LogoutRequest;

/**
 * Контроллер активити
 */
public abstract class ControllerActivity<Menu extends FrameLayout > extends com.prilevel.androidtools.activity.ControllerActivity<Menu> {

    /**
     * Сообщение
     */
    public static final String ERROR_MESSAGE = "msgError";

    /**
     * ИД заказа предв.
     */
    public static final String ORDER_PRIOR_ID = "priorId";
    /**
     * ИД заказа в торгах
     */
    public static final String ORDER_OFFERING_ID = "offeringId";

    /**
     * Текущая активити
     */
    public static final String CURRENT_ACTIVITY = "currentActivity";
    public static final int APP_UPDATE_REQUEST_CODE = 6648;
    private static final int APP_PERMISSIONS = 1;

    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 39329;

    /**
     * Guards changeThemeTask, which onStart, onStop and showStatusMessage replace or cancel, the
     * timer thread running alongside them.
     */
    private final Object lock = new Object[0];
    protected final Functions functions = Functions.getInstance();
    private BadgeDrawable badgeDrawable;
    protected DrawerIndicatorHelper drawerIndicatorHelper;
    private SocketClientInterfaces<String> socketClientInterfaces = new SocketClientInterfaces();
    /**
     * One timer per activity; its only pending task is the one held in changeThemeTask.
     */
    private Timer timer = new Timer();
    private TimerTask changeThemeTask;
    /**
     * Last status passed to showStatusMessage; it starts as CONNECTING, so the banner shows the
     * connecting message until another status arrives.
     */
    private EnumConstants.SERVICE_STATUS status = EnumConstants.SERVICE_STATUS.CONNECTING;   //статус сервера

    /**
     * Time of the last back press, read by subclasses such as LoginActivity for
     * press-twice-to-exit.
     */
    long lastPressedTime;

    public DrawerIndicatorHelper getDrawerIndicatorHelper() {
        return drawerIndicatorHelper;
    }

    public SocketClientInterfaces<String> getSocketClientInterfaces() {
        return socketClientInterfaces;
    }

    public EnumConstants.SERVICE_STATUS getStatus() {
        return status;
    }

    /**
     * @return текущий заказ
     */
    public OrderHolder getCurrentOrder() {
        return currentOrder;
    }

    /**
     * Установить текущий заказ
     * @param currentOrder текущий заказ
     */
    public void setCurrentOrder(@Nullable OrderHolder currentOrder) {
        this.currentOrder = currentOrder;
    }

    /**
     * Set through setCurrentOrder; while it is non-null, order list updates from the socket do not
     * call refreshOrders.
     */
    private OrderHolder currentOrder;

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so a phone starts the screen in portrait.
        if (getResources().getBoolean(R.bool.isPhone)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate, and subclasses inflate their layout after calling
        // super, as LoginActivity does, so their views use this theme.
        functions.setTheme(this, StaticVariables.getLocation()); // Устанавливаем тему
        badgeDrawable = getBadgeDrawable(getResources());
    }

    @CallSuper
    @Override
    protected void onStart() {
        super.onStart();
        // The callbacks registered here are removed again in onStop, so socket answers reach only
        // a started screen.
        socketClientInterfaces.addOnAnswered("onSocketStop", onAnswered);
        socketClientInterfaces.addOnAnswered("OrdersListProtocol", onOrdersListChanged);
        scheduleChangeTheme();
        // Set before showStatusMessage, which does nothing while the screen is inactive; force
        // true redraws the stored status even though it has not changed.
        isActive = true;
        showStatusMessage(status, true);
    }

    @CallSuper
    @Override
    protected void onStop() {
        super.onStop();
        stopProgress();
        // No theme reload stays pending for a stopped screen; onStart schedules a fresh one.
        cancelScheduleChangeTheme();
        socketClientInterfaces.clearOnAnswered("onSocketStop");
        socketClientInterfaces.clearOnAnswered("CreditsChangedProtocol");
        socketClientInterfaces.clearOnAnswered("DashboardsGetProtocol");
        socketClientInterfaces.removeOnAnswered("OrdersListProtocol", onOrdersListChanged);
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer's thread ends with the screen; onStop has already cancelled its task.
        timer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Re-runs the overlay check, which opens the settings page again while drawing over
            // other apps is still not allowed.
            case ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE:
                testPermissions();
                break;
            case APP_PERMISSIONS:
                // Only the first result is checked; an empty array, as when the request is
                // interrupted, counts as denied, and the error dialog's button finishes the
                // activity.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    DialogFragmentController.make(
                            new DialogParamsHolder()
                                    .setMode(EnumConstants.DIALOG_MODE.ERROR)
                                    .setTitle(getString(R.string.title_not_supported_device))
                                    .setMessage(getString(R.string.error_no_location_permission))
                                    .setOnClickListener((dialog, which) -> finish()),
                            getSupportFragmentManager()).show();
                } else {
                    // With location granted, the overlay permission is checked next.
                    testPermissions();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes into the custom toolbar text view instead of the action bar title; an
        // empty or null title hides that view.
        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setText(title);
        textTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * Полное закрытие приложения
     */
    public void closeApp() {
        // When logged in, a logout request is sent and login data is cleared whether it succeeds
        // or fails; otherwise finishAffinity closes this activity and those below it in the task.
        if (getDriver().isLoggedIn(this)) {
            HttpHelper.getInstance().call(this, new LogoutRequest(this), new LogoutAnswer(this) {
                @Override
                public void onSuccess(JsonObject response) {
                    ControllerActivity.this.functions.clearLoginData(context, ControllerActivity.this, true);
                }

                @Override
                public void onError(Throwable t) {
                    ControllerActivity.this.functions.clearLoginData(context, ControllerActivity.this, true);
                }
            });
        } else {
            finishAffinity();
        }
    }

    /**
     * Проверка разрешений
     * @return true, если все разрешения есть
     */
    boolean checkPermissions() {
        boolean result = true;
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Only the missing permissions are requested; the result is false while that request is
        // pending, and the answer comes back to onRequestPermissionsResult under APP_PERMISSIONS.
        if (!permissions.isEmpty()) {
            result = false;
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), APP_PERMISSIONS);
        }
        return result;
    }

    /**
     * Проверка разрешений системы
     */
    void testPermissions() {
        // проверяем разрешения показывать поверх
        if (!Settings.canDrawOverlays(this)) {
            // The "package:" URI opens the overlay settings page of this app directly.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Вернуть водителя
     * @return водитель
     */
    public DriverHolder getDriver() {
        return StaticVariables.getDriver();
    }

    /**
     * Does nothing in this class; subclasses can override it.
     */
    public void setFullscreen() {
    }

    protected void setUpActionBar() {
        // The layout must contain R.id.toolbar, since the action bar made from it is used right
        // away.
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.toolbar);
        // setDisplayOptions replaces all earlier flags, leaving only the custom view shown, so the
        // standard title and home button stay off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The progress bar is looked up after the custom toolbar view has been set.
        setProgressBar(findViewById(R.id.progressBar));
    }

    protected void setBadgeVisible(boolean visible, long count) {
        // Example: visible false with count 3 shows "3"; visible true with count 0 shows a dot
        // without a number; visible false with count 0 hides the badge.
        if (visible || count > 0) {
            if (count > 0) {
                badgeDrawable.setNumber((int) count);
            } else {
                badgeDrawable.clearNumber();
            }
            badgeDrawable.setVisible(true, true);
        } else {
            badgeDrawable.setVisible(false);
        }

        // The badge is attached to the home view on every call, after its state is set.
        BadgeUtils.attachBadgeDrawable(badgeDrawable, findViewById(android.R.id.home));
    }

    /**
     * Сообщение
     * @param status статус сервиса
     * @return сообщение статуса
     */
    public String getStatusMessage(EnumConstants.SERVICE_STATUS status) {
        // Statuses other than CONNECTING and NO_GPS give null.
        String msg = null;
        switch (status) {
            case CONNECTING:
                msg = getString(R.string.msg_service_server_connecting);
                break;
            case NO_GPS:
                msg = getString(R.string.msg_service_no_gps);
                break;
        }
        return msg;
    }

    boolean isActiveGPS() {
        final boolean activeGPS = ConnectivityHelper.isGpsLocationEnabled(this);

        // When location is off a dialog offers OK, which opens the location settings, or Close,
        // which calls closeApp; the method returns at once, before the user answers.
        if (!activeGPS) {
            DialogFragmentController.make(
                    new DialogParamsHolder()
                            .setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
                            .setTitle(getString(R.string.title_gps))
                            .setMessage(getString(R.string.msg_gps))
                            .setPositiveResId(R.string.ok)
                            .setNegativeResId(R.string.close)
                            .setOnClickListener((dialog, which) -> {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        } else {
                                            closeApp();
                                        }
                                    }
                            ),
                    getSupportFragmentManager()).show();
        }
        return activeGPS;
    }

    /**
     * Показать сообщение статуса
     * @param status статус сервиса
     * @param force Форсировать отображение
     */
    public void showStatusMessage(EnumConstants.SERVICE_STATUS status, boolean force) {
        // The banner is redrawn only when the screen is active and the status changed or force is
        // set; the status is stored below in every case, so onStart can show it later.
        if (isActive() && (this.status != status || force)) {
            View viewMsgBackground = findViewById(R.id.viewMsgBackground);   // фон для сообщения
            if (viewMsgBackground != null) {
                switch (status) {
                    case CONNECTING:
                    case NO_GPS:
                        viewMsgBackground.setVisibility(View.VISIBLE);
                        TextView textServerClientMsg = findViewById(R.id.textServerClientMsg);
                        textServerClientMsg.setText(getStatusMessage(status));       // сообщение подключения
                        break;
                    // Any other status hides the banner, reschedules the theme reload and applies
                    // the theme at once, which reloads the screen only if the theme no longer
                    // matches the time of day.
                    default:
                        viewMsgBackground.setVisibility(View.GONE);
                        scheduleChangeTheme();
                        changeTheme();
                }
            }
            // The GPS check runs on every redraw, whatever the status.
            isActiveGPS();
        }

        this.status = status;
    }

    /**
     * Загрузить заказы водителя
     * @param intent интент с данными
     */
    public synchronized void refreshOrders(Intent intent) {
        // Precedence: an active order opens first; otherwise, given an intent, an error message it
        // carries, then a prior order to confirm, then an offered order; synchronized so the
        // socket callback and direct calls do not interleave.
        if (!showActiveOrder(intent)) {
            if (intent != null) {
                if (!functions.showErrorMessage(this, intent) &&
                        !showPriorOrder(functions.getExtraString(intent, ORDER_PRIOR_ID), getSupportFragmentManager())) {
                    showOfferingOrder(intent, functions.getExtraString(intent, ORDER_OFFERING_ID));
                }
            }
        }
    }

    /**
     * Загрузить заказы водителя
     */
    public void refreshOrders() {
        refreshOrders(getIntent());
    }

    public boolean showPriorOrder(String priorId, FragmentManager fragmentManager) {
        // A null or empty id, or one not among the driver's orders, shows nothing and returns
        // false.
        OrderHolder priorOrder = TextUtils.isEmpty(priorId) ? null : getDriver().getOrders().get(priorId);
        if (priorOrder != null) {
            DialogFragmentController.make(new DialogParamsHolder()
                    .setOrder(priorOrder)
                    .setMode(EnumConstants.DIALOG_MODE.CONFIRM_ORDER_PRIOR)
                    .setTitle(getString(R.string.title_confirm))
                    .setMessage(getString(R.string.msg_accept_order_prior_reservation)), fragmentManager).show();
        }

        return priorOrder != null;
    }

    private void showOfferingOrder(Intent intent, String orderOfferingId) {
        OrderHolder offeringOrder = TextUtils.isEmpty(orderOfferingId) ? null : getDriver().getOrders().get(orderOfferingId);
        if (offeringOrder != null) {
            showCurrentOrder(intent, offeringOrder.getId());
        }
    }

    private boolean showActiveOrder(Intent intent) {
        List<OrderHolder> activeOrders = getDriver().getOrders().getSorted();
        // Only the first order of the sorted list is checked; if it is not active, no other order
        // is tried.
        OrderHolder activeOrder = activeOrders.isEmpty() ? null : activeOrders.get(0);
        if (activeOrder != null && activeOrder.isActive()) {
            showCurrentOrder(intent, activeOrder.getId());
            return true;
        } else {
            return false;
        }
    }

    private void showCurrentOrder(Intent intent, String activeOrderId) {
        Bundle arguments = new Bundle();
        arguments.putString("current_order_id", activeOrderId);
        // The incoming extras are copied after current_order_id, so an extra with that key in the
        // intent replaces the id set here.
        if (intent != null && intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }
        Intent order = new Intent(this, MoreActivity.class).putExtra("fragment", EnumConstants.FRAGMENT.ORDER_CURRENT).putExtras(arguments);
        // From another screen than MoreActivity, an order screen already on top only gets the intent
        // (the main screen behind it starts again when a theme change recreates it); MoreActivity,
        // which shows news, settings or history, opens it over itself.
        startActivity(this instanceof MoreActivity ? order : order.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Returns null in this class.
     */
    public TCPClient getTcpClient() {
        return null;
    }

    private void changeTheme() {
        // Reloads only when the theme wanted for the location differs from the one in the current
        // configuration, so the reloaded screen does not trigger another reload.
        if (functions.getTheme(this, StaticVariables.getLocation()) != functions.getTheme(getResources().getConfiguration())) {
            functions.reloadActivity(this, getIntent());
        }
    }

    /**
     * Запланировать смену темы на ближайший восход или закат
     */
    private void scheduleChangeTheme() {
        synchronized (lock) {
            // Cancelling first keeps at most one reload pending.
            cancelScheduleChangeTheme();
            LocationHolder location = StaticVariables.getLocation();
            // Without a stored location no reload is scheduled.
            if (location != null) {
                SunHolder sun = functions.getSun(location);
                long currentTime = System.currentTimeMillis();
                changeThemeTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's own thread, not the main thread.
                        functions.reloadActivity(ControllerActivity.this, getIntent());
                    }
                };
                // Example: sunrise 06:00, sunset 20:00. At 12:00 the task fires at 20:00; at 04:00
                // at today's sunrise; at 22:00 at tomorrow's sunrise.
                timer.schedule(changeThemeTask, sun.getSunrise().getTimeInMillis() <= currentTime && sun.getSunset().getTimeInMillis() >= currentTime ? sun.getSunset().getTime()
                        : currentTime < sun.getSunrise().getTimeInMillis() ? sun.getSunrise().getTime() : sun.getSunriseTomorrow().getTime());
            }
        }
    }

    private BadgeDrawable getBadgeDrawable(Resources resources) {
        BadgeDrawable badgeDrawable = BadgeDrawable.create(this);
        badgeDrawable.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        badgeDrawable.setBadgeTextColor(ContextCompat.getColor(this, R.color.text_secondary));
        badgeDrawable.setHorizontalOffset(resources.getDimensionPixelSize(R.dimen.padding_4));
        badgeDrawable.setVerticalOffset(resources.getDimensionPixelSize(R.dimen.padding_4));
        return badgeDrawable;
    }

    /**
     * Отменить запланированную смену темы
     */
    private void cancelScheduleChangeTheme() {
        synchronized (lock) {
            if (changeThemeTask != null) {
                changeThemeTask.cancel();
                changeThemeTask = null;
            }
        }
    }

    /**
     * Stops the progress indicator when an answer registered under onSocketStop arrives, from the
     * background callback.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<Object> onAnswered = new SocketClientInterfaces.OnSocketClientAnswered<Object>() {
        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<Object> answer) {
            stopProgress();
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<Object> answer) {
        }
    };

    private SocketClientInterfaces.OnSocketClientAnswered<Intent> onOrdersListChanged = new SocketClientInterfaces.OnSocketClientAnswered<Intent>() {
        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<Intent> answer) {
        }

        @Override
        public void showResults(SocketClientInterfaces.Answer<Intent> answer) {
            // The update is ignored while a current order is set or the screen is inactive; the
            // answer's intent carries the extras refreshOrders reads.
            if (currentOrder == null && isActive()) {
                refreshOrders(answer.getResult());
            }
        }
    };

}
