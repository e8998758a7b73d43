package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import server.Model.Driver;

/**
 * The backend's TLS socket service: one JSON object per line (CR LF) each way. The app opens it,
 * sends Initialize, then pings, order statuses, dashboards and GPS fixes; the server answers and
 * pushes orders, statuses, credits, notifications and the city the driver is in. Each session has
 * its own writer thread, so a push only queues a line.
 */
class SocketHub implements Store.Pusher {
    private static final String CLOSE = "\u0000close";

    private final Store store;
    private final SSLServerSocket server;
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Session> byDriver = new ConcurrentHashMap<>();

    SocketHub(Store store, SSLContext ssl, int port) throws IOException {
        this.store = store;
        server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop, "socket-accept");
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        disconnect(0);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Session session = new Session(server.accept());
                sessions.add(session);
                daemon(session::read, "socket-read");
                daemon(session::write, "socket-write");
            } catch (IOException e) {
                if (!server.isClosed()) TaxiServer.log("socket accept failed: " + e);
            }
        }
    }

    @Override
    public void push(int driverId, String event, JsonObject data) {
        Session session = byDriver.get(driverId);
        if (session != null) session.send(Store.answer(event, 0, data));
        else TaxiServer.log("socket push " + event + " to driver " + driverId + " dropped: not connected");
    }

    @Override
    public Set<Integer> online() {
        return new HashSet<>(byDriver.keySet());
    }

    @Override
    public void disconnect(int driverId) {
        for (Session s : sessions) if (driverId == 0 || s.driverId == driverId) s.close();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private class Session {
        final Socket socket;
        final BlockingQueue<String> out = new LinkedBlockingQueue<>();
        volatile int driverId;
        String city;

        Session(Socket socket) {
            this.socket = socket;
        }

        void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isBlank()) continue;
                    TaxiServer.log("socket <- " + line);
                    handle(JsonParser.parseString(line).getAsJsonObject());
                }
            } catch (Exception e) {
                if (!socket.isClosed()) TaxiServer.log("socket closed: " + e);
            } finally {
                close();
            }
        }

        void write() {
            try (Writer w = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8))) {
                for (String line = out.take(); !line.equals(CLOSE); line = out.take()) {
                    w.write(line + "\r\n");
                    w.flush();
                }
            } catch (Exception e) {
                if (!socket.isClosed()) TaxiServer.log("socket write failed: " + e);
            } finally {
                close();
            }
        }

        void send(JsonObject message) {
            String line = message.toString();
            TaxiServer.log("socket -> " + line);
            out.add(line);
        }

        void close() {
            sessions.remove(this);
            byDriver.remove(driverId, this);
            out.add(CLOSE);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void handle(JsonObject q) {
            String event = Store.str(q, "event", "");
            if (event.equals("Ping")) {
                send(Store.answer("Ping", 0, null));
                return;
            }
            if (event.equals("Initialize")) {
                Object[] result = store.initialize(q);
                send((JsonObject) result[0]);
                if ((int) result[1] > 0) {
                    driverId = (int) result[1];
                    city = null;
                    byDriver.put(driverId, this);
                }
                return;
            }
            Driver d = driverId > 0 ? store.driver(driverId) : null;
            if (d == null) {
                TaxiServer.log("socket " + event + " before a driver's Initialize: ignored");
                return;
            }
            switch (event) {
                case "OrdersStatus":
                    send(store.ordersStatus(d, q));
                    break;
                case "DashboardsGet":
                    send(Store.answer(event, 0, store.dashboards(d, Store.num(q, "newsDate", 0).longValue())));
                    break;
                case "GPSData": {
                    JsonObject data = new JsonObject();
                    if (q.has("id")) data.add("id", q.get("id"));
                    boolean history = Store.bool(q, "history");
                    String here = store.gps(d, q.deepCopy());
                    send(Store.answer(event, 0, data));
                    if (!history && !here.equals(city)) {
                        city = here;
                        send(Store.answer("GetCity", 0, Store.obj("city", Store.obj("id", here))));
                    }
                    break;
                }
                case "UpdateToken":
                    store.updateToken(d, Store.str(q, "token", ""));
                    break;
                default:
                    TaxiServer.log("socket event " + event + " unknown: ignored");
            }
        }
    }
}
