/*
 * Robolectric tests of the taximeter list for driver1 with car 1, opened from the drawer into a
 * MoreActivity. Submitting a row starts a street order on the fake server. The tests check the
 * order's fields, the active order screen and its charges, refusals without a GPS fix or during
 * maintenance, and editing the driver's own prices. The helpers run in this order: main signs in
 * and launches, fix sends a fix and waits for the server to record it, and open reaches the list.
 * row scrolls to a position and waits for its holder, and submit clicks that row and then the
 * submit button.
 */
package org.zennodor.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zennodor.DeviceTest;
import org.zennodor.R;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;

import host.Device;

public class TaximeterFragmentTest extends DeviceTest {

    /** driver1 (car 1: Standard, Comfort, Delivery, then its own taximeter 1) on the main screen. */
    private MainActivity main() {
        signIn("driver1", "pass1", 1);
        return launch(MainActivity.class);
    }

    private MoreActivity open(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.menuFrame)).getMenu().performIdentifierAction(R.id.menuTaximeter, 0);
        return Device.reach(main, MoreActivity.class, 10000);
    }

    private View row(MoreActivity more, int i) {
        RecyclerView list = more.findViewById(R.id.listView);
        // scrollToPosition only requests a layout; the holder exists after the next pass, hence
        // the wait.
        list.scrollToPosition(i);
        assertTrue(Device.runUntil(() -> list.findViewHolderForAdapterPosition(i) != null, 5000));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private void submit(MoreActivity more, int i) {
        // Clicking the row's main content selects that taximeter; the submit button then acts on
        // the selection.
        row(more, i).findViewById(R.id.mainContent).performClick();
        more.findViewById(R.id.btnSubmit).performClick();
    }

    private void fix() {
        Device.gpsFix(54.6872, 25.2797);
        // The street order takes its pickup from the device's fix, so the server must have
        // received one before submit.
        assertTrue(Device.runUntil(() -> server.gpsFixes(1).size() > 0, 20000));
    }

    @Test
    public void streetOrderRunsAsActiveOrderAndBlocksAnother() {
        MainActivity main = main();
        fix();
        MoreActivity more = open(main);
        // Row 3 is the driver's own taximeter, after the car's three types.
        submit(more, 3);
        // The list screen finishes once the order is created.
        assertTrue(Device.runUntil(more::isFinishing, 20000));
        JsonObject order = server.orders().get(server.orders().size() - 1).getAsJsonObject();
        assertEquals(1, order.get("taximeterId").getAsInt());
        assertEquals(54.6872, order.getAsJsonObject("from").get("lat").getAsDouble(), 1e-6);
        // The active order opens in another MoreActivity, which shows the boarding price and the
        // finish button.
        MoreActivity current = Device.reach(main, MoreActivity.class, 20000);
        assertTrue(Device.texts(current).containsAll(java.util.List.of("1.20 €", "Finish trip")));
        assertFalse(Device.texts(current).contains(", "));

        MoreActivity again = open(main);
        submit(again, 0);
        // A second submit while the street order runs is refused with the taken message, and the
        // list stays open.
        assertEquals(app.getString(R.string.msg_order_taken), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // no new order: the last is still the street order (its fixes may still reach it)
        assertEquals(order.get("id"), server.orders().get(server.orders().size() - 1).getAsJsonObject().get("id"));
    }

    @Test
    public void streetOrderChargesTheTimeStandingStill() {
        MainActivity main = main();
        fix();
        submit(open(main), 3);
        MoreActivity current = Device.reach(main, MoreActivity.class, 20000);
        // two fixes at the pickup, 30 s apart, once the order screen shows: a minute standing still
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Device.gpsFix(54.6872, 25.2797);
        }
        // own prices: 1.20 boarding, 0.15 a still minute
        assertTrue(Device.texts(current).toString(), Device.texts(current).containsAll(java.util.List.of("1.35 €", "1 min, 0.0 km", "0.15 €")));
    }

    @Test
    public void withoutGpsOrRefusedTheScreenSaysWhy() {
        MainActivity main = main();
        MoreActivity more = open(main);
        // Before any fix the submit button is disabled, and trying to submit shows the GPS
        // message.
        assertFalse(more.findViewById(R.id.btnSubmit).isEnabled());
        submit(more, 0);
        assertEquals(app.getString(R.string.msg_gps), ShadowToast.getTextOfLatestToast());

        fix();
        // With maintenance on, the server refuses the order. The refusal shows as a dialog with
        // the maintenance text, and the list stays open.
        server.setMaintenance(true);
        more.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.error_maintenance)));
        assertFalse(more.isFinishing());
    }

    @Test
    public void ownPricesAreCheckedAndKept() {
        MoreActivity more = open(main());
        row(more, 3).findViewById(R.id.btnEdit).performClick();
        assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText price = dialog.findViewById(R.id.editPrice);
        // A zero price sets the field's error at once, and the positive button then leaves the
        // dialog open.
        price.setText("0");
        assertEquals(app.getString(R.string.error_enter_price), String.valueOf(price.getError()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());

        price.setText("0.75");
        // A valid price closes the dialog only after the server stores it as the first taximeter's
        // price; the row then shows the new value.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> !dialog.isShowing(), 20000));
        assertEquals(0.75, server.driver(1).getAsJsonArray("taximeters").get(0).getAsJsonObject()
                .getAsJsonObject("prices").get("price").getAsDouble(), 1e-9);
        assertTrue(Device.texts(row(more, 3)).contains("0.75"));
    }
}
