/*
 * Uses the test server to create a pre-booked order for driver2 and then drives two paths. In the
 * first, the order is reserved and then released from the prior-orders list. In the second, an
 * already reserved order is confirmed through the dialog until it becomes the order in progress.
 * The helpers create the order on the server, check and accept the latest dialog, read the toolbar
 * badge count, wait for the first list row and read the server's reservedBy field.
 */
package org.zennodor.android.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.zennodor.DeviceTest;
import org.zennodor.R;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.activity.ControllerActivity;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;

import host.Device;

/** Prior (pre-booked) orders: reserved from the drawer's list, confirmed through the dialog when their time comes. */
public class OrdersPriorFragmentTest extends DeviceTest {

    /**
     * Leaving driverId null offers the order unreserved, so the first test expects reservedBy 0 at
     * the end. Passing 2 is used by the confirmation test, which starts from a reservation. The
     * 180 minutes place the arrival three hours ahead.
     */
    private String prior(Integer driverId) {
        JsonObject spec = new JsonObject();
        spec.addProperty("driverId", driverId);
        spec.addProperty("from", "pilies");
        spec.addProperty("to", "airport");
        spec.addProperty("arrivalInMinutes", 180);
        return server.offerOrder(spec).get("id").getAsString();
    }

    private void confirm(String message) {
        // Runs the looper for 300 ms so the dialog is showing, asserts that its window contains
        // the expected message, and only then accepts.
        Device.runUntil(() -> false, 300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains(message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private int badge(ControllerActivity<?> activity) throws ReflectiveOperationException {
        // Reads the private badgeDrawable field by reflection. A hidden badge counts as 0, so
        // waiting for 1 succeeds only once the badge is both visible and counting the new order.
        java.lang.reflect.Field field = ControllerActivity.class.getDeclaredField("badgeDrawable");
        field.setAccessible(true);
        BadgeDrawable badge = (BadgeDrawable) field.get(activity);
        return badge.isVisible() ? badge.getNumber() : 0;
    }

    private View row(RecyclerView list) {
        // Waits up to 10 s for a row and returns the first child. Callers fetch it again after
        // each change instead of reusing an earlier View, because the list may rebind its
        // children.
        Device.runUntil(() -> list.getChildCount() > 0, 10000);
        return list.getChildAt(0);
    }

    private int reservedBy(String id) {
        return server.order(id).get("reservedBy").getAsInt();
    }

    @Test
    public void priorOrderIsReservedAndUnreservedFromTheList() throws Exception {
        MainActivity main = online("driver2", "pass2", 3);
        String id = prior(null);
        // The lambda cannot throw the checked reflection exception, so it is rethrown as an
        // AssertionError, which fails the test.
        assertTrue("toolbar count", Device.runUntil(() -> { try { return badge(main) == 1; } catch (ReflectiveOperationException e) { throw new AssertionError(e); } }, 20000));
        ((NavigationView) main.findViewById(R.id.menuFrame)).getMenu().performIdentifierAction(R.id.menuOrdersPrior, 0);
        MoreActivity more = Device.reach(main, MoreActivity.class, 30000);
        RecyclerView list = more.findViewById(R.id.listView);

        View row = row(list);
        assertEquals(1, list.getChildCount());
        // Expanding the row first brings up its action buttons; btnSubmit3 then asks to reserve.
        row.findViewById(R.id.layoutOrder).performClick();
        row.findViewById(R.id.btnSubmit3).performClick();
        confirm("Reserve this order for you?");
        // 2 is driver2's id on the server, the same id passed to prior and server.driver
        // elsewhere.
        assertTrue("reserved", Device.runUntil(() -> reservedBy(id) == 2, 20000));
        assertTrue("shown reserved", Device.runUntil(() -> row(list).findViewById(R.id.textReserved).isShown(), 10000));
        assertEquals(1, list.getChildCount());

        row(list).findViewById(R.id.layoutOrder).performClick();
        row(list).findViewById(R.id.btnSubmit2).performClick();
        confirm("Give up the reservation of this order?");
        // reservedBy 0 means that no driver holds the order any longer.
        assertTrue("unreserved", Device.runUntil(() -> reservedBy(id) == 0, 20000));
        assertTrue("shown free", Device.runUntil(() -> !row(list).findViewById(R.id.textReserved).isShown(), 10000));
    }

    @Test
    public void reservedPriorOrderIsConfirmedThroughTheDialog() {
        MainActivity main = online("driver2", "pass2", 3);
        String id = prior(2);
        // Lets the app run for a second with the reserved order before the server sends the
        // confirmation request.
        Device.runUntil(() -> false, 1000);
        server.confirmPrior(id);
        assertTrue("dialog", Device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
        // come for confirmation, it no longer holds a reservation among the prior orders
        assertTrue(Device.runUntil(() -> StaticVariables.getDriver().getOrders().getDelayedSorted().isEmpty(), 5000));
        confirm("Take the prior order you reserved?");
        assertTrue("accepted", Device.runUntil(() -> server.order(id).get("status").getAsInt() == 4, 20000));
        // Accepting opens a MoreActivity, and its in-progress panel must appear there.
        MoreActivity more = Device.reach(main, MoreActivity.class, 30000);
        assertTrue("in progress", Device.runUntil(() -> {
            View panel = more.findViewById(R.id.viewOrderInProgress);
            return panel != null && panel.isShown();
        }, 20000));
    }
}
