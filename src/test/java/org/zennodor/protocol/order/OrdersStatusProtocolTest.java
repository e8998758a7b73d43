/*
 * Tests that a cancellation the server pushes while the order screen is open closes that screen,
 * with a reason dialog for an assigned order and silently for a plain offer. orderScreen must run
 * first in each test: it signs in, waits until the server lists a driver online, has the server
 * offer an order to driver 2 and stores its id in the id field, which the test then passes to
 * cancelOrderByClient.
 */
package org.zennodor.protocol.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.zennodor.DeviceTest;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;

import host.Device;

/** Status changes the server pushes in OrdersStatus reach the open order screen. */
public class OrdersStatusProtocolTest extends DeviceTest {
    private String id;

    private MoreActivity orderScreen(boolean assign) {
        signIn("driver2", "pass2", 3);
        MainActivity main = launch(MainActivity.class);
        // The offer is sent only after the server lists at least one driver online, so it is not
        // made before the device is connected.
        assertTrue("online", Device.runUntil(() -> server.state().getAsJsonArray("online").size() > 0, 60000));
        JsonObject spec = new JsonObject();
        spec.addProperty("driverId", 2);
        spec.addProperty("assign", assign);
        spec.addProperty("from", "gedimino");
        id = server.offerOrder(spec).get("id").getAsString();
        MoreActivity more = Device.reach(main, MoreActivity.class, 30000);
        // As in the other test class, the wait's result is ignored; the tests notice a missing
        // screen only when more fails to finish.
        Device.runUntil(() -> more.getSupportFragmentManager().findFragmentByTag("ORDER_CURRENT") != null, 10000);
        return more;
    }

    @Test
    public void orderTheClientCancelsClosesItsScreenWithTheReason() {
        MoreActivity more = orderScreen(true);
        server.cancelOrderByClient(id, 0);
        // Polls for a showing dialog whose texts include the title, since a different or not yet
        // shown dialog may be the latest one at first.
        assertTrue("message", Device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Order canceled"), 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's texts must be exactly title, reason and the one button, in that order; the
        // button is read as BUTTON_NEGATIVE.
        assertEquals(java.util.List.of("Order canceled", "The order was canceled: Client canceled", "Close"), Device.texts(dialog.getWindow().getDecorView()));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue("screen closed", Device.runUntil(more::isFinishing, 10000));
    }

    @Test
    public void offerTheServerTakesAwayClosesItsScreen() {
        // With assign false the order is only an offer, and taking it away must still finish the
        // screen, with no dialog checked.
        MoreActivity more = orderScreen(false);
        server.cancelOrderByClient(id, 0);
        assertTrue("screen closed", Device.runUntil(more::isFinishing, 20000));
    }
}
