/*
 * Robolectric tests of the active order screen for driver2. In each test the fake server
 * dispatches an order from the same pickup, and the test waits for its MoreActivity. It then taps
 * through arrival, boarding, the taximeter, payment, SMS codes, coupons, cancelling and prior
 * orders. Helpers share the screen, id and lat fields: takeOrder or takePrior fill screen and id,
 * order reads the server's copy, held reads the app's copy, and drive moves lat north with each
 * fix. tap finds a shown text under the dialog or the screen and clicks its nearest clickable
 * ancestor, one second after the last tap.
 */
package org.zennodor.android.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zennodor.DeviceTest;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;
import org.zennodor.android.controller.PriceCalculatorController;
import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.android.holder.order.OrderHolder;

import host.Device;

public class OrderCurrentFragmentTest extends DeviceTest {
    /** 300 m north of Gedimino pr. 9, the pickup of every order here: about a minute away. */
    private static final double NEAR_LAT = 54.6897, LNG = 25.279;

    private MoreActivity screen;
    /**
     * The server's id of the current order, set by dispatch; both order and held look it up.
     */
    private String id;
    /**
     * Latitude of the last fix drive sent; steps here are zero or positive, so it never decreases.
     */
    private double lat = NEAR_LAT;

    /** The next screen of another app the order screen opened, e.g. navigation or the dialer. */
    private Intent opened(String action) {
        // Each getNextStartedActivity call removes that intent from the queue, so non-matching
        // intents are lost and the next search starts after the match. Returns null once the queue
        // is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) if (action.equals(intent.getAction())) return intent;
        return null;
    }

    /** driver2 online near the pickup. */
    private MainActivity online() {
        signIn("driver2", "pass2", 3);
        MainActivity main = launch(MainActivity.class);
        // The test waits for the server to list someone online, then sends a fix and waits until
        // driver 2's fix count rises.
        assertTrue(Device.runUntil(() -> server.state().getAsJsonArray("online").size() > 0, 30000));
        Device.gpsFix(NEAR_LAT, LNG);
        assertTrue(Device.runUntil(() -> server.driver(2).get("fixCount").getAsInt() > 0, 10000));
        return main;
    }

    /** The dispatcher gives driver2 an order (spec pairs added) from Gedimino pr. 9 to the airport; its screen opens. */
    private MainActivity dispatch(Object... spec) {
        MainActivity main = online();
        JsonObject order = new JsonObject();
        order.addProperty("driverId", 2);
        order.addProperty("from", "gedimino");
        order.addProperty("to", "airport");
        // spec alternates keys and values, and Gson turns each value into JSON; for example
        // ("attributes", 1) adds attributes: 1. An odd-length spec throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < spec.length; i += 2) order.add((String) spec[i], new Gson().toJsonTree(spec[i + 1]));
        id = server.offerOrder(order).get("id").getAsString();
        return main;
    }

    private void takeOrder(Object... spec) {
        // copyOf pads the copy with two nulls, which are replaced by assign true so the server
        // hands the order over at once.
        Object[] assigned = Arrays.copyOf(spec, spec.length + 2);
        assigned[spec.length] = "assign";
        assigned[spec.length + 1] = true;
        screen = Device.reach(dispatch(assigned), MoreActivity.class, 30000);
    }

    /** driver2 takes its prior order for a minute from now when the app asks. */
    private void takePrior() {
        // There is no assign pair here; the app asks in a dialog instead, and the positive button
        // takes the order.
        MainActivity main = dispatch("arrivalInMinutes", 1);
        assertTrue(Device.runUntil(() -> dialogTexts().contains("Take the prior order you reserved?"), 20000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen = Device.reach(main, MoreActivity.class, 30000);
    }

    private JsonObject order() {
        return server.order(id);
    }

    /** The order as the app holds it. */
    private OrderHolder held() {
        return StaticVariables.getDriver().getOrders().get(id);
    }

    /**
     * status is a bit set and has tests one bit; for example, status 384 (256 + 128) gives
     * has(256) true and has(512) false.
     */
    private boolean has(long bit) {
        return (order().get("status").getAsLong() & bit) != 0;
    }

    private List<String> texts() {
        return Device.texts(screen);
    }

    private boolean shows(String regex) {
        return texts().stream().anyMatch(text -> text.matches(regex));
    }

    private View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing counts, so a dismissed one left as the latest yields null.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private List<String> dialogTexts() {
        return dialog() != null ? Device.texts(dialog()) : List.of();
    }

    private boolean toast(String text) {
        return Device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The order released, the trip summary shows. */
    private boolean released() {
        return Device.runUntil(() -> has(256) && dialogTexts().contains("Trip summary"), 10000);
    }

    /** A second after the last tap, taps the shown view with this text (or its clickable parent) and lets the app answer. */
    private static boolean tap(View root, String text) {
        // The match is on the full text of a shown TextView; a hidden view or a partial match is
        // skipped.
        if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // Walks up the parents until a clickable view, so a label inside a clickable row
            // clicks the row. The walk ends at the root, whose parent is not a View.
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    v.performClick();
                    // A condition that never holds makes runUntil simply run the app for 500 ms,
                    // so it can answer the click.
                    Device.runUntil(() -> false, 500);
                    return true;
                }
            }
        }
        if (root instanceof ViewGroup) {
            // Children are searched depth first, and the first match wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (tap(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the text on the dialog shown, else on the order screen. */
    private void tap(String text) {
        View dialog = dialog();
        // && binds tighter than ||, so the dialog is tried first; the screen is searched only if
        // there is no dialog or the text is not on it. The failure message names the missing text.
        assertTrue(text, dialog != null && tap(dialog, text) || tap(screen.getWindow().getDecorView(), text));
    }

    /** The driver's encourage with a reason, then the client boards. */
    private void board() {
        tap("Arrived");
        tap("I have arrived");
        // The arrival reason sets bit 512; boarding then waits for bit 128 and the finish button.
        assertTrue(Device.runUntil(() -> has(512), 10000));
        tap("Client boarded");
        assertTrue(Device.runUntil(() -> has(128) && texts().contains("Finish trip"), 10000));
    }

    /** The device's fix some seconds after the last one, moved north by this many degrees of latitude (0: standing). */
    private void drive(int seconds, double step) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // lat += step both stores the new latitude and sends it, so each call moves on from the
        // previous fix.
        location.setLatitude(lat += step);
        location.setLongitude(LNG);
        location.setAccuracy(5);
        location.setSpeed(step > 0 ? 15 : 0);
        location.setTime(System.currentTimeMillis());
        Device.gpsFix(location);
    }

    @Test
    public void taximeterPricesTheTripAndStandardPaymentReleasesIt() {
        takeOrder();
        board();
        // Standard: boarding 1.50, 0.70 per km, 0.20 per still minute, at least 3.00.
        assertTrue(texts().containsAll(List.of("3.00 €", "0.00 €")));
        for (int i = 0; i < 10; i++) drive(3, 0.002); // 10 x 222.39 m
        for (int i = 0; i < 3; i++) drive(20, 0); // 3 x 20 s standing
        // 2.224 km x 0.70 = 1.56; 1 min x 0.20 = 0.20; 1.50 + 1.56 + 0.20 = 3.26
        assertTrue(texts().toString(), texts().containsAll(List.of("3.26 €", "1 min, 2.2 km", "1.56 €", "0.20 €")));

        // the fixes reach the server (seconds apart on the road, all at once here) before the trip ends
        assertTrue(Device.runUntil(() -> order().get("drivingDistance").getAsDouble() > 2223, 10000));
        tap("Finish trip");
        assertTrue(released());
        assertEquals("STANDARD 3.26", order().get("paymentType").getAsString() + " " + order().get("price"));
        // all of it to pay in cash
        assertTrue(dialogTexts().toString(), dialogTexts().contains("2.2 km") && Collections.frequency(dialogTexts(), "3.26 €") == 2);
        tap("Close");
        // Close finishes the order screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void inProgressTheDriverRunsLateCallsEncouragesAndTheClientBoards() {
        // Set before the order arrives, so the screen opens navigation to the pickup by itself.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigation_open_automatic", true).commit();
        takeOrder("phone", "+37060000001");
        assertEquals("google.navigation:q=54.687000,25.279000", opened(Intent.ACTION_VIEW).getDataString());
        // a minute away: the countdown and, in its last minute, running late
        assertTrue(texts().toString(), shows("0(0:5\\d|1:00) min") && texts().contains("Running late"));

        tap("Running late");
        tap("6 min");
        // Choosing 6 min stores timeToArrive 6 and restarts the countdown, which then reads 05:5x
        // or 06:00.
        assertTrue(Device.runUntil(() -> order().get("timeToArrive").getAsInt() == 6 && shows("0(5:5\\d|6:00) min"), 10000));
        assertTrue(!texts().contains("Running late"));

        tap("More");
        tap("Call client");
        assertEquals("tel:+37060000001", opened(Intent.ACTION_DIAL).getDataString());

        tap("Arrived");
        tap("Waiting at the entrance");
        // The reason tapped is stored as encourageReasonId 2, with bit 512 set.
        assertTrue(Device.runUntil(() -> has(512) && order().get("encourageReasonId").getAsInt() == 2, 10000));
        // encourage_repeat_delay (15 s) later the client is told again, without a reason
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The repeat sets bit 1024 on the server, and the app's own status reports the second
        // encourage.
        assertTrue(Device.runUntil(() -> has(1024) && held().getStatus().isEncourage2(), 10000));

        tap("Client boarded");
        assertTrue(Device.runUntil(() -> has(128) && texts().contains("Finish trip"), 10000));
        // After boarding, the next VIEW intent carries different coordinates, those of the trip's
        // destination.
        assertEquals("google.navigation:q=54.636900,25.287600", opened(Intent.ACTION_VIEW).getDataString());
    }

    private void typeCode(String code) {
        int[] boxes = {org.zennodor.R.id.editCode1, org.zennodor.R.id.editCode2, org.zennodor.R.id.editCode3, org.zennodor.R.id.editCode4};
        // Each of the four boxes gets one character, so code must be at least four characters long
        // or substring throws.
        for (int i = 0; i < 4; i++) ((TextView) dialog().findViewById(boxes[i])).setText(code.substring(i, i + 1));
    }

    /** Release to a company client: its worker is texted a code; the first code typed is a wrong one. */
    private void releaseWithAWrongCode() {
        takeOrder("attributes", 1, "worker", "+37061111111");
        board();
        tap("Finish trip");
        // Standard payment is not offered for this order's attributes.
        assertTrue(!dialogTexts().contains("Standard payment"));
        tap("Company contract");
        assertTrue(dialogTexts().contains("+37061111111"));
        tap("Confirm");
        assertTrue(Device.runUntil(() -> order().has("code"), 10000));
        // Picks a code that differs for certain: 1111 if the real one is 0000, else 0000.
        typeCode(order().get("code").getAsString().equals("0000") ? "1111" : "0000");
        tap("Confirm");
        assertTrue(toast("The code does not match."));
        // A new code shows up as a changed codeSentAt on the server.
        long sent = order().get("codeSentAt").getAsLong();
        tap("New code");
        assertTrue(Device.runUntil(() -> order().get("codeSentAt").getAsLong() != sent, 10000));
    }

    @Test
    public void companyClientPaysAfterTheSmsCodeIsConfirmed() {
        releaseWithAWrongCode();
        typeCode(order().get("code").getAsString());
        tap("Confirm");
        assertTrue(released());
        // codeFailureReasonId stays 0 when the code matched.
        assertEquals("CLIENT_COMPANY 0", order().get("paymentType").getAsString() + " " + order().get("codeFailureReasonId"));
    }

    @Test
    public void secondWrongCodeReleasesWithTheReasonPicked() {
        releaseWithAWrongCode();
        typeCode(order().get("code").getAsString().equals("0000") ? "1111" : "0000");
        tap("Confirm");
        // After a second wrong code the app asks for a reason, and the one tapped is stored as 1.
        tap("SMS not received");
        assertTrue(released());
        assertEquals("CLIENT_COMPANY 1", order().get("paymentType").getAsString() + " " + order().get("codeFailureReasonId"));
    }

    @Test
    public void couponPaysAfterAShortCodeIsRefused() {
        takeOrder("attributes", 513, "worker", "+37062222222");
        board();
        tap("Finish trip");
        tap("Coupon");
        ((TextView) dialog().findViewById(org.zennodor.R.id.editText)).setText("TAXI");
        tap("Confirm");
        // A four-character coupon code is refused with a toast, and the dialog stays open for
        // another try.
        assertEquals("The coupon code is too short.", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog().findViewById(org.zennodor.R.id.editText)).setText("taxi2024");
        tap("Confirm");
        assertTrue(released());
        // price 3.0 and priceLeft 0.0: the whole Standard minimum is put on the coupon.
        assertEquals("COUPON 3.0 0.0", order().get("paymentType").getAsString() + " " + order().get("price") + " " + order().get("priceLeft"));
    }

    @Test
    public void driverCancelsWithAReason() {
        takeOrder();
        tap("More");
        tap("Cancel order");
        // The driver's list of cancel reasons must not offer the client's own reason.
        assertTrue(!dialogTexts().contains("Client canceled"));
        tap("Heavy traffic");
        assertTrue(Device.runUntil(() -> screen.isFinishing(), 10000));
        // Bit 2 of status and cancel reason 2 are joined, giving "2 2".
        assertEquals("2 2", (order().get("status").getAsLong() & 2) + " " + order().get("cancelReasonId"));
    }

    @Test
    public void clientCancelShowsItsReasonAndEndsTheOrder() {
        takeOrder();
        // Reason 0 from the client is shown in the dialog as Client canceled.
        server.cancelOrderByClient(id, 0);
        assertTrue(Device.runUntil(() -> dialogTexts().contains("The order was canceled: Client canceled"), 10000));
        tap("Close");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardPaymentWaitsForTheTerminalsConfirmation() {
        takeOrder("attributes", 32);
        board();
        tap("Finish trip");
        // The server has the order released while the dialog waits for the confirmation.
        assertTrue(Device.runUntil(() -> has(256) && dialogTexts().contains("Waiting for the payment to be confirmed. This takes up to 2 min."), 10000));
        server.confirmPayment(id);
        // After confirmPayment the summary shows 3.00, the Standard minimum with no distance
        // driven, and 0.00.
        assertTrue(released() && dialogTexts().containsAll(List.of("3.00 €", "0.00 €")));
    }

    @Test
    public void releaseTheServerRefusesResumesTheMeter() {
        takeOrder();
        // The app holds the order as boarded, the server does not (the boarding's answer was lost).
        OrderHolder order = held();
        // Only the app's copy changes. By precedence this is (status & ~4) | 128; for example, 4
        // becomes 128.
        order.getStatus().set(order.getStatus().get() & ~4 | 128);
        new ProtocolHelper(app, StaticVariables.getDriver()).checkPriceCalculator(order, false);
        // The meter is started for the changed status, and the screen is told the orders list was
        // answered, so it redraws as boarded.
        screen.getSocketClientInterfaces().notifyOnAnswered("OrdersListProtocol", new Intent());
        assertTrue(Device.runUntil(() -> texts().contains("Finish trip"), 10000));
        tap("Finish trip");
        assertTrue(toast("The trip cannot be finished yet: the client has not boarded."));
        PriceCalculatorController meter = PriceCalculatorController.getInstance();
        // The server refuses the release, and the meter must be running again rather than paused.
        assertTrue(meter.isRunning() && !meter.isPaused());
    }

    @Test
    public void priorOrderTellsTheClientWhenItsTimeComes() {
        takePrior();
        // A prior order shows its countdown but never offers Running late.
        assertTrue(texts().toString(), shows("0(0:5\\d|1:00) min") && !texts().contains("Running late"));
        // Advancing 61 s passes the minute, after which the app notifies the client: bit 512 with
        // reason 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(Device.runUntil(() -> has(512), 10000));
        assertEquals(0, order().get("encourageReasonId").getAsInt());
    }

    @Test
    public void cancelingATakenPriorOrderCostsAPenalty() {
        takePrior();
        tap("More");
        tap("Cancel order");
        tap("Heavy traffic");
        assertTrue(Device.runUntil(() -> screen.isFinishing(), 10000));
        // The wait's result is not checked; the next assertion fails with the toast text if the
        // toast is wrong.
        Device.runUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        // Accepts 30:00 or 29:5x, since some seconds may pass between the cancel and the toast.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast())
                .matches("You canceled an order and cannot take orders for 00:(30:00|29:5\\d)\\."));
    }
}
