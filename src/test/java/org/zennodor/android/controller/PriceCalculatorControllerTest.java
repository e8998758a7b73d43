/*
 * Feeds a PriceCalculatorController made-up GPS fixes and checks the five values its change
 * listener reports against fares worked out by hand. start builds an order with fixed prices,
 * points the listener at shown, then resets and starts the meter at last. fix moves Robolectric's
 * clock on, steps the position north, passes the fix to sum and makes it the new last one, so
 * fixes must follow start in time order. The tests cover the minimum fare, the group and
 * out-of-city per-km prices, time charged on non-taxi cars, and pause, resume and a restart from
 * the order.
 */
package org.zennodor.android.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.zennodor.DeviceTest;
import org.zennodor.android.holder.CarTypeHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.PricesHolder;
import org.zennodor.android.holder.order.OrderHolder;

/** The taximeter's fare rules, checked by hand against the order's prices. */
public class PriceCalculatorControllerTest extends DeviceTest {
    /**
     * JUnit makes a new test object per test, so each test gets its own meter, shown array and
     * start point.
     */
    private final PriceCalculatorController meter = new PriceCalculatorController(null);
    /** What the fare views get: total, distance fare, time fare, meters, seconds. */
    private final double[] shown = new double[5];
    private Location last = location(54.687);

    private static Location location(double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(25.279);
        return location;
    }

    /** Boarding 2, 1 per km (group 1.5, outside the city 2), 0.5 per still minute, at least 5, times 1.5. */
    private OrderHolder start(int passengers, boolean nonTaxi) {
        OrderHolder order = new OrderHolder();
        order.setId("7");
        order.setPassengersCount(passengers);
        CarTypeHolder carType = new CarTypeHolder();
        carType.setNonTaxi(nonTaxi);
        order.setCarType(carType);
        PricesHolder prices = new PricesHolder();
        prices.setBoardingPrice(2);
        prices.setPrice(1);
        prices.setGroupPrice(1.5);
        prices.setExternalPrice(2);
        prices.setStillPrice(0.5);
        prices.setMinTripPrice(5);
        prices.setMultiplier(1.5);
        order.setPrices(prices);
        meter.setOnChanged((orderId, total, byDistance, byTime, meters, seconds) ->
                System.arraycopy(new double[]{total, byDistance, byTime, meters, seconds}, 0, shown, 0, 5));
        meter.reset(order, new LocationHolder(last, null, true, true, 8));
        meter.start();
        return order;
    }

    /** A fix this many seconds after the last one and this many meters north: driving, or standing when 0. */
    private void fix(long seconds, double meters, boolean inCity) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        // Dividing by about 111.2 km per degree of latitude turns meters into degrees, so 1000 m
        // is about 0.00899° north.
        Location location = location(last.getLatitude() + meters / 111194.93);
        // A speed of 12 m/s marks a driving fix and 0 a standing one.
        location.setSpeed(meters > 0 ? 12 : 0);
        meter.sum(new LocationHolder(location, last, inCity, true, 8));
        last = location;
    }

    private void assertShown(double... expected) {
        // Each shown value may differ from the hand-worked one by at most 0.005.
        assertArrayEquals(expected, shown, 0.005);
    }

    @Test
    public void fareIsBoardingDistanceAndStillTimeTimesTheMultiplierAndAtLeastTheMinimum() {
        start(1, false);
        assertShown(5, 0, 0, 0, 0); // (2 x 1.5 = 3) < 5
        fix(60, 1000, true);
        assertShown(5, 1.5, 0, 1000, 0); // driving time is free: (2 + 1) x 1.5 = 4.5 < 5
        fix(120, 0, true);
        assertShown(6, 1.5, 1.5, 1000, 120); // 2 still minutes: (2 + 1 + 1) x 1.5
    }

    @Test
    public void groupRidesAtTheGroupPriceAndOutsideTheCityAtTheExternalPrice() {
        start(5, false);
        fix(60, 1000, true);
        // The second kilometer, outside the city, costs 2 rather than the group 1.5: distance fare
        // (1.5 + 2) x 1.5 = 5.25.
        fix(60, 1000, false);
        assertShown(8.25, 5.25, 0, 2000, 0); // (2 + 1.5 + 2) x 1.5
    }

    @Test
    public void nonTaxiIsChargedForAllItsTime() {
        start(1, true);
        // For a non-taxi car the driving minute counts too: 0.5 x 1.5 = 0.75 time fare.
        fix(60, 1000, true);
        assertShown(5.25, 1.5, 0.75, 1000, 60); // (2 + 1 + 0.5) x 1.5
    }

    @Test
    public void pausedMeterCountsNoTimeAndARestartedOneGoesOnFromTheOrder() {
        OrderHolder order = start(1, false);
        fix(60, 0, true);
        meter.pause();
        fix(60, 0, true);
        // The paused minute is not counted: 60 s, time fare 0.5 x 1.5 = 0.75, total (2 + 0.5) x
        // 1.5 = 3.75, raised to the minimum 5.
        assertShown(5, 0, 0.75, 0, 60);
        meter.resume();
        fix(60, 0, true);
        // Two counted minutes: time fare 1 x 1.5 = 1.5, total (2 + 1) x 1.5 = 4.5, still raised to
        // 5.
        assertShown(5, 0, 1.5, 0, 120);

        meter.stop(true);
        // After stop(true) the meter's total reads 0.
        assertEquals(0, meter.getTotalPrice(), 0);
        meter.reset(order, null);
        // The meter was cleared, yet reset with no location gives 120 s again, so that value comes
        // back from the order.
        assertEquals(120, meter.getDrivingStillTime(), 0);
    }
}
