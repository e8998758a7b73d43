/*
 * Mutable container for seven numeric statistics, filled through setters and read through getters
 * with no validation or derived values.
 */
package org.zennodor.android.holder;

public class StatsHolder {

    /**
     * Every value is 0.0 until its setter is called, so a getter cannot tell an unset statistic
     * from a real zero.
     */
    private double activity, activityDay, durationWithoutOrder, orderLongDistance, peakBonus, price, rating;

    public void setActivity(double v) {
        activity = v;
    }

    public void setActivityDay(double v) {
        activityDay = v;
    }

    public void setDurationWithoutOrder(double v) {
        durationWithoutOrder = v;
    }

    public void setOrderLongDistance(double v) {
        orderLongDistance = v;
    }

    public void setPeakBonus(double v) {
        peakBonus = v;
    }

    public void setPrice(double v) {
        price = v;
    }

    public void setRating(double v) {
        rating = v;
    }

    public double getPrice() {
        return price;
    }

    public double getRating() {
        return rating;
    }

    public double getActivity() {
        return activity;
    }

    public double getActivityDay() {
        return activityDay;
    }

    public double getDurationWithoutOrder() {
        return durationWithoutOrder;
    }

    public double getOrderLongDistance() {
        return orderLongDistance;
    }

    public double getPeakBonus() {
        return peakBonus;
    }

}
