/*
 * Drives TCPClient straight against the test server, without any screen. In the first test the
 * Initialize query is sent from onConnected, its answer is checked through a registered listener,
 * and two GPS queries must reach the server as two stored fixes of driver 2. The second test stops
 * the server first and expects the negative result callback. Actions and answer listeners are set
 * on the SocketClientInterfaces before startListener, so they are in place when the connection
 * opens.
 */
package org.zennodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import com.prilevel.androidtools.network.SocketClientInterfaces;

import org.junit.Test;
import org.zennodor.DeviceTest;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.protocol.QueryProtocol;

import host.Device;
import server.TaxiServer;

public class TCPClientTest extends DeviceTest {

    @Test
    public void requestsAndAnswersTravelOneJsonLineEach() {
        signIn("driver2", "pass2", 3);
        SocketClientInterfaces<String> interfaces = new SocketClientInterfaces<>();
        TCPClient client = new TCPClient(app, interfaces, false, false);
        interfaces.setSocketClientActions(new SocketClientInterfaces.SocketClientActions() {
            public void onConnected() {
                // The Initialize query goes out as soon as the socket connects, built from the
                // signed-in driver.
                client.send(QueryProtocol.getInitializeQuery(app, StaticVariables.getDriver()), true, true);
            }
            public void onPositiveResult() { }
            public void onNegativeResult(int errorCode) { }
        });
        // the app's listeners of the Initialize answer get code 0 and no result
        int[] initialized = {-1};
        interfaces.addOnAnswered("InitializeProtocol", new SocketClientInterfaces.OnSocketClientAnswered<Object>() {
            // Only the background callback records the error code; showResults is left empty.
            public void showResultsInBackground(SocketClientInterfaces.Answer<Object> answer) { initialized[0] = answer.getErrorCode(); }
            public void showResults(SocketClientInterfaces.Answer<Object> answer) { }
        });
        client.startListener();
        // First the client must report itself initialized within 20 s, then the listener must have
        // seen code 0 within a further 5 s.
        assertTrue("Initialize answered", Device.runUntil(client::isInitialized, 20000));
        assertTrue(Device.runUntil(() -> initialized[0] == 0, 5000));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(54.6872);
        here.setLongitude(25.2797);
        // Two fixes from the same point, differing only in the second LocationHolder argument; the
        // server must store both.
        client.send(QueryProtocol.getGPSDataQuery(new LocationHolder(here, 0)));
        client.send(QueryProtocol.getGPSDataQuery(new LocationHolder(here, 5)));
        assertTrue("two lines, two fixes", Device.runUntil(() -> server.gpsFixes(2).size() == 2, 10000));
        // Ends the client's listener at the end of the test.
        client.stopListener();
    }

    @Test
    public void serverThatCannotBeReachedIsANegativeResult() throws Exception {
        signIn("driver2", "pass2", 3);
        // The server is stopped before the client is made, so its connection attempt cannot
        // succeed.
        TaxiServer.stop();
        SocketClientInterfaces<String> interfaces = new SocketClientInterfaces<>();
        String[] result = {null};
        interfaces.setSocketClientActions(new SocketClientInterfaces.SocketClientActions() {
            public void onConnected() { }
            public void onPositiveResult() { result[0] = "positive"; }
            public void onNegativeResult(int errorCode) { result[0] = "negative"; }
        });
        new TCPClient(app, interfaces, false, false).startListener();
        // Waits up to 60 s for either the positive or the negative callback; only then is the
        // outcome compared.
        assertTrue(Device.runUntil(() -> result[0] != null, 60000));
        assertEquals("negative", result[0]);
        // Refreshes the inherited server field from Device.server() after the stop.
        server = Device.server();
    }
}
