/*
 * Wires a navigation drawer: it fills the header with the driver's name, phone and car, and routes
 * item taps either to screens in MoreActivity or to confirmation dialogs. setUp installs the item
 * listener and reads the driver info, so the holder must already carry that info. Every handled
 * tap also closes the drawer. Payment codes go through two chained dialogs. Logout closes the app
 * only after the positive button of a confirm dialog.
 */
package org.zennodor.android.helper;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;
import com.google.android.material.navigation.NavigationView;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.activity.ControllerActivity;
import org.zennodor.android.activity.MoreActivity;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.holder.CarHolder;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.android.holder.DriverInfoHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.holder.ContentHolder;

public class MenuHelper {
    /**
     * The activity also supplies the strings and the fragment manager used by the dialogs.
     */
    private ControllerActivity<?> activity;
    private NavigationView view;
    private DrawerLayout menuLayout;

    public MenuHelper(ControllerActivity<?> activity, NavigationView view, DrawerLayout menuLayout) {
        this.activity = activity;
        this.view = view;
        this.menuLayout = menuLayout;
    }

    /**
     * Installs the listener and fills the first header view; driverInfo must not be null, as its
     * name and phone are read from it directly.
     */
    public void setUp(DriverHolder driverHolder) {
        view.setNavigationItemSelectedListener(getListener());
        DriverInfoHolder driverInfo = driverHolder.getDriverInfo();
        setUpHeader(view.getHeaderView(0)
                , driverInfo.getName()
                , driverInfo.getPhone()
                , driverHolder.getCar());
    }

    /**
     * Looks up the three text views inside the given header view; a null car shows as an empty car
     * line.
     */
    private void setUpHeader(View view, String name, String phone, CarHolder carHolder) {
        ((TextView)view.findViewById(R.id.textName)).setText(name);
        ((TextView)view.findViewById(R.id.textPhone)).setText(phone);
        ((TextView)view.findViewById(R.id.textCar)).setText(carHolder != null ? carHolder.getCarFormatted() : "");
    }

    private void startActivity(Class<?> toClass, EnumConstants.FRAGMENT toFragment) {
        Functions.getInstance().startActivity(activity, toClass, toFragment);
    }

    /**
     * Opens a confirm dialog in PAYMENT_CODE_CREATE mode. When that dialog reports a result, a
     * second dialog in PAYMENT_CODE_PREVIEW mode opens, with the result's content as its tag and
     * only a close button.
     */
    private void paymentCodeCreate() {
        DialogFragmentController.make(
                        new org.zennodor.android.holder.DialogParamsHolder()
                                .setMode(EnumConstants.DIALOG_MODE.PAYMENT_CODE_CREATE)
                                .setTitle(activity.getString(R.string.msg_payment_code_create))
                                .setPositiveResId(R.string.confirm)
                                .setNegativeResId(R.string.cancel)
                                .setOnDialogResult(new DialogParamsHolder.OnDialogResult() {
                                    @Override
                                    public void showResult(DIALOG_MODE mode, Object result) {
                                        // result is cast to ContentHolder without a check, so any
                                        // other type throws ClassCastException here.
                                        DialogFragmentController.make(
                                                new org.zennodor.android.holder.DialogParamsHolder()
                                                        .setTag(((ContentHolder) result).getContent())
                                                        .setMode(EnumConstants.DIALOG_MODE.PAYMENT_CODE_PREVIEW)
                                                        .setTitle(activity.getString(R.string.title_payment_code_create))
                                                        .setMessage(activity.getString(R.string.msg_payment_code_preview))
                                                        .setNegativeResId(R.string.close)
                                                        , activity.getSupportFragmentManager()).show();
                                    }

                                    // Cancelling the first dialog opens nothing further.
                                    @Override
                                    public void cancel(DIALOG_MODE mode) {
                                    }
                                })
                        , activity.getSupportFragmentManager()
        ).show();
    }

    /**
     * Shows a SIMPLE_CONFIRM dialog whose logout and no buttons are the positive and negative
     * buttons; ConfirmLogoutClick acts on the choice.
     */
    private void logout() {
        DialogFragmentController.make(
                        new org.zennodor.android.holder.DialogParamsHolder()
                                .setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
                                .setTitle(activity.getString(R.string.logout))
                                .setMessage(activity.getString(R.string.msg_logout))
                                .setPositiveResId(R.string.logout)
                                .setNegativeResId(R.string.no)
                                .setOnClickListener(new ConfirmLogoutClick(activity))
                        , activity.getSupportFragmentManager()
        ).show();
    }

    /**
     * Each recognised item id runs its action, closes the drawer and returns true, so the tap
     * counts as handled; any other id returns false and leaves the drawer open.
     */
    private NavigationView.OnNavigationItemSelectedListener getListener() {
        return item -> {
            // Handle navigation view item clicks here.
            int id = item.getItemId();

            if (id == R.id.menuOrdersPrior) {
                // The screen items differ only in the FRAGMENT constant passed along with
                // MoreActivity.
                startActivity(MoreActivity.class, EnumConstants.FRAGMENT.ORDERS_PRIOR);
                menuLayout.closeDrawers();
                return true;
            } else if (id == R.id.menuOrdersHistory) {
                startActivity(MoreActivity.class, EnumConstants.FRAGMENT.ORDERS_HISTORY);
                menuLayout.closeDrawers();
                return true;
            } else if (id == R.id.menuTaximeter) {
                startActivity(MoreActivity.class, EnumConstants.FRAGMENT.TAXIMETERS);
                menuLayout.closeDrawers();
                return true;
            } else if (id == R.id.menuNews) {
                startActivity(MoreActivity.class, EnumConstants.FRAGMENT.NEWS);
                menuLayout.closeDrawers();
                return true;
            } else if (id == R.id.menuFinances) {
                startActivity(MoreActivity.class, EnumConstants.FRAGMENT.FINANCES);
                menuLayout.closeDrawers();
                return true;
            } else if (id == R.id.menuPaymentCodeCreate) {
                paymentCodeCreate();
                menuLayout.closeDrawers();
                return true;
            } else if (id == R.id.menuSettings) {
                startActivity(MoreActivity.class, EnumConstants.FRAGMENT.PREFERENCES);
                menuLayout.closeDrawers();
                return true;
            } else if (id == R.id.menuLogout) {
                logout();
                menuLayout.closeDrawers();
                return true;
            }

            return false;
        };
    }

    /**
     * Static and holding only the activity, so the listener keeps no reference to the enclosing
     * MenuHelper.
     */
    private static class ConfirmLogoutClick implements DialogInterface.OnClickListener {
        private ControllerActivity<?> activity;

        public ConfirmLogoutClick(ControllerActivity<?> activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button closes the app; the negative button does nothing.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                activity.closeApp();
            }
        }
    }
}
