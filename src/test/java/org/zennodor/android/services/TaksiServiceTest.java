/*
 * Exercises the driver's background service against the test server. The tests cover going online,
 * coming back after a server restart with expired tokens, being stopped when the device is
 * unregistered, sending fixes and the current-city flag, and keeping a running meter's fixes while
 * offline until the server has them. They also cover the GPS rate after waiting for a fix,
 * listener cleanup, push-token delivery, mock-location handling and dispatcher messages. Most
 * tests start with online(), which signs driver2 in, gives a fix in Vilnius and waits until the
 * server lists driver 2 online with no banner shown. The helpers then read server state (isOnline,
 * fix) and app state (banner, notification).
 */
package org.zennodor.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.prilevel.androidtools.network.HttpHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.zennodor.DeviceTest;
import org.zennodor.R;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.controller.PriceCalculatorController;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.db.MainDBAdapter;
import org.zennodor.http.answer.socketproxy.order.OrderCreateAnswer;
import org.zennodor.http.request.order.OrderCreateRequest;

import host.Device;
import server.TaxiServer;

public class TaksiServiceTest extends DeviceTest {
    /**
     * Set by online(); banner and the tests read views through it.
     */
    private MainActivity main;

    /** Driver2 on the main screen, online with a first GPS fix in Vilnius. */
    private void online() {
        signIn("driver2", "pass2", 3);
        main = launch(MainActivity.class);
        Device.gpsFix(54.6872, 25.2797);
        // Success needs both conditions at once: the server lists driver 2 online and no message
        // banner covers the main screen.
        assertTrue("online", Device.runUntil(() -> isOnline() && banner() == null, 60000));
    }

    private boolean isOnline() {
        return server.state().getAsJsonArray("online").contains(new JsonPrimitive(2));
    }

    private String banner() {
        // Returns null while the message background is hidden, so banner() == null means that no
        // server or client message is showing.
        return main.findViewById(R.id.viewMsgBackground).isShown() ? ((TextView) main.findViewById(R.id.textServerClientMsg)).getText().toString() : null;
    }

    private static String notification(TaksiService service) {
        // Reads the text of the last notification the service posted while in the foreground.
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
    }

    private LocationManager gps() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A street order here, as the taximeter screen creates it; its meter runs. */
    private void streetOrderWithTheMeterRunning() {
        AddressHolder address = new AddressHolder();
        address.setLat(54.6872);
        address.setLng(25.2797);
        // The answer's callback ignores its status; the test relies only on the meter starting.
        HttpHelper.getInstance().call(main, new OrderCreateRequest(main, address, 1, -1), new OrderCreateAnswer(main, status -> { }));
        assertTrue("meter", Device.runUntil(() -> PriceCalculatorController.getInstance().isRunning(), 30000));
    }

    /** The fix the server has at this latitude, sent live or replayed (history), or null. */
    private JsonObject fix(double lat, boolean history) {
        for (JsonElement element : server.gpsFixes(2)) {
            JsonObject fix = element.getAsJsonObject();
            // Latitudes are compared with == against the literal values the tests pass to the fix
            // methods, and history separates replayed fixes from live ones. The first match is
            // returned.
            if (fix.get("lat").getAsDouble() == lat && fix.get("history").getAsBoolean() == history) return fix;
        }
        return null;
    }

    /** A fix of the phone's GPS here, moving (the meter counts its distance), after the interval the app asks fixes at. */
    private static void moveTo(double lat, double lng, boolean mock) {
        // Moves the main looper 6 s ahead, past the 5000 ms interval checked in
        // gpsBackAfterWaitingForItReturnsToTheServiceRate, before the next fix is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setSpeed(10);
        location.setMock(mock);
        Device.gpsFix(location);
    }

    @Test
    public void goesOnlineAndComesBackAfterServerRestartWithRefreshedToken() throws Exception {
        online();
        // The foreground notification text follows the connection state: "Connected" here and the
        // connecting text once the server is gone.
        assertEquals("Connected", notification(service()));
        main.findViewById(R.id.btnStopWork).performClick();
        // The driver is put on a break first, so the final check can show that the new session
        // clears the break.
        assertTrue("on a break", Device.runUntil(() -> server.driver(2).get("onBreak").getAsBoolean(), 20000));
        // Tokens are expired before the stop, so after the restart the app has to refresh its
        // token to get back online.
        server.expireTokens();
        TaxiServer.stop();
        assertTrue(Device.runUntil(() -> "Connecting to the server…".equals(banner()), 30000));
        assertEquals("Connecting to the server…", notification(service()));
        // The field is replaced so later queries go to the restarted server.
        server = Device.server();
        assertTrue("back online", Device.runUntil(() -> isOnline() && banner() == null, 90000));
        // a new session starts the driver working, as the app shows
        assertFalse(server.driver(2).get("onBreak").getAsBoolean());
    }

    @Test
    public void unregisteredDeviceStopsTheServiceWithTheAppsMessage() {
        online();
        TaksiService service = service();
        // Unregistering makes the next contact fail. The test waits until the error dialog is up
        // and the service has stopped itself.
        server.setDeviceRegistered(Device.DEVICE_ID, false);
        assertTrue(Device.runUntil(() -> alertDialog() != null && shadowOf(service).isStoppedBySelf(), 60000));
        // alertText joins the dialog's texts with "|", so the title "Error" comes before the
        // message.
        assertTrue(alertText().startsWith("Error|This device (ID " + Device.DEVICE_ID + ") is not registered."));
        alertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button closes the app: main finishes and no service remains.
        assertTrue(Device.runUntil(() -> main.isFinishing() && service() == null, 10000));
    }

    @Test
    public void positionReachesServerAndCityPushChangesCurrentCity() {
        online();
        assertTrue(Device.runUntil(() -> fix(54.6872, false) != null, 10000));
        // The first fix reaches the server flagged as a GPS fix inside the current city.
        assertTrue(fix(54.6872, false).get("gpsFix").getAsBoolean());
        assertTrue(fix(54.6872, false).get("currentCity").getAsBoolean());
        // After the server pushes another city, the service reports not being in its current city,
        // and the next fix is sent with currentCity false.
        server.pushCity(2, "kaunas");
        assertTrue(Device.runUntil(() -> !service().isCurrentCity(), 10000));
        moveTo(54.70, 25.30, false);
        assertTrue(Device.runUntil(() -> fix(54.70, false) != null, 10000));
        assertFalse(fix(54.70, false).get("currentCity").getAsBoolean());
    }

    @Test
    public void fixesOfBoardedOrderAreKeptUntilTheServerHasThem() throws Exception {
        online();
        streetOrderWithTheMeterRunning();
        String orderId = PriceCalculatorController.getInstance().getOrder().getId();
        // The server is stopped while the meter runs, so the fixes below cannot be sent live.
        TaxiServer.stop();
        assertTrue(Device.runUntil(() -> banner() != null, 30000));
        moveTo(54.70, 25.30, false);
        moveTo(54.71, 25.31, false);
        // kept with the order's fixes the server has not confirmed yet
        assertTrue(MainDBAdapter.getInstance(app).getLocations().stream().anyMatch(fix -> fix.getLatitude() == 54.70));
        // After the restart, the stored fixes are replayed and arrive marked as history with the
        // order's id.
        server = Device.server();
        assertTrue(Device.runUntil(() -> fix(54.70, true) != null, 90000));
        assertEquals(orderId, fix(54.70, true).get("orderId").getAsString());
        // replayed newest first: the order keeps the distance of the newest fix
        assertEquals(fix(54.71, true).get("distance").getAsDouble(), server.order(orderId).get("drivingDistance").getAsDouble(), 0);
        // The local store empties only after the server has the replayed fixes.
        assertTrue(Device.runUntil(() -> MainDBAdapter.getInstance(app).getLocations().isEmpty(), 30000));
    }

    @Test
    public void gpsBackAfterWaitingForItReturnsToTheServiceRate() {
        // Only the sign-in is done here, with no fix given yet, so the notification first reports
        // waiting for GPS.
        online("driver2", "pass2", 3);
        TaksiService service = service();
        assertTrue(Device.runUntil(() -> "Waiting for the GPS location…".equals(notification(service)), 20000));
        Device.gpsFix(54.6872, 25.2797);
        assertTrue(Device.runUntil(() -> "Connected".equals(notification(service)), 20000));
        // gps_service_delay, not the order rate the wait for a fix asked for
        assertTrue(Device.runUntil(() -> shadowOf(gps()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis() == 5000, 5000));
    }

    @Test
    public void serviceStoppedWhileTheMeterRunsLeavesNoGpsListener() throws Exception {
        online();
        streetOrderWithTheMeterRunning();
        // Unregistering while the meter runs stops the service with a second GPS user still
        // active.
        server.setDeviceRegistered(Device.DEVICE_ID, false);
        assertTrue(Device.runUntil(() -> alertDialog() != null, 60000));
        alertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Device.runUntil(() -> service() == null, 10000));
        // Lets pending teardown run for 500 ms before checking that no location listener is left
        // registered with the LocationManager.
        Device.runUntil(() -> false, 500);
        assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void newPushTokenReachesTheServerThroughThisAppOnly() {
        online();
        // Creates the messaging service through Robolectric and hands it a new token directly.
        Robolectric.setupService(FirebaseMessagingService.class).onNewToken("fresh-token");
        // The last broadcast must name this app's package, so no other app can receive it.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(app.getPackageName(), sent.getPackage());
        assertTrue(Device.runUntil(() -> "fresh-token".equals(server.driver(2).get("fcmToken").getAsString()), 10000));
    }

    @Test
    public void mockLocationIsRefused() {
        online();
        // A real fix is sent after the mock one, and waiting for it shows that later fixes were
        // processed, so the missing mock fix was refused rather than still pending.
        moveTo(54.70, 25.30, true);
        moveTo(54.71, 25.31, false);
        assertTrue(Device.runUntil(() -> fix(54.71, false) != null, 10000));
        assertNull(fix(54.70, false));
    }

    @Test
    public void mockLocationIsTakenWithDebuggerConfig() {
        // The debugger setting is put on the server before online(), so it is in place when the
        // driver signs in; with it, the mock fix is accepted.
        server.setConfig("debugger", "1");
        online();
        moveTo(54.70, 25.30, true);
        assertTrue(Device.runUntil(() -> fix(54.70, false) != null, 10000));
    }

    @Test
    public void dispatcherMessageShowsInWarningDialog() {
        online();
        server.notifyDriver(2, "Dispatcher", "Come to the base");
        assertTrue(Device.runUntil(() -> alertDialog() != null, 10000));
        // The dispatcher's name and message appear together as the body of a "Notice" dialog with
        // a single OK button.
        assertEquals("Notice|Dispatcher: Come to the base|OK", alertText());
    }
}
