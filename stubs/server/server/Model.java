package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The replacement backend's data: the shape of seed.json (read with Gson) plus the live state the
 * server adds while it runs. Plain fields; Store holds the one lock over all of them.
 */
public class Model {

    public static class Seed {
        public OAuth oauth;
        public int minVersion;
        public Settings settings;
        public List<JsonObject> config = new ArrayList<>();
        public List<City> cities = new ArrayList<>();
        public List<CarType> carTypes = new ArrayList<>();
        public List<Car> cars = new ArrayList<>();
        public List<Driver> drivers = new ArrayList<>();
        public List<JsonObject> cancelReason = new ArrayList<>();
        public List<JsonObject> encourageReason = new ArrayList<>();
        public List<JsonObject> codeFailureReason = new ArrayList<>();
        public List<JsonObject> attributes = new ArrayList<>();
        public List<News> news = new ArrayList<>();
        public List<Worker> workers = new ArrayList<>();
        public List<Coupon> coupons = new ArrayList<>();
        public Map<String, Address> addresses = new HashMap<>();
        public List<SeedOrder> orders = new ArrayList<>();
    }

    public static class OAuth {
        public String clientId, clientSecret, apiKey;
        public long tokenLifetime;
    }

    public static class Settings {
        public double commission, myposCommission, penaltyRecoveryPrice;
        public long penaltyTime;
        public int passwordRetryMinutes, nearClientMeters, mapRadiusKm, longDistanceKm;
    }

    public static class Prices {
        public double boardingPrice, price, externalPrice, groupPrice, stillPrice, minTripPrice, multiplier = 1;

        Prices copy() {
            Prices p = new Prices();
            p.boardingPrice = boardingPrice; p.price = price; p.externalPrice = externalPrice; p.groupPrice = groupPrice;
            p.stillPrice = stillPrice; p.minTripPrice = minTripPrice; p.multiplier = multiplier;
            return p;
        }
    }

    public static class City {
        public int id;
        public String title, phone, boundariesId;
        public double lat, lng;
        /** minLat, minLng, maxLat, maxLng */
        public double[] bounds;

        boolean contains(double la, double ln) {
            return la >= bounds[0] && ln >= bounds[1] && la <= bounds[2] && ln <= bounds[3];
        }
    }

    public static class CarType {
        public int id;
        public String title;
        public boolean nonTaxi;
        public Prices prices;
    }

    public static class Car {
        public int id, carColorId, passengersCount, carTypesActiveIds;
        public String carNumber, carModel, carColor;
        public boolean active;
        public List<Integer> carTypesMain = new ArrayList<>(), carTypes = new ArrayList<>();

        int mainMask() {
            return carTypesMain.stream().reduce(0, (a, b) -> a | b);
        }

        int allMask() {
            return mainMask() | carTypes.stream().reduce(0, (a, b) -> a | b);
        }
    }

    public static class Taximeter {
        public int id;
        public Prices prices;
    }

    public static class Position {
        public double lat, lng;
        public int bearing;
    }

    public static class Penalty {
        public double recoveryPrice;
        public long until;
        public int count;
    }

    public static class Driver {
        public int id, searchDistance, attributes, cityId, selectedCarId;
        public String username, password, name, phone, callSign, language;
        public double credits, creditsThreshold, rating, peakBonus;
        public boolean onBreak, blocked;
        public List<Integer> carIds = new ArrayList<>();
        public List<Taximeter> taximeters = new ArrayList<>();
        public Position position;
        // live state
        public String deviceId = "", fcmToken = "";
        public JsonObject device;
        public Penalty penalty;
        public long breakRefusedUntil;
        public long passwordSentAt;
        public List<JsonObject> fixes = new ArrayList<>();
        public List<JsonObject> paymentCodes = new ArrayList<>();
    }

    public static class News {
        public int id;
        public String textLT, textRU;
        public long minutesAgo, createdAt;
        public boolean deleted;
    }

    public static class Worker {
        public String phone, name, title;
        public boolean requireConfirm, blocked;
        public double tripPriceLimit;
    }

    public static class Coupon {
        public String code;
        public double amount;
        public int dailyLimit;
        public Map<Long, Integer> usedPerDay = new HashMap<>();
    }

    public static class Address {
        public int cityId;
        public String province = "", street = "", house = "", apartment = "";
        public double lat = 999, lng = 999;
    }

    public static class SeedOrder {
        public String id, from, to, result, paymentType, worker, coupon, time;
        public int driverId, day, carTypeId, attributes, cancelReasonId, pickupMinutes, tripMinutes;
        public long minutesAgo;
        public double price;
    }

    public static class Order {
        public String id;
        public int driverId, carTypeId, attributes, passengersCount = 1, timeToArrive, taximeterId = -1;
        public Address from, to;
        public String comments = "", phone = "", deviceId = "", paymentType = "", code, couponCode, workerPhone;
        public long status, arrivalTime, createTime, takeTime, boardedAt = -1, releasedAt = -1, endedAt = -1, codeSentAt;
        public boolean delayed, payConfirmed, codeConfirmed;
        public int reservedBy, cancelReasonId, encourageReasonId, codeFailureReasonId;
        public double price, priceLeft, approximatePrice, multiplier = 1, drivingDistance, drivingStillTime, runningPrice;
        public Set<Integer> offeredTo = new HashSet<>(), hiddenFor = new HashSet<>(), sentTo = new HashSet<>();
        /** Fixes of the trip: lat, lng, createTime. */
        public List<double[]> track = new ArrayList<>();
    }
}
