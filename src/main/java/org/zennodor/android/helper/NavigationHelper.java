/*
 * Opens turn-by-turn navigation to an order's current destination. openNavigation picks Waze or a
 * Google navigation intent from the setting returned by Functions. Each path builds a URI from the
 * pickup address, or from the drop-off once the client has boarded, using coordinates when present
 * and a text address otherwise. If no maps app is found a toast is shown, and if Waze is missing
 * its store page opens instead.
 */
package org.zennodor.android.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Locale;
import java.util.Objects;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.CityHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.protocol.ConstantsProtocol;

public class NavigationHelper {
    private Context context;
    private OrderHolder order;

    public NavigationHelper(Context context, OrderHolder order) {
        this.context = context;
        this.order = order;
    }

    public void openNavigation() {
        // A null navigation setting throws NullPointerException here; any value other than WAZE
        // uses the Google intent.
        if (Objects.requireNonNull(Functions.getInstance().getNavigation(context)) == EnumConstants.NAVIGATION.WAZE) {
            openWaze();
        } else {
            openDefault();
        }
    }

    private void openDefault() {
        try {
            Intent gmmIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse(formatQueryDefault()));
            // NEW_TASK lets startActivity work when the context is not an Activity.
            gmmIntentUri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(gmmIntentUri);
        } catch (ActivityNotFoundException ex) {
            ToastHelper.makeText(context, R.string.msg_google_map_not_found, Toast.LENGTH_LONG).show();
        }
    }

    private void openWaze() {
        try {
            Intent wazeIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse(formatQueryWaze()));
            wazeIntentUri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(wazeIntentUri);
        } catch (ActivityNotFoundException ex) {
            openMarket("com.waze");
        }
    }

    private String formatQueryDefault() {
        // A null destination gives an empty string, which is then parsed as the intent URI.
        AddressHolder address = getAddress();
        if (address == null) {
            return "";
        } else {
            return "google.navigation:"
                    + (address.hasLocation() ? formatLatLngForNavigation("q", address) : formatAddressForNavigation("q", address));
        }
    }

    private String formatQueryWaze() {
        AddressHolder address = getAddress();
        if (address == null) {
            return "";
        } else {
            return "https://waze.com/ul?navigate=yes&"
                    + (address.hasLocation() ? formatLatLngForNavigation("ll", address) : formatAddressForNavigation("q", address));
        }
    }

    private String formatLatLngForNavigation(String key, AddressHolder address) {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, and %f
        // prints six decimals, so latitude 54.6872 becomes 54.687200.
        return String.format(Locale.ENGLISH, "%s=%f,%f", key, address.getLat(), address.getLng());
    }

    /**
     * Joins an optional city title, the street and an optional house with single spaces; city
     * Town, street Main St and house 5 give q=Town Main St 5, and an empty house adds no trailing
     * space.
     */
    private String formatAddressForNavigation(String key, AddressHolder address) {
        CityHolder city = address.getCity();
        return String.format("%s=%s%s%s"
                , key
                , city != null && !city.getTitle().isEmpty() ? city.getTitle() + " " : ""
                , address.getStreet()
                , !address.getHouse().isEmpty() ? " " + address.getHouse() : "");
    }

    private AddressHolder getAddress() {

        AddressHolder addressFrom = order.getAddressFrom();

        // Only the CLIENT_BOARDED status routes to the drop-off address; every other status routes
        // to the pickup.
        return order.getStatus().getCurrent() == ConstantsProtocol.ORDER_STATUS.CLIENT_BOARDED ?
                order.getAddressTo() :
                addressFrom;
    }

    private void openMarket(String packageName) {
        try {
            // The market scheme asks an installed store app to show the package's page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Without a store app either, the driver is told as when no maps app is found.
            ToastHelper.makeText(context, R.string.msg_google_map_not_found, Toast.LENGTH_LONG).show();
        }
    }
}
