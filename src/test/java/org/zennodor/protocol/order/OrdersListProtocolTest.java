/*
 * End-to-end tests for orders pushed from a test server to a device that is put online first: each
 * test has the server offer an order, waits for the device to open MoreActivity with its
 * "ORDER_CURRENT" fragment, then drives the order screen's buttons and sheets. The outcome is
 * checked on both sides, in the server's stored order (status, hiddenFor, timeToArrive) and on the
 * device (views, dialogs, notifications, toasts). The private helpers share one pattern: poll with
 * Device.runUntil up to a timeout, then look the thing up again.
 */
package org.zennodor.protocol.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zennodor.DeviceTest;
import org.zennodor.R;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;

import host.Device;

/** Orders the server pushes in OrdersList: offered, operator-assigned; accepted or rejected on the order screen. */
public class OrdersListProtocolTest extends DeviceTest {

    /**
     * Builds the order spec the server's offerOrder takes and returns the new order's id as a
     * string; assign true is what the operator-assigned test uses, false gives a plain offer.
     */
    private String offer(int driverId, boolean assign) {
        JsonObject spec = new JsonObject();
        spec.addProperty("driverId", driverId);
        spec.addProperty("assign", assign);
        spec.addProperty("from", "gedimino");
        spec.addProperty("to", "airport");
        spec.addProperty("comments", "Door 3");
        return server.offerOrder(spec).get("id").getAsString();
    }

    /**
     * The runUntil result is ignored, so after 10 s without the fragment this returns null and the
     * caller fails on requireView instead of on a named assertion.
     */
    private Fragment orderScreen(MoreActivity more) {
        Device.runUntil(() -> more.getSupportFragmentManager().findFragmentByTag("ORDER_CURRENT") != null, 10000);
        return more.getSupportFragmentManager().findFragmentByTag("ORDER_CURRENT");
    }

    /**
     * Unlike orderScreen, a missing sheet fails here with the tag as the assertion message.
     */
    private DialogFragment sheet(Fragment screen, String tag) {
        assertTrue(tag, Device.runUntil(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null, 20000));
        return (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A condition that is never true makes runUntil simply run the device for 300 ms so the
     * confirmation dialog can show; the latest dialog is then assumed to be an AlertDialog and its
     * positive button is clicked.
     */
    private void confirm() {
        Device.runUntil(() -> false, 300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the first notification posted on the given channel, or null; callers read .extras
     * directly, so a missing notification surfaces as a NullPointerException.
     */
    private Notification notification(String channel) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().stream().filter(n -> channel.equals(n.getChannelId())).findFirst().orElse(null);
    }

    private boolean status(String orderId, int status) {
        return server.order(orderId).get("status").getAsInt() == status;
    }

    @Test
    public void offeredOrderIsNotifiedShownAndAcceptedWithAChosenTime() {
        // driver1 has no position on the server, so the order comes without trip data.
        MainActivity main = online("driver1", "pass1", 1);
        String id = offer(1, false);
        MoreActivity more = Device.reach(main, MoreActivity.class, 30000);
        Fragment screen = orderScreen(more);
        // The offer must raise a notification on the ORDER_FORCE channel as well as open the
        // screen.
        assertEquals("A new order is offered to you", notification("ORDER_FORCE").extras.getString(Notification.EXTRA_TEXT));
        View panel = screen.requireView().findViewById(R.id.viewOrderNew);
        assertTrue(Device.texts(panel).containsAll(java.util.List.of("Gedimino pr. 9, Vilniaus m. sav.", "Door 3", "— min", "6.59")));

        panel.findViewById(R.id.btnSubmit).performClick();
        // Accepting goes through the SelectTime sheet; picking btnTime10 is expected to reach the
        // server as timeToArrive 10.
        sheet(screen, "SelectTime").requireDialog().findViewById(R.id.btnTime10).performClick();
        // The test expects the server to store status 4 once the accept with a time has been
        // processed.
        assertTrue("accepted", Device.runUntil(() -> status(id, 4), 20000));
        assertEquals(10, server.order(id).get("timeToArrive").getAsInt());
        View inProgress = screen.requireView().findViewById(R.id.viewOrderInProgress);
        assertTrue("in progress", Device.runUntil(inProgress::isShown, 10000));
        assertTrue(Device.texts(inProgress).contains("Arrived"));
    }

    @Test
    public void secondOfferComesAsSheetAndRejectedOrdersDisappear() {
        MainActivity main = online("driver2", "pass2", 3);
        String first = offer(2, false);
        MoreActivity more = Device.reach(main, MoreActivity.class, 30000);
        Fragment screen = orderScreen(more);
        // The second offer arrives while the first is already on screen, so it must come as the
        // OrderOffered sheet rather than replace the screen.
        String second = offer(2, false);
        DialogFragment offered = sheet(screen, "OrderOffered");

        offered.requireDialog().findViewById(R.id.btnCancel).performClick();
        confirm();
        // A rejection leaves the order on the server and adds one entry to its hiddenFor list.
        assertTrue("second hidden", Device.runUntil(() -> server.order(second).getAsJsonArray("hiddenFor").size() == 1, 20000));
        assertTrue("sheet closed", Device.runUntil(() -> !offered.isAdded(), 10000));

        screen.requireView().findViewById(R.id.viewOrderNew).findViewById(R.id.btnCancel).performClick();
        confirm();
        assertTrue("first hidden", Device.runUntil(() -> server.order(first).getAsJsonArray("hiddenFor").size() == 1, 20000));
        // Once the last pending offer is rejected, MoreActivity finishes.
        assertTrue("screen closed", Device.runUntil(more::isFinishing, 10000));
    }

    @Test
    public void operatorAssignedOrderIsNotifiedAndShownInProgress() {
        MainActivity main = online("driver2", "pass2", 3);
        offer(2, true);
        MoreActivity more = Device.reach(main, MoreActivity.class, 30000);
        View inProgress = orderScreen(more).requireView().findViewById(R.id.viewOrderInProgress);
        assertTrue("in progress", Device.runUntil(inProgress::isShown, 10000));
        assertEquals("The operator has assigned an order to you",
                notification("ORDER_OPERATOR_ASSIGNED").extras.getString(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void refusedAcceptClosesTheScreenWithTheServersReason() {
        // Sets a penalty of 10 * 60_000 for driver 2 before going online, so the accept is
        // refused; the toast is only checked up to "00:0", so the exact remaining time does not
        // matter.
        server.setPenalty(2, 10 * 60_000);
        MainActivity main = online("driver2", "pass2", 3);
        String id = offer(2, false);
        MoreActivity more = Device.reach(main, MoreActivity.class, 30000);
        orderScreen(more).requireView().findViewById(R.id.viewOrderNew).findViewById(R.id.btnSubmit).performClick();
        assertTrue("screen closed", Device.runUntil(more::isFinishing, 20000));
        // After the refusal the order still has status 1, the same value checked for an offer
        // nobody has taken.
        assertTrue(status(id, 1));
        Device.runUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("You canceled an order and cannot take orders for 00:0"));
    }
}
