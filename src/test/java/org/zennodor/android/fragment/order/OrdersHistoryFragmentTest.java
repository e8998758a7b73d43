/*
 * Drives the orders-history screen end to end for driver1. It opens the screen from the drawer and
 * checks today's list and totals, then switches to yesterday through the date dialog. It opens one
 * order's trip screen and checks its addresses, times, duration, distance, price and route
 * polyline against the server's record of order 1002. Last, it rebuilds that trip screen from its
 * arguments after a parcel round trip and expects the same texts. Each step works on the screen
 * the previous step left, so the order of steps cannot change.
 */
package org.zennodor.android.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Parcel;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.prilevel.androidtools.holder.DateTimeHolder;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.zennodor.DeviceTest;
import org.zennodor.R;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;

import host.Device;

public class OrdersHistoryFragmentTest extends DeviceTest {

    /**
     * Formats the long stored under key with the app's own DateTimeHolder, so the expected board
     * and release times are rendered exactly as the trip screen renders them.
     */
    private static String time(JsonObject order, String key) {
        return new DateTimeHolder(order.get(key).getAsLong()).getTimeString();
    }

    @Test
    public void daysListTheirOrdersAndOneOpensWithRouteAndTimes() {
        signIn("driver1", "pass1", 1);
        MainActivity main = launch(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.menuFrame)).getMenu().performIdentifierAction(R.id.menuOrdersHistory, 0);
        MoreActivity more = Device.reach(main, MoreActivity.class, 10000);
        RecyclerView list = more.findViewById(R.id.listView);
        // today: 1004 and 1005 released (6.80 + 7.20), 1006 canceled by the client; no later day to go to
        assertTrue(Device.runUntil(() -> list.getAdapter().getItemCount() == 3, 20000));
        // "2" released and "1" canceled, with 6.80 + 7.20 = 14.00 € as the day's value.
        assertTrue(Device.texts(more).containsAll(List.of("2", "1", "14.00 €")));
        assertEquals(View.INVISIBLE, more.findViewById(R.id.btnNext).getVisibility());

        // yesterday: 1001 and 1002 released (9.40 + 14.10), 1003 canceled by the driver
        more.findViewById(R.id.btnSetCurrentDate).performClick();
        assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        // Subtracting through Calendar.add rolls back across month and year boundaries, so this
        // still picks the right day on the first of a month.
        DateTimeHolder yesterday = new DateTimeHolder().getToday();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) dates.findViewById(R.id.datePicker)).updateDate(yesterday.getYear(), yesterday.getMonthOfYear(), yesterday.getDayOfMonth());
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for 23.50 € (9.40 + 14.10) shows that yesterday's data has replaced today's;
        // checking the count alone would pass on the old list.
        assertTrue(Device.runUntil(() -> Device.texts(more).contains("23.50 €"), 20000));
        assertEquals(3, list.getAdapter().getItemCount());
        // Next becomes visible because a later day, today, now exists.
        assertEquals(View.VISIBLE, more.findViewById(R.id.btnNext).getVisibility());

        // The row at adapter position 1 is the one whose details are compared with server order
        // 1002 below.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutOrder).performClick();
        assertTrue(Device.runUntil(() -> more.getSupportFragmentManager().findFragmentByTag("ORDER_HISTORY") != null, 5000));
        Fragment trip = more.getSupportFragmentManager().findFragmentByTag("ORDER_HISTORY");
        // Runs the main looper for 500 ms with a condition that never holds, so the trip fragment
        // can fill its views before their texts are read.
        Device.runUntil(() -> false, 500);
        List<String> shown = Device.texts(trip.requireView());
        JsonObject order = server.order("1002");
        assertTrue(shown.toString(), shown.containsAll(List.of("Rodūnios kel. 10A, Vilniaus m. sav.", "Ukmergės g. 120, Vilniaus m. sav.",
                time(order, "boardedAt"), time(order, "releasedAt"), "5 min", "8.9 km", "14.10 €")));
        // A one-element array lets the map callback lambda store its result, since a captured
        // local must be effectively final.
        GoogleMap[] map = {null};
        ((SupportMapFragment) trip.getChildFragmentManager().findFragmentById(R.id.fragment)).getMapAsync(m -> map[0] = m);
        assertTrue(Device.runUntil(() -> map[0] != null && !map[0].getPolylines().isEmpty(), 20000));
        // The route drawn for order 1002 is expected to have 13 points.
        assertEquals(13, map[0].getPolylines().get(0).getPoints().size());

        // the trip screen as the system rebuilds it, from its arguments kept in a parcel
        Parcel parcel = Parcel.obtain();
        // setDataPosition(0) rewinds the parcel after writing so that readBundle reads from the
        // start; the class loader lets the bundle's contents be unmarshalled.
        parcel.writeBundle(trip.getArguments());
        parcel.setDataPosition(0);
        OrderHistoryFragment rebuilt = new OrderHistoryFragment();
        rebuilt.setArguments(parcel.readBundle(getClass().getClassLoader()));
        // commitNow runs the replacement synchronously, so requireView on the rebuilt fragment is
        // valid right away.
        more.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, rebuilt).commitNow();
        assertEquals(shown, Device.texts(rebuilt.requireView()));
    }
}
