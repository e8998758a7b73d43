package org.zennodor.android.controller;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.PricesHolder;
import org.zennodor.android.holder.order.OrderHolder;

/**
 * The taximeter of the boarded order. Each location adds the way from the previous one: driving
 * adds distance (in meters, at the external price when outside the current city, at the group
 * price for a group), standing still adds still time (in seconds). Non-taxi car types are charged
 * for all their time. The totals are kept on the order as its driving distance and still time, so
 * a restarted meter goes on from them.
 */
public class PriceCalculatorController {

    /**
     * Below this speed, in meters per second, the car counts as standing still.
     */
    private static final float STILL_SPEED = 1.0f;

    private static PriceCalculatorController instance;

    public static PriceCalculatorController getInstance() {
        return instance;
    }

    public static void setInstance(PriceCalculatorController instance) {
        PriceCalculatorController.instance = instance;
    }

    private OrderHolder order;
    private boolean isRunning = false;
    private boolean isPaused = false;
    private double distance = 0;
    private double externalDistance = 0;
    private double stillTime = 0;
    private Location lastLocation;
    /**
     * Uptime of the last sum, or of the start or resume.
     */
    private long lastTime = 0;
    private long pausedAt = 0;
    private OnChanged onChanged;
    private OnStartStopListener onStartStop;

    /**
     * The meter keeps no reference to the context.
     */
    public PriceCalculatorController(Context context) {
    }

    public synchronized OrderHolder getOrder() {
        return order;
    }

    public synchronized boolean isRunning() {
        return isRunning;
    }

    public synchronized boolean isPaused() {
        return isPaused;
    }

    /**
     * Moves the meter to the order and goes on from the order's driving distance and still time.
     * The running state is not changed.
     */
    public synchronized void reset(OrderHolder order, LocationHolder location) {
        this.order = order;
        // Values the server never sent read as -1.
        distance = Math.max(order.getDrivingDistance(), 0);
        externalDistance = 0;
        stillTime = Math.max(order.getDrivingStillTime(), 0);
        lastLocation = location != null ? location.getLocation() : null;
        lastTime = SystemClock.elapsedRealtime();
        isPaused = false;
        notifyOnChanged();
    }

    public synchronized void start() {
        isRunning = true;
        isPaused = false;
        lastTime = SystemClock.elapsedRealtime();
        if (onStartStop != null) {
            onStartStop.onStart(this);
        }
        notifyOnChanged();
    }

    /**
     * The clock stops: sums made while paused still add the way driven, but no time after the
     * pause.
     */
    public synchronized void pause() {
        if (isRunning && !isPaused) {
            isPaused = true;
            pausedAt = SystemClock.elapsedRealtime();
            if (onStartStop != null) {
                onStartStop.onPause(this);
            }
        }
    }

    public synchronized void resume() {
        if (isRunning && isPaused) {
            isPaused = false;
            lastTime = SystemClock.elapsedRealtime();
            if (onStartStop != null) {
                onStartStop.onResume(this);
            }
        }
    }

    /**
     * Stops the meter and drops the price listener. With clear, the order has ended and the meter
     * forgets it; without, a later start on the same order goes on from the current totals.
     */
    public synchronized void stop(boolean clear) {
        isRunning = false;
        isPaused = false;
        onChanged = null;
        if (onStartStop != null) {
            onStartStop.onStop(this);
        }
        if (clear) {
            order = null;
            lastLocation = null;
        }
    }

    public synchronized void sum(LocationHolder location) {
        if (!isRunning || location == null) {
            return;
        }
        long time = isPaused ? pausedAt : SystemClock.elapsedRealtime();
        double seconds = Math.max(time - lastTime, 0) / 1000d;
        lastTime = time;

        boolean isStill = location.getSpeed() < STILL_SPEED;
        if (!isStill && lastLocation != null) {
            double meters = location.getDistanceTo(lastLocation);
            if (location.isCurrentCity()) {
                distance += meters;
            } else {
                externalDistance += meters;
            }
        }
        if (isStill || isNonTaxi()) {
            stillTime += seconds;
        }
        lastLocation = location.getLocation();

        order.setDrivingDistance(getDrivingDistance());
        order.setDrivingStillTime(stillTime);
        notifyOnChanged();
    }

    /**
     * Meters driven, inside and outside the current city.
     */
    public synchronized double getDrivingDistance() {
        return distance + externalDistance;
    }

    /**
     * Seconds charged by time.
     */
    public synchronized double getDrivingStillTime() {
        return stillTime;
    }

    /**
     * Boarding plus the distance and time costs, times the multiplier, and at least the minimum
     * trip price. 0 when the meter has no order.
     */
    public synchronized double getTotalPrice() {
        if (order == null) {
            return 0;
        }
        PricesHolder prices = order.getPrices();
        double total = prices.getBoardingPrice() * prices.getMultiplier() + getCostDistance() + getCostDuration();
        return Math.max(total, prices.getMinTripPrice());
    }

    private double getCostDistance() {
        PricesHolder prices = order.getPrices();
        // Prices are per kilometer. A group in the city rides at the group price where the prices
        // have one.
        double price = order.isGroup() && prices.getGroupPrice() > 0 ? prices.getGroupPrice() : prices.getPrice();
        return (distance / 1000d * price + externalDistance / 1000d * prices.getExternalPrice()) * prices.getMultiplier();
    }

    private double getCostDuration() {
        PricesHolder prices = order.getPrices();
        // The still price is per minute.
        return stillTime / 60d * prices.getStillPrice() * prices.getMultiplier();
    }

    private boolean isNonTaxi() {
        return order.getCarType() != null && order.getCarType().isNonTaxi();
    }

    public synchronized OnChanged getOnChanged() {
        return onChanged;
    }

    public synchronized void setOnChanged(OnChanged onChanged) {
        this.onChanged = onChanged;
    }

    public synchronized void setOnStartStop(OnStartStopListener onStartStop) {
        this.onStartStop = onStartStop;
    }

    public synchronized void notifyOnChanged() {
        if (onChanged != null && order != null) {
            onChanged.onChanged(order.getId(), getTotalPrice(), getCostDistance(), getCostDuration(), getDrivingDistance(), (long) stillTime);
        }
    }

    /**
     * Costs in money, distance in meters, duration (the time charged) in seconds.
     */
    public interface OnChanged {
        void onChanged(String orderId, double totalCost, double totalCostDistance, double totalCostDuration, double distance, long duration);
    }

    public interface OnStartStopListener {
        void onStart(PriceCalculatorController controller);

        void onPause(PriceCalculatorController controller);

        void onResume(PriceCalculatorController controller);

        void onStop(PriceCalculatorController controller);
    }
}
