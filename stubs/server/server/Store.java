package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import server.Model.Address;
import server.Model.Car;
import server.Model.CarType;
import server.Model.City;
import server.Model.Coupon;
import server.Model.Driver;
import server.Model.News;
import server.Model.Order;
import server.Model.Penalty;
import server.Model.Prices;
import server.Model.Seed;
import server.Model.SeedOrder;
import server.Model.Taximeter;
import server.Model.Worker;

/**
 * The replacement backend's state and rules: accounts and tokens, cars, orders and their status
 * masks, reports, and the answers in the JSON forms the driver app reads. Every public method
 * takes the one lock; pushes to drivers go through the Pusher, which only queues them.
 */
public class Store {
    static final long NEW = 1, CANCELED = 2, IN_PROGRESS = 4, BOARDED = 128, RELEASED = 256,
            ENCOURAGE_1 = 512, ENCOURAGE_2 = 1024, ENCOURAGE_3 = 2048, BY_CLIENT = 8192,
            CREATE_ANDROID = 1L << 31, NEAR_CLIENT = 1L << 37, OPERATOR_ASSIGNED = 1L << 41;
    static final long DAY = 24 * 3600_000L;

    /** Where pushes to a driver's socket session go. */
    public interface Pusher {
        void push(int driverId, String event, JsonObject data);

        Set<Integer> online();

        /** Closes the driver's session (0: every session), so the app reconnects and initializes again. */
        void disconnect(int driverId);
    }

    private static class Token {
        int driverId;
        long expiresAt;
        String refresh;
    }

    private final String seedText;
    private final Gson gson = new GsonBuilder().create();
    private final SecureRandom random = new SecureRandom();
    Pusher pusher;

    private Seed seed;
    private final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    private final Map<Integer, Car> cars = new HashMap<>();
    private final Map<Integer, CarType> carTypes = new LinkedHashMap<>();
    private final Map<Integer, City> cities = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Worker> workers = new HashMap<>();
    private final Map<String, Coupon> coupons = new HashMap<>();
    private final Map<String, String> config = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Set<String> unregisteredDevices = new HashSet<>();
    private boolean maintenance;
    private int minVersion;
    private long tokenLifetime, lastChangedDataTime;
    private int nextOrderId, nextNewsId;

    public Store(String seedText) {
        this.seedText = seedText;
        reset();
    }

    // ---------------------------------------------------------------- seed

    public synchronized void reset() {
        seed = gson.fromJson(seedText, Seed.class);
        long now = System.currentTimeMillis();
        drivers.clear(); cars.clear(); carTypes.clear(); cities.clear(); orders.clear(); workers.clear();
        coupons.clear(); config.clear(); tokens.clear(); refreshTokens.clear(); unregisteredDevices.clear();
        seed.drivers.forEach(d -> drivers.put(d.id, d));
        seed.cars.forEach(c -> cars.put(c.id, c));
        seed.carTypes.forEach(t -> carTypes.put(t.id, t));
        seed.cities.forEach(c -> cities.put(c.id, c));
        seed.workers.forEach(w -> workers.put(w.phone, w));
        seed.coupons.forEach(c -> coupons.put(c.code.toUpperCase(), c));
        seed.config.forEach(c -> config.put(str(c, "name", ""), str(c, "value", "")));
        seed.news.forEach(n -> n.createdAt = now - n.minutesAgo * 60_000L);
        nextNewsId = seed.news.stream().mapToInt(n -> n.id).max().orElse(0) + 1;
        maintenance = false;
        minVersion = seed.minVersion;
        tokenLifetime = seed.oauth.tokenLifetime;
        lastChangedDataTime = now;
        nextOrderId = 2000;
        for (SeedOrder s : seed.orders) orders.put(s.id, seedOrder(s, now));
    }

    /** A finished order placed yesterday at its time of day, or today some minutes ago (never before midnight). */
    private Order seedOrder(SeedOrder s, long now) {
        long today = startOfDay(now);
        long created;
        if (s.day < 0) {
            String[] hm = s.time.split(":");
            created = today + s.day * DAY + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60_000L;
        } else {
            created = Math.max(today, now - s.minutesAgo * 60_000L);
        }
        Order o = new Order();
        o.id = s.id;
        o.driverId = s.driverId;
        o.offeredTo.add(s.driverId);
        o.from = seed.addresses.get(s.from);
        o.to = seed.addresses.get(s.to);
        o.carTypeId = s.carTypeId;
        o.attributes = s.attributes;
        o.workerPhone = s.worker;
        o.couponCode = s.coupon;
        o.deviceId = "";
        o.createTime = created;
        o.takeTime = created + 30_000L;
        long span = s.day < 0 ? Long.MAX_VALUE : now - o.takeTime;
        long pickup = Math.min(s.pickupMinutes * 60_000L, span / 3);
        o.timeToArrive = s.pickupMinutes;
        if (s.result.equals("RELEASED")) {
            o.boardedAt = o.takeTime + pickup;
            o.releasedAt = o.endedAt = o.boardedAt + Math.min(s.tripMinutes * 60_000L, s.day < 0 ? Long.MAX_VALUE : (now - o.boardedAt) / 2);
            o.status = RELEASED | ENCOURAGE_1;
            o.paymentType = s.paymentType;
            o.payConfirmed = true;
            o.price = s.price;
            if (o.workerPhone != null && workers.get(o.workerPhone).tripPriceLimit > 0)
                o.priceLeft = Math.max(0, o.price - workers.get(o.workerPhone).tripPriceLimit);
            if (o.couponCode != null) o.priceLeft = Math.max(0, o.price - coupons.get(o.couponCode).amount);
            int points = 12;
            for (int i = 0; i <= points; i++) {
                double f = (double) i / points;
                o.track.add(new double[]{o.from.lat + (o.to.lat - o.from.lat) * f, o.from.lng + (o.to.lng - o.from.lng) * f,
                        o.boardedAt + (o.releasedAt - o.boardedAt) * i / points});
            }
            o.drivingDistance = trackLength(o);
            o.drivingStillTime = (o.releasedAt - o.boardedAt) / 1000.0 / 5; // a fifth of the trip standing, in seconds
        } else {
            o.endedAt = o.takeTime + pickup;
            o.status = CANCELED | (s.result.equals("CANCELED_BY_CLIENT") ? BY_CLIENT : 0);
            o.cancelReasonId = s.cancelReasonId;
        }
        return o;
    }

    // ---------------------------------------------------------------- OAuth

    /** Answer of the token endpoint: {httpStatus, body}. */
    public synchronized Object[] token(Map<String, String> form, String basicUser, String basicPassword) {
        String clientId = form.getOrDefault("client_id", basicUser);
        String clientSecret = form.getOrDefault("client_secret", basicPassword);
        if (!seed.oauth.clientId.equals(clientId) || !seed.oauth.clientSecret.equals(clientSecret))
            return oauthError(401, "invalid_client", "Unknown client");
        String grant = form.getOrDefault("grant_type", "");
        Driver driver;
        String refresh = null;
        if (grant.equals("password")) {
            driver = driverNamed(form.get("username"));
            if (driver == null || !driver.password.equals(form.get("password")))
                return oauthError(400, "invalid_grant", "Bad username or password");
        } else if (grant.equals("refresh_token")) {
            // The refresh token stays valid: the app's screen and its service may both refresh on one session end.
            refresh = String.valueOf(form.get("refresh_token"));
            Integer id = refreshTokens.get(refresh);
            if (id == null) return oauthError(400, "invalid_grant", "Unknown refresh token");
            driver = drivers.get(id);
        } else {
            return oauthError(400, "unsupported_grant_type", "Grant type " + grant + " is not supported");
        }
        Token token = new Token();
        token.driverId = driver.id;
        token.expiresAt = System.currentTimeMillis() + tokenLifetime * 1000;
        token.refresh = refresh != null ? refresh : randomHex();
        String access = randomHex();
        tokens.put(access, token);
        refreshTokens.put(token.refresh, driver.id);
        return new Object[]{200, obj("access_token", access, "token_type", "Bearer", "refresh_token", token.refresh,
                "expires_in", tokenLifetime, "scope", "driver")};
    }

    private static Object[] oauthError(int code, String error, String description) {
        return new Object[]{code, obj("error", error, "error_description", description)};
    }

    /** The driver of a live access token, or null when it is unknown or expired. */
    public synchronized Driver driverForToken(String access) {
        Token token = access == null ? null : tokens.get(access);
        return token == null || token.expiresAt <= System.currentTimeMillis() ? null : drivers.get(token.driverId);
    }

    public synchronized void logout(String access) {
        Token token = access == null ? null : tokens.remove(access);
        if (token != null) refreshTokens.remove(token.refresh);
    }

    public synchronized boolean isApiKey(String key) {
        return seed.oauth.apiKey.equals(key);
    }

    public synchronized boolean isVersionTooOld(int version) {
        return version < minVersion;
    }

    // ---------------------------------------------------------------- checks shared by every call

    /** Maintenance, blocked driver, unregistered device; 0 when the call may go on (the driver's device is then noted). */
    private int check(Driver d, String deviceId) {
        if (maintenance) return 4;
        if (d != null && d.blocked) return 10;
        if (deviceId != null && unregisteredDevices.contains(deviceId)) return 30;
        if (d != null && deviceId != null && !deviceId.isEmpty()) d.deviceId = deviceId;
        return 0;
    }

    /** The checks of a session start: the shared ones, then the car, then credits. */
    private int checkSession(Driver d, String deviceId, int carId) {
        int status = check(d, deviceId);
        if (status != 0) return status;
        int id = carId > 0 ? carId : d.selectedCarId;
        Car car = d.carIds.contains(id) ? cars.get(id) : null;
        if (car == null) return 37;
        if (!car.active) return 36;
        if (d.credits < d.creditsThreshold) return 40;
        return 0;
    }

    static JsonObject answer(String event, int status, JsonObject data) {
        return obj("event", event, "status", status, "data", data == null ? new JsonObject() : data);
    }

    // ---------------------------------------------------------------- start of a session

    /** Socket Initialize: returns the answer and, when it starts a session, the driver's id. */
    public synchronized Object[] initialize(JsonObject q) {
        String deviceId = str(q, "deviceId", "");
        if (maintenance) return new Object[]{answer("Initialize", 4, null), 0};
        if (isVersionTooOld(num(q, "version", 0).intValue())) return new Object[]{answer("Initialize", 11, null), 0};
        if (!q.has("accessToken")) {
            int status = unregisteredDevices.contains(deviceId) ? 30 : 0;
            return new Object[]{answer("Initialize", status, staticData(num(q, "lastChangedDataTime", 0).longValue(), null)), 0};
        }
        Driver d = driverForToken(str(q, "accessToken", null));
        if (d == null) return new Object[]{answer("Initialize", 20, null), 0};
        int carId = num(q, "carId", 0).intValue();
        int status = checkSession(d, deviceId, carId);
        if (status == 4 || status == 10 || status == 36 || status == 37) return new Object[]{answer("Initialize", status, null), 0};
        if (status == 30) return new Object[]{answer("Initialize", 30, staticData(num(q, "lastChangedDataTime", 0).longValue(), null)), 0};
        d.deviceId = deviceId;
        d.fcmToken = str(q, "token", d.fcmToken);
        if (q.has("device")) d.device = q.getAsJsonObject("device");
        if (carId > 0) d.selectedCarId = carId;
        d.onBreak = false; // the app clears its break on the driver info Initialize loads
        if (status == 40) return new Object[]{answer("Initialize", 40, obj("driverInfo", driverInfo(d))), 0};
        JsonObject data = staticData(num(q, "lastChangedDataTime", 0).longValue(), d);
        return new Object[]{answer("Initialize", penaltyActive(d) ? 23 : 0, data), d.id};
    }

    /** GET /api/static-data, for a signed-in driver or (d == null) for the login screen. */
    public synchronized JsonObject staticDataAnswer(Driver d, String deviceId, long lastChanged) {
        int status = d == null ? check(null, deviceId) : checkSession(d, deviceId, 0);
        if (status != 0 && status != 40) return answer("StaticDataGet", status, null);
        return answer("StaticDataGet", status, staticData(lastChanged, d));
    }

    private JsonObject staticData(long lastChanged, Driver d) {
        JsonObject data = obj("needData", lastChanged < lastChangedDataTime, "lastChangedDataTime", lastChangedDataTime,
                "cancelReason", gson.toJsonTree(seed.cancelReason), "encourageReason", gson.toJsonTree(seed.encourageReason),
                "codeFailureReason", gson.toJsonTree(seed.codeFailureReason), "attributes", gson.toJsonTree(seed.attributes),
                "config", configJson());
        if (d != null) data = merge(data, userinfo(d), obj("penalty", penaltyActive(d) ? penaltyJson(d) : null));
        return data;
    }

    /** GET /api/userinfo: no envelope. */
    public synchronized JsonObject userinfo(Driver d) {
        return obj("driverInfo", driverInfo(d), "cars", carsJson(d), "taximeters", taximetersJson(d));
    }

    // ---------------------------------------------------------------- POST /api/socketProxy

    public synchronized JsonObject proxy(Driver d, String deviceId, JsonObject q) {
        String event = str(q, "event", "");
        int status = check(d, deviceId);
        if (status != 0) return answer(event, status, null);
        switch (event) {
            case "HeatMap": return heatMap(num(q, "lat", 0).doubleValue(), num(q, "lng", 0).doubleValue());
            case "SelectCar": return selectCar(d, num(q, "carId", 0).intValue());
            case "SelectCarTypes": return selectCarTypes(d, num(q, "carId", 0).intValue(), num(q, "carTypeIds", 0).intValue());
            case "OrderReservation": return reservation(d, str(q, "orderId", ""), bool(q, "reserved"));
            case "OrdersHistoryGet": return history(d, num(q, "timestamp", 0).longValue());
            case "OrderGPSDataGet": return gpsDataGet(d, str(q, "id", ""));
            case "UpdateDeviceInfo":
                q.remove("event");
                d.device = q;
                return answer(event, 0, null);
            case "SettingsChange": return settings(d, str(q, "language", d.language), num(q, "searchDistance", d.searchDistance).intValue());
            case "DashboardsGet": return answer(event, 0, dashboards(d, num(q, "newsDate", 0).longValue()));
            case "TaximeterChange": return taximeterChange(d, q);
            case "Break": return setBreak(d, bool(q, "active"));
            case "OrderAccept": return accept(d, str(q, "orderId", ""), num(q, "arrivalTime", 0).intValue());
            case "OrderDelayed": return delayed(d, str(q, "orderId", ""), num(q, "arrivalTime", 0).intValue());
            case "OrderChangeStatus": return changeStatus(d, q);
            case "OrderHide": return hide(d, str(q, "orderId", ""));
            case "DriverIncomeReport": return incomeReport(d, q.has("filter") ? q.getAsJsonObject("filter") : new JsonObject());
            default: return answer(event, 1, null);
        }
    }

    private JsonObject heatMap(double lat, double lng) {
        long since = System.currentTimeMillis() - DAY;
        Map<String, double[]> cells = new LinkedHashMap<>();
        for (Order o : orders.values()) {
            if (o.createTime < since && (o.status & NEW) == 0) continue;
            if (distance(lat, lng, o.from.lat, o.from.lng) > seed.settings.mapRadiusKm * 1000.0) continue;
            double cellLat = Math.round(o.from.lat * 1000) / 1000.0, cellLng = Math.round(o.from.lng * 1000) / 1000.0;
            cells.computeIfAbsent(cellLat + "," + cellLng, k -> new double[]{cellLat, cellLng, 0})[2]++;
        }
        JsonArray points = new JsonArray();
        cells.values().forEach(c -> points.add(obj("lat", c[0], "lng", c[1], "weight", c[2])));
        return answer("HeatMap", 0, obj("heatMap", points));
    }

    private JsonObject selectCar(Driver d, int carId) {
        Car car = d.carIds.contains(carId) ? cars.get(carId) : null;
        if (car == null) return answer("SelectCar", 37, null);
        if (!car.active) return answer("SelectCar", 36, null);
        d.selectedCarId = carId;
        return answer("SelectCar", 0, carData(car));
    }

    private JsonObject selectCarTypes(Driver d, int carId, int mask) {
        Car car = d.carIds.contains(carId) ? cars.get(carId) : null;
        if (car == null) return answer("SelectCarTypes", 37, null);
        if (!car.active) return answer("SelectCarTypes", 36, null);
        // Types the car does not have are dropped; its main types stay on.
        car.carTypesActiveIds = (mask & car.allMask()) | car.mainMask();
        return answer("SelectCarTypes", 0, carData(car));
    }

    private static JsonObject carData(Car car) {
        return obj("carId", car.id, "carTypeActiveIds", car.carTypesActiveIds);
    }

    private JsonObject settings(Driver d, String language, int searchDistance) {
        if (!List.of("lt", "en", "ru").contains(language)) return answer("SettingsChange", 12, null);
        d.language = language;
        d.searchDistance = Math.max(1, Math.min(searchDistance, configInt("driver_distance_max")));
        return answer("SettingsChange", 0, null);
    }

    private JsonObject taximeterChange(Driver d, JsonObject q) {
        int id = num(q, "id", 0).intValue();
        Taximeter t = taximeter(d, id);
        if (t == null) return answer("TaximeterChange", 13, null);
        t.prices.boardingPrice = num(q, "boardingPrice", t.prices.boardingPrice).doubleValue();
        t.prices.price = num(q, "price", t.prices.price).doubleValue();
        t.prices.externalPrice = num(q, "externalPrice", t.prices.externalPrice).doubleValue();
        t.prices.stillPrice = num(q, "stillPrice", t.prices.stillPrice).doubleValue();
        return answer("TaximeterChange", 0, obj("id", t.id, "prices", gson.toJsonTree(t.prices)));
    }

    private JsonObject setBreak(Driver d, boolean active) {
        long now = System.currentTimeMillis();
        if (active && activeOrder(d) != null) return answer("Break", 12, obj("active", d.onBreak, "delay", 0));
        if (active && d.breakRefusedUntil > now) return answer("Break", 46, obj("active", true, "delay", d.breakRefusedUntil - now));
        d.onBreak = active;
        return answer("Break", 0, obj("active", active, "delay", 0));
    }

    // ---------------------------------------------------------------- orders: the driver's side

    private JsonObject orderData(Order o, Driver d) {
        return obj("orderId", o == null ? "" : o.id, "orderStatus", o == null ? null : o.status,
                "penalty", penaltyActive(d) ? penaltyJson(d) : JsonNull.INSTANCE);
    }

    private JsonObject accept(Driver d, String id, int minutes) {
        Order o = orders.get(id);
        int status = 0;
        if (o == null || o.hiddenFor.contains(d.id) || (o.status & CANCELED) != 0) status = 13;
        else if (isActive(o, d)) return answer("OrderAccept", 0, orderData(o, d));
        else if ((o.status & NEW) == 0 || (o.reservedBy != 0 && o.reservedBy != d.id) || activeOrder(d) != null) status = 14;
        else if (penaltyActive(d)) status = 23;
        else if (d.credits <= 0) status = 18;
        if (status != 0) return answer("OrderAccept", status, orderData(o, d));
        o.status = (o.status & ~NEW) | IN_PROGRESS;
        o.driverId = d.id;
        o.deviceId = d.deviceId;
        o.takeTime = System.currentTimeMillis();
        o.timeToArrive = minutes;
        o.delayed = false;
        statusChanged(o);
        return answer("OrderAccept", 0, orderData(o, d));
    }

    private JsonObject delayed(Driver d, String id, int minutes) {
        Order o = orders.get(id);
        if (o == null || o.driverId != d.id) return answer("OrderDelayed", 13, orderData(o, d));
        if ((o.status & IN_PROGRESS) == 0) return answer("OrderDelayed", 12, orderData(o, d));
        o.timeToArrive = minutes;
        o.takeTime = System.currentTimeMillis();
        return answer("OrderDelayed", 0, orderData(o, d));
    }

    private JsonObject hide(Driver d, String id) {
        Order o = orders.get(id);
        if (o == null) return answer("OrderHide", 13, orderData(null, d));
        if (isActive(o, d)) return answer("OrderHide", 12, orderData(o, d));
        o.hiddenFor.add(d.id);
        if (o.reservedBy == d.id) {
            unreserve(o);
            pushOrder(o, o.sentTo.stream().filter(x -> x != d.id).collect(Collectors.toSet()));
        }
        return answer("OrderHide", 0, orderData(o, d));
    }

    private JsonObject reservation(Driver d, String id, boolean reserve) {
        Order o = orders.get(id);
        if (o == null || o.arrivalTime <= 0 || (o.status & NEW) == 0 || o.hiddenFor.contains(d.id))
            return answer("OrderReservation", 13, orderData(o, d));
        if (reserve && o.reservedBy != 0 && o.reservedBy != d.id) return answer("OrderReservation", 14, orderData(o, d));
        if (reserve) {
            o.reservedBy = d.id;
            o.deviceId = d.deviceId;
        } else if (o.reservedBy == d.id) {
            unreserve(o);
        }
        // Every app that has the order sees who holds it now.
        Set<Integer> to = new HashSet<>(o.sentTo);
        to.add(d.id);
        pushOrder(o, to);
        JsonObject data = orderData(o, d);
        data.addProperty("reserved", o.reservedBy == d.id);
        return answer("OrderReservation", 0, data);
    }

    private static void unreserve(Order o) {
        o.reservedBy = 0;
        o.deviceId = "";
        o.delayed = true;
    }

    private JsonObject changeStatus(Driver d, JsonObject q) {
        Order o = orders.get(str(q, "orderId", ""));
        if (o == null || o.driverId != d.id) return answer("OrderChangeStatus", 13, orderData(o, d));
        long next = num(q, "orderNewStatus", 0).longValue();
        JsonObject data = orderData(o, d);
        if (next == ENCOURAGE_1 || next == ENCOURAGE_2 || next == ENCOURAGE_3) {
            long expected = (o.status & ENCOURAGE_2) != 0 ? ENCOURAGE_3 : (o.status & ENCOURAGE_1) != 0 ? ENCOURAGE_2 : ENCOURAGE_1;
            if ((o.status & IN_PROGRESS) == 0 || next != expected) return answer("OrderChangeStatus", 12, data);
            o.status |= next;
            if (q.has("encourageReasonId")) o.encourageReasonId = num(q, "encourageReasonId", 0).intValue();
        } else if (next == BOARDED) {
            if ((o.status & IN_PROGRESS) == 0) return answer("OrderChangeStatus", 12, data);
            o.status = (o.status & ~(NEW | IN_PROGRESS)) | BOARDED;
            o.boardedAt = System.currentTimeMillis();
        } else if (next == RELEASED) {
            int status = release(d, o, q);
            if (status != 0) return answer("OrderChangeStatus", status, data);
            data = merge(data, obj("orderPrice", o.price, "orderPriceLeft", o.priceLeft, "orderDistance", o.drivingDistance,
                    "orderStillTime", o.drivingStillTime, "payConfirmed", o.payConfirmed));
        } else {
            return answer("OrderChangeStatus", 12, data);
        }
        return answer("OrderChangeStatus", 0, merge(data, obj("orderStatus", o.status, "orderNewStatus", next)));
    }

    private int release(Driver d, Order o, JsonObject q) {
        if ((o.status & BOARDED) == 0) return 31;
        String type = str(q, "paymentType", "STANDARD");
        double price = round(Math.max(num(q, "orderPrice", 0).doubleValue(), orderPrices(o).minTripPrice));
        double left = 0;
        int failureReason = num(q, "codeFailureReasonId", 0).intValue();
        if (type.equals("CLIENT_COMPANY")) {
            Worker w = o.workerPhone == null ? null : workers.get(o.workerPhone);
            if (w == null) return 32;
            if (w.blocked) return 33;
            if (w.requireConfirm && !o.codeConfirmed && failureReason <= 0) return 34;
            if (w.tripPriceLimit > 0) left = Math.max(0, price - w.tripPriceLimit);
        } else if (type.equals("COUPON")) {
            Coupon c = o.couponCode == null ? null : coupons.get(o.couponCode);
            if (c == null) return 39;
            left = Math.max(0, price - c.amount);
        } else if ((o.attributes & (2 | 32)) == 0) {
            left = price; // the client pays it all in cash
        }
        long now = System.currentTimeMillis();
        o.status = (o.status & ~BOARDED) | RELEASED;
        o.price = price;
        o.priceLeft = round(left);
        o.paymentType = type;
        o.codeFailureReasonId = failureReason;
        // A card payment (attribute 32) waits for the card terminal's confirmation (confirmPayment).
        o.payConfirmed = (o.attributes & 32) == 0;
        o.releasedAt = o.endedAt = now;
        JsonObject at = q.has("address") && q.get("address").isJsonObject() ? q.getAsJsonObject("address") : null;
        if (o.to == null && at != null && num(at, "lat", 999).doubleValue() != 999) {
            o.to = gson.fromJson(at, Address.class);
            o.to.cityId = o.from.cityId;
        }
        if (o.drivingDistance <= 0) o.drivingDistance = trackLength(o);
        double[] income = income(o);
        double inApp = income[2] + income[3] + income[4] + income[5];
        d.credits = round(d.credits + inApp - income[6] - income[7]);
        pusher.push(d.id, "CreditsChanged", obj("credits", d.credits));
        return 0;
    }

    /** PUT /api/driver/order/{id}/cancel/{mask}/{reasonId} */
    public synchronized JsonObject cancelByDriver(Driver d, String deviceId, String id, int reasonId) {
        int status = check(d, deviceId);
        Order o = orders.get(id);
        if (status != 0) return answer("OrderCancel", status, orderData(o, d));
        if (o == null || !isActive(o, d)) return answer("OrderCancel", 13, orderData(o, d));
        JsonObject reason = reason(seed.cancelReason, reasonId);
        if (reason == null) return answer("OrderCancel", 12, orderData(o, d));
        String type = str(reason, "type", "");
        boolean byClient = type.equals("ClientCanceled");
        if (!byClient && !type.equals("NoClient") && isPenaltyOrder(o, d)) {
            givePenalty(d, seed.settings.penaltyTime);
            status = 23;
        }
        o.status = (o.status & ~(NEW | IN_PROGRESS | BOARDED)) | CANCELED | (byClient ? BY_CLIENT : 0);
        o.cancelReasonId = reasonId;
        o.endedAt = System.currentTimeMillis();
        statusChanged(o);
        return answer("OrderCancel", status, orderData(o, d));
    }

    /** POST /api/driver/order: the driver starts a street trip with the client already on board. */
    public synchronized JsonObject createOrder(Driver d, String deviceId, JsonObject body) {
        int status = check(d, deviceId);
        if (status != 0) return answer("OrderCreate", status, null);
        if (activeOrder(d) != null) return answer("OrderCreate", 14, null);
        int carTypeId = num(body, "carTypeId", 0).intValue(), taximeterId = num(body, "taximeterId", -1).intValue();
        if (!carTypes.containsKey(carTypeId)) return answer("OrderCreate", 12, null);
        if (taximeterId > 0 && taximeter(d, taximeterId) == null) return answer("OrderCreate", 13, null);
        long now = System.currentTimeMillis();
        Order o = new Order();
        o.id = String.valueOf(nextOrderId++);
        o.from = body.has("addressFrom") && body.get("addressFrom").isJsonObject()
                ? gson.fromJson(body.get("addressFrom"), Address.class) : positionAddress(d);
        o.carTypeId = carTypeId;
        o.taximeterId = taximeterId;
        o.status = BOARDED | CREATE_ANDROID;
        o.driverId = d.id;
        o.deviceId = d.deviceId;
        o.offeredTo.add(d.id);
        o.createTime = o.takeTime = o.boardedAt = now;
        o.timeToArrive = 0;
        orders.put(o.id, o);
        pushOrder(o, Set.of(d.id));
        return answer("OrderCreate", 0, obj("orderId", o.id));
    }

    // ---------------------------------------------------------------- codes, coupons, payment codes

    /** GET /api/driver/code/{id}?phone= : finds the client company's worker and texts a code when the company asks for one. */
    public synchronized JsonObject codeSend(Driver d, String deviceId, String id, String phone) {
        int status = check(d, deviceId);
        Order o = orders.get(id);
        if (status == 0 && (o == null || !isActive(o, d))) status = 13;
        Worker w = phone == null ? null : workers.get(phone);
        if (status == 0 && w == null) status = 32;
        if (status == 0 && w.blocked) status = 33;
        if (status != 0) return answer("CodeSend", status, content(orderData(o, d)));
        o.workerPhone = phone;
        o.codeConfirmed = !w.requireConfirm;
        if (w.requireConfirm) {
            o.code = String.format("%04d", random.nextInt(10000));
            o.codeSentAt = System.currentTimeMillis();
            TaxiServer.log("SMS to " + phone + ": ride confirmation code " + o.code + " (order " + o.id + ")");
        }
        return answer("CodeSend", 0, content(merge(orderData(o, d), obj("requireConfirm", w.requireConfirm, "clientCompanyWorker", workerJson(w)))));
    }

    public synchronized JsonObject codeConfirm(Driver d, String deviceId, String id, String code) {
        int status = check(d, deviceId);
        Order o = orders.get(id);
        if (status == 0 && (o == null || !isActive(o, d))) status = 13;
        if (status == 0 && (o.code == null || !o.code.equals(code)
                || System.currentTimeMillis() - o.codeSentAt > configInt("code_expire_delay") * 1000L)) status = 34;
        if (status != 0) return answer("CodeConfirm", status, content(orderData(o, d)));
        o.codeConfirmed = true;
        return answer("CodeConfirm", 0, content(merge(orderData(o, d), obj("requireConfirm", true))));
    }

    public synchronized JsonObject couponConfirm(Driver d, String deviceId, String id, String code) {
        int status = check(d, deviceId);
        Order o = orders.get(id);
        if (status == 0 && (o == null || !isActive(o, d))) status = 13;
        Coupon c = code == null ? null : coupons.get(code.trim().toUpperCase());
        long today = startOfDay(System.currentTimeMillis());
        if (status == 0 && c == null) status = 39;
        if (status == 0 && c.usedPerDay.getOrDefault(today, 0) >= c.dailyLimit) status = 45;
        if (status != 0) return answer("CouponConfirm", status, content(orderData(o, d)));
        c.usedPerDay.merge(today, 1, Integer::sum);
        o.couponCode = c.code.toUpperCase();
        return answer("CouponConfirm", 0, content(orderData(o, d)));
    }

    public synchronized JsonObject paymentCode(Driver d, String deviceId, int amount) {
        int status = check(d, deviceId);
        if (status == 0 && (amount < configInt("driver_payment_amount_min") || amount > configInt("driver_payment_amount_max"))) status = 25;
        if (status != 0) return answer("PaymentCode", status, content(new JsonObject()));
        JsonObject code = obj("code", String.format("%08d", random.nextInt(100_000_000)), "amount", amount, "createdAt", System.currentTimeMillis());
        d.paymentCodes.add(code);
        return answer("PaymentCode", 0, content(code));
    }

    /** GET /get-password?username=&phone= : a new password by SMS, at most once per passwordRetryMinutes. */
    public synchronized JsonObject getPassword(String username, String phone) {
        Driver d = driverNamed(username);
        if (d == null || !d.phone.equals(phone)) return answer("GetPassword", 9, null);
        long now = System.currentTimeMillis(), next = d.passwordSentAt + seed.settings.passwordRetryMinutes * 60_000L;
        if (next > now) return answer("GetPassword", 0, obj("nextAttempt", (int) Math.ceil((next - now) / 60_000.0)));
        d.password = String.format("%06d", random.nextInt(1_000_000));
        d.passwordSentAt = now;
        TaxiServer.log("SMS to " + phone + ": new password " + d.password);
        return answer("GetPassword", 0, obj("nextAttempt", 0));
    }

    private static JsonObject content(JsonElement content) {
        return obj("content", content);
    }

    // ---------------------------------------------------------------- map, history, reports

    /** GET /api/driver/taxi-on-map: the other drivers seen near the point. */
    public synchronized JsonObject taxiOnMap(Driver d, String deviceId, double lat, double lng) {
        int status = check(d, deviceId);
        if (status != 0) return answer("TaxiOnMap", status, null);
        JsonArray list = new JsonArray();
        for (Driver x : drivers.values()) {
            if (x.id == d.id || x.position == null || distance(lat, lng, x.position.lat, x.position.lng) > seed.settings.mapRadiusKm * 1000.0) continue;
            Car car = cars.get(x.selectedCarId);
            list.add(obj("id", x.id, "lat", x.position.lat, "lng", x.position.lng, "bearing", x.position.bearing,
                    "free", activeOrder(x) == null, "break", x.onBreak,
                    "carType", obj("appId", car == null ? 0 : Integer.lowestOneBit(car.mainMask()))));
        }
        return answer("TaxiOnMap", 0, content(list));
    }

    private JsonObject history(Driver d, long from) {
        JsonArray list = new JsonArray();
        orders.values().stream()
                .filter(o -> o.driverId == d.id && (o.status & (RELEASED | CANCELED)) != 0 && o.createTime >= from && o.createTime < from + DAY)
                .sorted(Comparator.comparingLong((Order o) -> o.createTime).reversed())
                .forEach(o -> list.add(historyJson(o, d)));
        return answer("OrdersHistoryGet", 0, obj("ordersHistory", list));
    }

    private JsonObject gpsDataGet(Driver d, String id) {
        Order o = orders.get(id);
        if (o == null || o.driverId != d.id) return answer("OrderGPSDataGet", 13, null);
        JsonArray points = new JsonArray();
        o.track.forEach(p -> points.add(obj("lat", p[0], "lng", p[1])));
        return answer("OrderGPSDataGet", 0, obj("orderGPSData", points));
    }

    /**
     * Money of one released order: orderPrice, cash, company, credits (gift card), coupons,
     * cards, company commission, card terminal commission.
     */
    private double[] income(Order o) {
        double[] r = new double[8];
        r[0] = o.price;
        double paidInApp = o.price - o.priceLeft;
        switch (o.paymentType) {
            case "CLIENT_COMPANY": r[2] = paidInApp; r[1] = o.priceLeft; break;
            case "COUPON": r[4] = paidInApp; r[1] = o.priceLeft; break;
            default:
                if ((o.attributes & 32) != 0) r[5] = o.price;
                else if ((o.attributes & 2) != 0) r[3] = o.price;
                else r[1] = o.price;
        }
        r[6] = o.price * seed.settings.commission;
        r[7] = r[5] * seed.settings.myposCommission;
        return r;
    }

    private JsonObject incomeReport(Driver d, JsonObject filter) {
        long from = num(filter, "timeFrom", 0).longValue(), to = num(filter, "timeTo", System.currentTimeMillis()).longValue();
        double[] sum = new double[8];
        List<Order> released = orders.values().stream()
                .filter(o -> o.driverId == d.id && (o.status & RELEASED) != 0 && o.releasedAt >= from && o.releasedAt <= to)
                .collect(Collectors.toList());
        for (Order o : released) {
            double[] r = income(o);
            for (int i = 0; i < sum.length; i++) sum[i] += r[i];
        }
        JsonArray values = new JsonArray();
        if (!released.isEmpty()) {
            JsonObject v = obj("callSign", d.callSign, "name", d.name);
            String[] keys = {"orderPrice", "incomeCash", "incomeCompany", "incomeCredits", "incomeCoupons", "incomeCards", "companyCommission", "myposCommission"};
            for (int i = 0; i < keys.length; i++) v.addProperty(keys[i], round(sum[i]));
            v.addProperty("total", round(sum[0] - sum[6] - sum[7]));
            values.add(v);
        }
        return answer("DriverIncomeReport", 0, obj("count", values.size(), "filter", filter, "values", values));
    }

    /** GET /api/driver/report/stat: earnings (cents) per hour, day or month of the interval that holds timeTo. */
    public synchronized JsonObject statReport(Driver d, String deviceId, String interval, long timeTo) {
        int status = check(d, deviceId);
        if (status != 0) return answer("StatReport", status, content(new JsonObject()));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(timeTo));
        // Bars of one step each, over span × count from the start.
        int step = Calendar.DAY_OF_MONTH, span = Calendar.DAY_OF_MONTH, count = 1;
        switch (interval) {
            case "WEEK":
                while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DAY_OF_MONTH, -1);
                count = 7;
                break;
            case "MONTH":
            case "MONTHS":
                c.set(Calendar.DAY_OF_MONTH, 1);
                if (interval.equals("MONTHS")) c.add(Calendar.MONTH, -1);
                span = Calendar.MONTH;
                count = interval.equals("MONTHS") ? 2 : 1;
                break;
            case "YEAR":
                c.set(Calendar.DAY_OF_YEAR, 1);
                step = Calendar.MONTH;
                span = Calendar.YEAR;
                break;
            default:
                step = Calendar.HOUR_OF_DAY;
        }
        long start = c.getTimeInMillis();
        Calendar e = (Calendar) c.clone();
        e.add(span, count);
        long end = e.getTimeInMillis();
        JsonArray values = new JsonArray();
        while (c.getTimeInMillis() < end) {
            long a = c.getTimeInMillis();
            c.add(step, 1);
            long b = c.getTimeInMillis();
            double sum = orders.values().stream()
                    .filter(o -> o.driverId == d.id && (o.status & RELEASED) != 0 && o.releasedAt >= a && o.releasedAt < b)
                    .mapToDouble(o -> o.price).sum();
            if (sum > 0) values.add(obj("date", a, "value", Math.round(sum * 100)));
        }
        JsonObject filter = obj("timeFrom", start, "timeTo", timeTo, "interval", interval, "driverStatType", "PRICE");
        return answer("StatReport", 0, content(obj("count", values.size(), "filter", filter, "values", values)));
    }

    /** DashboardsGet payload: news newer than newsDate and the driver's statistics. */
    public synchronized JsonObject dashboards(Driver d, long newsDate) {
        long now = System.currentTimeMillis(), today = startOfDay(now), month = now - 30 * DAY;
        JsonArray news = new JsonArray();
        long latest = Math.max(newsDate, 0);
        for (News n : seed.news) {
            latest = Math.max(latest, n.createdAt);
            if (n.createdAt > newsDate)
                news.add(obj("id", n.id, "textLT", n.textLT, "textRU", n.textRU, "createdAt", n.createdAt, "deleted", n.deleted));
        }
        List<Order> mine = orders.values().stream().filter(o -> o.offeredTo.contains(d.id) || o.driverId == d.id).collect(Collectors.toList());
        long busy = 0;
        for (Order o : mine) {
            if (o.driverId != d.id || o.takeTime <= 0) continue;
            long a = Math.max(o.takeTime, today), b = Math.min(o.endedAt > 0 ? o.endedAt : now, now);
            busy += Math.max(0, b - a);
        }
        List<Order> released = mine.stream().filter(o -> o.driverId == d.id && (o.status & RELEASED) != 0 && o.releasedAt >= month).collect(Collectors.toList());
        JsonObject stats = obj("activity", acceptedShare(mine, d, month), "activityDay", acceptedShare(mine, d, today),
                "durationWithoutOrder", now > today ? round(100.0 * (now - today - busy) / (now - today)) : 100,
                "orderLongDistance", released.isEmpty() ? 0
                        : round(100.0 * released.stream().filter(o -> o.drivingDistance > seed.settings.longDistanceKm * 1000.0).count() / released.size()),
                "peakBonus", d.peakBonus,
                "price", round(released.stream().filter(o -> o.releasedAt >= today).mapToDouble(o -> o.price).sum()),
                "rating", d.rating);
        JsonArray boards = new JsonArray();
        boards.add(obj("type", "NEWS", "title", "", "values", news));
        boards.add(obj("type", "DRIVER_STATS", "title", "", "values", stats));
        return obj("newsDate", latest, "dashboards", boards);
    }

    /** Share (%) of the orders offered to the driver since then that the driver took; an offer still open does not count. */
    private static double acceptedShare(List<Order> mine, Driver d, long since) {
        List<Order> offered = mine.stream().filter(o -> o.createTime >= since && ((o.status & NEW) == 0 || o.hiddenFor.contains(d.id)))
                .collect(Collectors.toList());
        return offered.isEmpty() ? 0 : round(100.0 * offered.stream().filter(o -> o.driverId == d.id).count() / offered.size());
    }

    // ---------------------------------------------------------------- socket-only events

    /**
     * OrdersStatus from the app: the status of each order it holds (0 when it is no longer the
     * driver's to see), then an OrdersList push with the driver's orders it does not hold yet.
     */
    public synchronized JsonObject ordersStatus(Driver d, JsonObject q) {
        Set<String> held = new HashSet<>();
        JsonArray list = new JsonArray();
        if (q.has("orders") && q.get("orders").isJsonArray()) {
            for (JsonElement e : q.getAsJsonArray("orders")) {
                String id = str(e.getAsJsonObject(), "id", "");
                held.add(id);
                Order o = orders.get(id);
                list.add(statusItem(id, o, o != null && visibleTo(o, d) ? o.status : 0));
            }
        }
        List<Order> missing = orders.values().stream()
                .filter(o -> !held.contains(o.id) && visibleTo(o, d) && (o.status & (NEW | IN_PROGRESS | BOARDED)) != 0)
                .collect(Collectors.toList());
        if (!missing.isEmpty()) pushOrders(missing, d);
        return answer("OrdersStatus", 0, obj("orders", list));
    }

    /**
     * GPSData: keeps the fix, places it in the order's track by its createTime (fixes kept offline come late, newest first),
     * takes the order's price, distance and still time from its newest fix, marks arrival near the client; returns the
     * boundaries id of the city the fix is in.
     */
    public synchronized String gps(Driver d, JsonObject q) {
        q.remove("event");
        d.fixes.add(q);
        if (d.fixes.size() > 200) d.fixes.remove(0);
        double lat = num(q, "lat", 0).doubleValue(), lng = num(q, "lng", 0).doubleValue();
        if (!bool(q, "history")) {
            if (d.position == null) d.position = new Model.Position();
            d.position.lat = lat;
            d.position.lng = lng;
            d.position.bearing = num(q, "bearing", 0).intValue();
        }
        Order o = q.has("orderId") ? orders.get(str(q, "orderId", "")) : null;
        if (o != null && o.driverId == d.id) {
            long time = num(q, "createTime", System.currentTimeMillis()).longValue();
            int at = (int) o.track.stream().filter(p -> p[2] < time).count();
            boolean newest = at == o.track.size();
            if (o.track.stream().noneMatch(p -> p[2] == time)) o.track.add(at, new double[]{lat, lng, time});
            if (newest) {
                o.runningPrice = num(q, "orderPrice", o.runningPrice).doubleValue();
                o.drivingDistance = num(q, "distance", o.drivingDistance).doubleValue();
                o.drivingStillTime = num(q, "stillTime", o.drivingStillTime).doubleValue();
            }
        }
        Order active = activeOrder(d);
        if (!bool(q, "history") && active != null && (active.status & IN_PROGRESS) != 0 && (active.status & NEAR_CLIENT) == 0
                && distance(lat, lng, active.from.lat, active.from.lng) <= seed.settings.nearClientMeters) {
            active.status |= NEAR_CLIENT;
            statusChanged(active);
        }
        City city = cities.values().stream().filter(c -> c.contains(lat, lng)).findFirst().orElse(null);
        return city == null ? "" : city.boundariesId;
    }

    public synchronized void updateToken(Driver d, String token) {
        d.fcmToken = token;
    }

    public synchronized Driver driver(int id) {
        return drivers.get(id);
    }

    /** Once a second: a reserved prior order comes to its driver for confirmation order_prior_take_time minutes before the arrival. */
    public synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Order o : orders.values()) {
            if ((o.status & NEW) != 0 && o.arrivalTime > 0 && o.delayed && o.reservedBy != 0
                    && o.arrivalTime - now <= configInt("order_prior_take_time") * 60_000L) {
                o.delayed = false;
                pushOrder(o, Set.of(o.reservedBy));
            }
        }
    }

    // ---------------------------------------------------------------- admin: the dispatcher's part

    /**
     * A new order. spec: from, to (address keys of the seed or address objects), carTypeId,
     * comments, attributes, passengersCount, phone, worker (company worker phone), multiplier,
     * approximatePrice; driverId (offer to that driver, else to every online driver of the type
     * within their search distance); arrivalInMinutes or arrivalTime (a prior order, reserved for
     * driverId when given); assign (the operator gives it straight to driverId).
     */
    public synchronized JsonObject offerOrder(JsonObject spec) {
        long now = System.currentTimeMillis();
        Order o = new Order();
        o.id = String.valueOf(nextOrderId++);
        o.from = address(spec.get("from"));
        o.to = spec.has("to") ? address(spec.get("to")) : null;
        o.carTypeId = num(spec, "carTypeId", 1).intValue();
        o.comments = str(spec, "comments", "");
        o.attributes = num(spec, "attributes", 0).intValue();
        o.passengersCount = num(spec, "passengersCount", 1).intValue();
        o.workerPhone = spec.has("worker") ? str(spec, "worker", null) : null;
        o.phone = str(spec, "phone", o.workerPhone != null ? o.workerPhone : "");
        o.multiplier = num(spec, "multiplier", 1).doubleValue();
        o.createTime = now;
        o.status = NEW;
        o.arrivalTime = spec.has("arrivalTime") ? num(spec, "arrivalTime", 0).longValue()
                : spec.has("arrivalInMinutes") ? now + num(spec, "arrivalInMinutes", 0).longValue() * 60_000L : 0;
        Prices p = orderPrices(o);
        double km = o.to == null ? 0 : distance(o.from.lat, o.from.lng, o.to.lat, o.to.lng) * 1.3 / 1000;
        o.approximatePrice = num(spec, "approximatePrice", o.to == null ? 0 : round(Math.max(p.minTripPrice, p.boardingPrice + km * p.price) * p.multiplier)).doubleValue();
        int driverId = num(spec, "driverId", 0).intValue();
        Driver d = drivers.get(driverId);
        if (driverId != 0 && d == null) throw new IllegalArgumentException("No driver " + driverId);
        orders.put(o.id, o);
        Set<Integer> to = new HashSet<>();
        if (o.arrivalTime > 0) {
            o.delayed = true;
            if (d != null) {
                o.reservedBy = d.id;
                o.deviceId = d.deviceId;
                to.add(d.id);
            } else {
                pusher.online().stream().map(drivers::get).filter(x -> carFits(x, o)).forEach(x -> to.add(x.id));
            }
        } else if (d != null && bool(spec, "assign")) {
            o.status = IN_PROGRESS | OPERATOR_ASSIGNED;
            o.driverId = d.id;
            o.deviceId = d.deviceId;
            o.takeTime = now;
            int[] trip = tripData(o, d);
            o.timeToArrive = trip == null ? 10 : (int) Math.ceil(trip[1] / 60.0);
            o.offeredTo.add(d.id);
            to.add(d.id);
        } else if (d != null) {
            o.offeredTo.add(d.id);
            to.add(d.id);
        } else {
            pusher.online().stream().map(drivers::get)
                    .filter(x -> carFits(x, o) && x.position != null && distance(x.position.lat, x.position.lng, o.from.lat, o.from.lng) <= x.searchDistance * 1000.0)
                    .forEach(x -> to.add(x.id));
            o.offeredTo.addAll(to);
        }
        pushOrder(o, to);
        return adminOrder(o);
    }

    /** The dispatcher brings a reserved prior order to its driver for confirmation now. */
    public synchronized JsonObject confirmPrior(String id) {
        Order o = required(id);
        if (o.reservedBy == 0 || (o.status & NEW) == 0) throw new IllegalStateException("Order " + id + " is not a reserved prior order");
        o.delayed = false;
        pushOrder(o, Set.of(o.reservedBy));
        return adminOrder(o);
    }

    /** The card terminal confirms the payment of a released order paid by card. */
    public synchronized JsonObject confirmPayment(String id) {
        Order o = required(id);
        if ((o.status & RELEASED) == 0 || o.payConfirmed) throw new IllegalStateException("Order " + id + " awaits no payment");
        o.payConfirmed = true;
        statusChanged(o);
        return adminOrder(o);
    }

    /** The client cancels; reasonId defaults to the ClientCanceled reason. */
    public synchronized JsonObject cancelByClient(String id, int reasonId) {
        Order o = required(id);
        if ((o.status & (RELEASED | CANCELED)) != 0) throw new IllegalStateException("Order " + id + " is already finished");
        o.status = (o.status & ~(NEW | IN_PROGRESS | BOARDED)) | CANCELED | BY_CLIENT;
        o.cancelReasonId = reasonId > 0 ? reasonId : seed.cancelReason.stream()
                .filter(r -> str(r, "type", "").equals("ClientCanceled")).map(r -> num(r, "id", 0).intValue()).findFirst().orElse(0);
        o.endedAt = System.currentTimeMillis();
        statusChanged(o);
        return adminOrder(o);
    }

    public synchronized void notifyDriver(int driverId, String sender, String text) {
        requiredDriver(driverId);
        pusher.push(driverId, "Notification", obj("sender", sender, "notification", text));
    }

    /** Adds news and pushes it to the online drivers (DashboardsGet, news newer than the previous newest). */
    public synchronized JsonObject addNews(String textLT, String textRU) {
        return addNews(textLT, textRU, true);
    }

    /** Adds news; without push the socket stays quiet (the news is announced only by an FCM data message). */
    public synchronized JsonObject addNews(String textLT, String textRU, boolean push) {
        long previous = seed.news.stream().mapToLong(n -> n.createdAt).max().orElse(0);
        News n = new News();
        n.id = nextNewsId++;
        n.textLT = textLT;
        n.textRU = textRU;
        n.createdAt = Math.max(System.currentTimeMillis(), previous + 1);
        seed.news.add(n);
        if (push) for (int id : pusher.online()) pusher.push(id, "DashboardsGet", dashboards(drivers.get(id), previous));
        return gson.toJsonTree(n).getAsJsonObject();
    }

    public synchronized void pushCity(int driverId, String boundariesId) {
        requiredDriver(driverId);
        pusher.push(driverId, "GetCity", obj("city", obj("id", boundariesId)));
    }

    public synchronized void setCredits(int driverId, double credits) {
        requiredDriver(driverId).credits = credits;
        pusher.push(driverId, "CreditsChanged", obj("credits", credits));
    }

    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
        if (on) pusher.disconnect(0);
    }

    public synchronized void setMinVersion(int version) {
        minVersion = version;
        pusher.disconnect(0);
    }

    public synchronized void setDriverBlocked(int driverId, boolean blocked) {
        requiredDriver(driverId).blocked = blocked;
        if (blocked) pusher.disconnect(driverId);
    }

    /** An inactive car answers 36 (car blocked). */
    public synchronized void setCarBlocked(int carId, boolean blocked) {
        Car car = cars.get(carId);
        if (car == null) throw new IllegalArgumentException("No car " + carId);
        car.active = !blocked;
        drivers.values().stream().filter(d -> d.selectedCarId == carId).forEach(d -> pusher.disconnect(d.id));
    }

    /** A car taken from the driver answers 37 (car not found). */
    public synchronized void setCarAssigned(int driverId, int carId, boolean assigned) {
        Driver d = requiredDriver(driverId);
        d.carIds.remove(Integer.valueOf(carId));
        if (assigned) d.carIds.add(carId);
        else if (d.selectedCarId == carId) pusher.disconnect(driverId);
    }

    /** An unregistered device answers 30. */
    public synchronized void setDeviceRegistered(String deviceId, boolean registered) {
        if (registered) unregisteredDevices.remove(deviceId);
        else unregisteredDevices.add(deviceId);
        if (!registered) drivers.values().stream().filter(d -> deviceId.equals(d.deviceId)).forEach(d -> pusher.disconnect(d.id));
    }

    /** While delayMs runs, going on a break answers 46 with the time left. */
    public synchronized void setBreakRefusal(int driverId, long delayMs) {
        requiredDriver(driverId).breakRefusedUntil = delayMs > 0 ? System.currentTimeMillis() + delayMs : 0;
    }

    /** A penalty as the cancel of a reserved prior order gives it (0 ends it). */
    public synchronized void setPenalty(int driverId, long durationMs) {
        Driver d = requiredDriver(driverId);
        if (durationMs > 0) givePenalty(d, durationMs);
        else d.penalty = null;
    }

    private void givePenalty(Driver d, long durationMs) {
        Penalty p = penaltyActive(d) ? d.penalty : new Penalty();
        p.count++;
        p.recoveryPrice = seed.settings.penaltyRecoveryPrice;
        p.until = System.currentTimeMillis() + durationMs;
        d.penalty = p;
    }

    /** Lifetime in seconds of the access tokens issued from now on. */
    public synchronized void setTokenLifetime(long seconds) {
        tokenLifetime = seconds;
    }

    /** A config value as the app gets it with the static data, which counts as changed from now. */
    public synchronized void setConfig(String name, String value) {
        config.put(name, value);
        lastChangedDataTime = System.currentTimeMillis();
    }

    private JsonArray configJson() {
        JsonArray list = new JsonArray();
        config.forEach((name, value) -> list.add(obj("name", name, "value", value)));
        return list;
    }

    /** Ends every access token now; refresh tokens stay valid. */
    public synchronized void expireTokens() {
        tokens.values().forEach(t -> t.expiresAt = 0);
    }

    public synchronized JsonObject state() {
        JsonArray ds = new JsonArray();
        drivers.values().forEach(d -> ds.add(adminDriver(d)));
        return obj("maintenance", maintenance, "minVersion", minVersion, "tokenLifetime", tokenLifetime,
                "unregisteredDevices", gson.toJsonTree(unregisteredDevices), "online", gson.toJsonTree(pusher.online()),
                "drivers", ds, "cars", gson.toJsonTree(cars), "orders", orders());
    }

    public synchronized JsonArray orders() {
        JsonArray list = new JsonArray();
        orders.values().forEach(o -> list.add(adminOrder(o)));
        return list;
    }

    public synchronized JsonObject order(String id) {
        return adminOrder(required(id));
    }

    /** A driver as the server holds it: settings, device, credits, penalty, payment codes, GPS fixes received. */
    public synchronized JsonObject adminDriver(int driverId) {
        return adminDriver(requiredDriver(driverId));
    }

    public synchronized JsonArray gpsFixes(int driverId) {
        return gson.toJsonTree(requiredDriver(driverId).fixes).getAsJsonArray();
    }

    private JsonObject adminDriver(Driver d) {
        JsonObject o = gson.toJsonTree(d).getAsJsonObject();
        o.remove("fixes");
        return merge(o, obj("fixCount", d.fixes.size(), "ordersDone", countOrders(d, RELEASED, 0), "ordersCanceled", countOrders(d, CANCELED, BY_CLIENT),
                "tokens", tokens.values().stream().filter(t -> t.driverId == d.id && t.expiresAt > System.currentTimeMillis()).count()));
    }

    private JsonObject adminOrder(Order o) {
        JsonObject j = gson.toJsonTree(o).getAsJsonObject();
        j.remove("track");
        return merge(j, obj("trackPoints", o.track.size()));
    }

    private Order required(String id) {
        Order o = orders.get(id);
        if (o == null) throw new IllegalArgumentException("No order " + id);
        return o;
    }

    private Driver driverNamed(String username) {
        return drivers.values().stream().filter(d -> d.username.equals(username)).findFirst().orElse(null);
    }

    private Driver requiredDriver(int id) {
        Driver d = drivers.get(id);
        if (d == null) throw new IllegalArgumentException("No driver " + id);
        return d;
    }

    private Address address(JsonElement e) {
        if (e == null) throw new IllegalArgumentException("An address is required");
        if (e.isJsonPrimitive()) {
            Address a = seed.addresses.get(e.getAsString());
            if (a == null) throw new IllegalArgumentException("No seed address " + e.getAsString());
            return a;
        }
        return gson.fromJson(e, Address.class);
    }

    // ---------------------------------------------------------------- pushes

    /** After a server-side status change: the driver of the order gets the status, the others who saw it lose it. */
    private void statusChanged(Order o) {
        Set<Integer> others = new HashSet<>(o.sentTo);
        others.addAll(o.offeredTo);
        others.remove(o.driverId);
        if (o.driverId != 0) pushStatus(o.driverId, o, o.status);
        for (int id : others) pushStatus(id, o, 0);
    }

    private void pushStatus(int driverId, Order o, long status) {
        JsonArray list = new JsonArray();
        list.add(statusItem(o.id, o, status));
        pusher.push(driverId, "OrdersStatus", obj("orders", list));
    }

    /** {id, status} (0: gone), with the cancel reason of a canceled order and the payment of a released one. */
    private static JsonObject statusItem(String id, Order o, long status) {
        return obj("id", id, "status", status, "cancelReasonId", (status & CANCELED) != 0 && o.cancelReasonId > 0 ? o.cancelReasonId : null,
                "payConfirmed", (status & RELEASED) != 0 ? o.payConfirmed : null);
    }

    private void pushOrder(Order o, Set<Integer> driverIds) {
        for (int id : driverIds) pushOrders(List.of(o), drivers.get(id));
    }

    private void pushOrders(List<Order> list, Driver d) {
        JsonArray array = new JsonArray();
        for (Order o : list) {
            o.sentTo.add(d.id);
            array.add(orderJson(o, d));
        }
        pusher.push(d.id, "OrdersList", obj("orders", array));
    }

    // ---------------------------------------------------------------- rules

    private Order activeOrder(Driver d) {
        return orders.values().stream().filter(o -> isActive(o, d)).findFirst().orElse(null);
    }

    /** Whether the order is the driver's, taken and not yet finished. */
    private static boolean isActive(Order o, Driver d) {
        return o.driverId == d.id && (o.status & (IN_PROGRESS | BOARDED)) != 0;
    }

    /** Whether the driver may see the order: their own, offered to them, reserved by them, or a prior order for their car. */
    private boolean visibleTo(Order o, Driver d) {
        if (o.driverId == d.id) return true;
        if (o.hiddenFor.contains(d.id) || (o.status & NEW) == 0) return false;
        return o.offeredTo.contains(d.id) || o.reservedBy == d.id || (o.arrivalTime > 0 && carFits(d, o));
    }

    private boolean carFits(Driver d, Order o) {
        Car car = cars.get(d.selectedCarId);
        return car != null && (car.carTypesActiveIds & o.carTypeId) != 0;
    }

    private static boolean penaltyActive(Driver d) {
        return d.penalty != null && d.penalty.until > System.currentTimeMillis();
    }

    /** A prior order this driver holds close to its arrival time: dropping it costs a penalty. */
    private boolean isPenaltyOrder(Order o, Driver d) {
        return o.arrivalTime > 0 && o.reservedBy == d.id
                && o.arrivalTime - System.currentTimeMillis() <= configInt("order_prior_take_time_threshold") * 60_000L;
    }

    private int countOrders(Driver d, long bit, long without) {
        return (int) orders.values().stream().filter(o -> o.driverId == d.id && (o.status & bit) != 0 && (o.status & without) == 0).count();
    }

    /** Prices of the order: the driver's own taximeter, else its car type's, with the order's multiplier. */
    private Prices orderPrices(Order o) {
        Taximeter t = o.taximeterId > 0 && drivers.containsKey(o.driverId) ? taximeter(drivers.get(o.driverId), o.taximeterId) : null;
        CarType type = carTypes.get(o.carTypeId);
        Prices p = (t != null ? t.prices : type != null ? type.prices : new Prices()).copy();
        p.multiplier = Math.max(1, o.multiplier);
        return p;
    }

    private static Taximeter taximeter(Driver d, int id) {
        return d.taximeters.stream().filter(t -> t.id == id).findFirst().orElse(null);
    }

    /** Road distance (m) and time (s) from the driver's last position to the pickup, or null without a position. */
    private int[] tripData(Order o, Driver d) {
        if (d == null || d.position == null) return null;
        double m = distance(d.position.lat, d.position.lng, o.from.lat, o.from.lng) * 1.3;
        return new int[]{(int) m, (int) (m / (30 / 3.6))};
    }

    private Address positionAddress(Driver d) {
        Address a = new Address();
        if (d.position != null) {
            a.lat = d.position.lat;
            a.lng = d.position.lng;
        }
        a.cityId = d.cityId;
        return a;
    }

    private int configInt(String name) {
        return Integer.parseInt(config.getOrDefault(name, "0"));
    }

    // ---------------------------------------------------------------- JSON forms the app reads

    private JsonObject driverInfo(Driver d) {
        Car car = selectedCar(d);
        return obj("id", d.id, "name", d.name, "phone", d.phone, "attributes", d.attributes, "callSign", d.callSign,
                "carNumber", car == null ? "" : car.carNumber, "carModel", car == null ? "" : car.carModel,
                "carColor", car == null ? "" : car.carColor, "passengersCount", car == null ? "" : String.valueOf(car.passengersCount),
                "language", d.language, "searchDistance", d.searchDistance,
                "ordersDone", countOrders(d, RELEASED, 0), "ordersCanceled", countOrders(d, CANCELED, BY_CLIENT),
                "credits", d.credits, "creditsThreshold", d.creditsThreshold,
                "city", cityJson(cities.get(d.cityId)), "car", car == null ? null : carJson(car));
    }

    private Car selectedCar(Driver d) {
        if (d.carIds.contains(d.selectedCarId) && cars.containsKey(d.selectedCarId)) return cars.get(d.selectedCarId);
        return d.carIds.stream().map(cars::get).filter(c -> c != null && c.active).findFirst().orElse(null);
    }

    private JsonArray carsJson(Driver d) {
        JsonArray list = new JsonArray();
        d.carIds.stream().map(cars::get).filter(c -> c != null).forEach(c -> list.add(carJson(c)));
        return list;
    }

    private JsonObject carJson(Car c) {
        JsonArray main = new JsonArray(), other = new JsonArray();
        c.carTypesMain.forEach(t -> main.add(carTypeJson(carTypes.get(t))));
        c.carTypes.forEach(t -> other.add(carTypeJson(carTypes.get(t))));
        return obj("id", c.id, "carNumber", c.carNumber, "carModel", c.carModel, "carColor", c.carColor, "carColorId", c.carColorId,
                "passengersCount", c.passengersCount, "active", c.active, "carTypesMain", main, "carTypes", other,
                "carTypesActiveIds", c.carTypesActiveIds);
    }

    private JsonObject carTypeJson(CarType t) {
        return obj("id", t.id, "title", t.title, "nonTaxi", t.nonTaxi, "prices", gson.toJsonTree(t.prices));
    }

    private JsonArray taximetersJson(Driver d) {
        JsonArray list = new JsonArray();
        d.taximeters.forEach(t -> list.add(obj("id", t.id, "prices", gson.toJsonTree(t.prices))));
        return list;
    }

    private static JsonObject penaltyJson(Driver d) {
        return obj("recoveryPrice", d.penalty.recoveryPrice, "time", Math.max(0, d.penalty.until - System.currentTimeMillis()), "count", d.penalty.count);
    }

    private static JsonObject cityJson(City c) {
        return c == null ? new JsonObject() : obj("id", c.id, "title", c.title, "phone", c.phone, "lat", c.lat, "lng", c.lng,
                "boundariesId", c.boundariesId, "active", true);
    }

    /** An address in both forms the app reads (by hand and by Gson); an unknown one has empty text and 999 coordinates. */
    private JsonObject addressJson(Address a) {
        if (a == null) a = new Address();
        return obj("city", cities.containsKey(a.cityId) ? cityJson(cities.get(a.cityId)) : null, "province", a.province,
                "street", a.street, "house", a.house, "apartment", a.apartment, "lat", a.lat, "lng", a.lng);
    }

    private static JsonObject workerJson(Worker w) {
        return w == null ? null : obj("phone", w.phone, "name", w.name, "title", w.title, "requireConfirm", w.requireConfirm,
                "tripPriceLimit", w.tripPriceLimit);
    }

    /** An order as the OrdersList push carries it, seen by driver d. */
    private JsonObject orderJson(Order o, Driver d) {
        JsonElement prices = gson.toJsonTree(orderPrices(o));
        JsonObject worker = workerJson(workers.get(o.workerPhone));
        if (worker != null) worker.add("prices", prices);
        int[] trip = (o.status & BOARDED) == 0 ? tripData(o, d) : null;
        return obj("id", o.id, "addressFrom", addressJson(o.from), "addressTo", addressJson(o.to), "comments", o.comments,
                "attributesIds", o.attributes, "passengersCount", o.passengersCount, "arrivalTime", o.arrivalTime,
                "delayed", o.delayed, "status", o.status,
                "distance", o.to == null ? 0 : (int) (distance(o.from.lat, o.from.lng, o.to.lat, o.to.lng) * 1.3),
                "timeToArrive", o.timeToArrive, "createTime", o.createTime,
                "carType", carTypeJson(carTypes.getOrDefault(o.carTypeId, carTypes.values().iterator().next())),
                "deviceId", o.deviceId, "penalty", isPenaltyOrder(o, d), "offering", (o.status & NEW) != 0 && o.offeredTo.contains(d.id),
                "clientCompanyWorker", worker, "price", o.runningPrice > 0 ? o.runningPrice : o.price,
                "approximatePrice", o.approximatePrice, "prices", prices,
                "tripData", trip == null ? null : obj("distance", trip[0], "duration", trip[1]),
                "params", obj("alternativePhone", o.phone, "distance", o.drivingDistance, "stillTime", o.drivingStillTime,
                        "taximeter", o.taximeterId > 0 ? obj("id", o.taximeterId, "prices", prices) : null));
    }

    /** A finished order as OrdersHistoryGet carries it (the app reads it with Gson: scalar carType and status). */
    private JsonObject historyJson(Order o, Driver d) {
        JsonObject prices = gson.toJsonTree(orderPrices(o)).getAsJsonObject();
        prices.addProperty("nonTaxi", carTypes.containsKey(o.carTypeId) && carTypes.get(o.carTypeId).nonTaxi);
        JsonObject reason = reason(seed.cancelReason, o.cancelReasonId);
        String title = d.language.equals("lt") ? "titleLT" : d.language.equals("ru") ? "titleRU" : "titleEN";
        return obj("id", o.id, "addressFrom", addressJson(o.from), "addressTo", addressJson(o.to), "comments", o.comments,
                "phone", o.phone, "attributes", o.attributes, "passengersCount", o.passengersCount, "carType", o.carTypeId,
                "deviceId", o.deviceId, "arrivalTime", o.arrivalTime, "prices", prices, "status", o.status,
                "distance", o.drivingDistance, "stillTime", o.drivingStillTime, "price", o.price, "priceLeft", o.priceLeft,
                "approximatePrice", o.approximatePrice, "timeToArrive", o.timeToArrive, "createTime", o.createTime,
                "boardedAt", o.boardedAt, "releasedAt", o.releasedAt, "penalty", false, "offering", false,
                "delayed", o.delayed, "payConfirmed", o.payConfirmed, "worker", workerJson(workers.get(o.workerPhone)),
                "cancelReason", reason == null ? null : obj("id", o.cancelReasonId, "type", str(reason, "type", ""), "title", str(reason, title, "")));
    }

    private static JsonObject reason(List<JsonObject> reasons, int id) {
        return reasons.stream().filter(r -> num(r, "id", 0).intValue() == id).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- small helpers

    /** The first object with the members of the others added (the first is changed). */
    static JsonObject merge(JsonObject into, JsonObject... others) {
        for (JsonObject o : others) o.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    /** A JSON object from key, value pairs; a null value leaves its key out. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else if (v != null) o.addProperty(key, v.toString());
        }
        return o;
    }

    static String str(JsonObject o, String key, String def) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : def;
    }

    static Number num(JsonObject o, String key, Number def) {
        try {
            return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsNumber() : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    private static double trackLength(Order o) {
        double m = 0;
        for (int i = 1; i < o.track.size(); i++)
            m += distance(o.track.get(i - 1)[0], o.track.get(i - 1)[1], o.track.get(i)[0], o.track.get(i)[1]);
        return Math.round(m);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }
}
