/*
 * Holds the driver's session state: profile, orders, stats, chosen car, taximeters and break
 * status. Setting a car also stores its id in the loginPrefs shared preferences. Login state is
 * read from the saved OAuth token on each call.
 */
package org.zennodor.android.holder;

import android.content.Context;
import android.os.SystemClock;

import com.prilevel.androidtools.controller.PreferencesController;

import java.util.ArrayList;
import java.util.List;

import org.zennodor.android.holder.order.OrdersHolder;

public class DriverHolder {

  private String deviceId = null;
  private String language = "en";
  private DriverInfoHolder driverInfo;
  private OrdersHolder orders = new OrdersHolder();
  private String blockedReason = "";
  private PenaltyHolder penalty;
  private Object tag;
  private StatsHolder stats = new StatsHolder();
  private CarHolder car;
  private List<TaximeterHolder> taximeters = new ArrayList<>();
  private boolean isBreak = false;
  /**
   * Holds -1 while not on a break; otherwise it holds the elapsedRealtime value taken when
   * setBreak(true) ran.
   */
  private long breakStartedAt = -1;

  public DriverHolder(Context context) {
    driverInfo = new DriverInfoHolder(context);
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public DriverInfoHolder getDriverInfo() {
    return driverInfo;
  }

  public OrdersHolder getOrders() {
    return orders;
  }

  public String getBlockedReason() {
    return blockedReason;
  }

  public void setBlockedReason(String value) {
    blockedReason = value;
  }

  public PenaltyHolder getPenalty() {
    return penalty;
  }

  public void setPenalty(PenaltyHolder value) {
    penalty = value;
  }

  public Object getTag() {
    return tag;
  }

  public void setTag(Object value) {
    tag = value;
  }

  public StatsHolder getStats() {
    return stats;
  }

  public void setStats(StatsHolder value) {
    stats = value;
  }

  public CarHolder getCar() {
    return car;
  }

  public List<TaximeterHolder> getTaximeters() {
    return taximeters;
  }

  public void setTaximeters(List<TaximeterHolder> value) {
    taximeters = value;
  }

  public boolean isBreak() {
    return isBreak;
  }

  public long getBreakStartedAt() {
    return breakStartedAt;
  }

  /**
   * Saves the car id under car_id, or removes that key when value is null. The write uses apply,
   * so it runs in the background. The field is set afterwards in both cases.
   */
  public void setCar(Context context, CarHolder value) {
    if (value != null) {
      context
          .getSharedPreferences("loginPrefs", Context.MODE_PRIVATE)
          .edit()
          .putInt("car_id", value.getId())
          .apply();
    } else {
      context
          .getSharedPreferences("loginPrefs", Context.MODE_PRIVATE)
          .edit()
          .remove("car_id")
          .apply();
    }
    car = value;
  }

  public void setCar(Context context, int id) {
    // Takes the first car in driverInfo's list with the given id. If none matches it passes null,
    // which clears car_id. The list must already be set, or stream() throws NullPointerException.
    setCar(context,
        driverInfo.getCars().stream().filter(car -> car.getId() == id).findFirst().orElse(null)
    );
  }

  public void setBreak(boolean value) {
    this.isBreak = value;
    // elapsedRealtime counts from boot and keeps counting during sleep, so the break length is
    // unaffected by wall-clock changes.
    breakStartedAt = value ? SystemClock.elapsedRealtime() : -1;
  }

  public CityHolder getDriverCity() {
    // Profile ids start at -1, so until a positive id is set each call returns a new untitled
    // CityHolder with id -1.
    if (driverInfo.getId() > 0) {
      return driverInfo.getCity();
    }
    return new CityHolder("");
  }

  public boolean isLoggedIn(Context context) {
    return new PreferencesController(context).getOAuthToken() != null;
  }
}
