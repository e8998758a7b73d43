/*
 * Mutable driver profile made of defaulted fields with getters and setters. The constructor takes
 * the language from the default_language string resource and builds a city that holds the country
 * coordinates. setSearchDistance is the only setter with logic: it keeps the distance within the
 * limits from Configs.
 */
package org.zennodor.android.holder;

import android.content.Context;

import java.util.List;

import org.zennodor.Configs;
import org.zennodor.R;

public class DriverInfoHolder {

  private int id = -1;
  private String name = "";
  private String phone = "";
  private int attributes = 0;
  private String callSign = "";
  private String carNumber = "";
  private String carModel = "";
  private String carColor = "";
  private String passengersCount = "";
  /**
   * Starts at 2 without passing through the clamp in setSearchDistance.
   */
  private int searchDistance = 2;
  private int ordersDone = 0;
  private int ordersCanceled = 0;
  private double credits = 0.0;
  private double creditsThreshold = -999;
  private CityHolder city;
  private String language;
  /**
   * cars and car are separate from DriverHolder's chosen car. DriverHolder.setCar(Context, int)
   * searches cars, so this list must be set before that call.
   */
  private List<CarHolder> cars;
  private CarHolder car;

  public DriverInfoHolder(Context context) {
    // DriverHolder.getDriverCity only uses this city once id is above 0; the default of -1 makes
    // it return an empty city instead.
    language = context.getString(R.string.default_language);
    city = new CityHolder(context);
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getPhone() {
    return phone;
  }

  public int getAttributes() {
    return attributes;
  }

  public String getCallSign() {
    return callSign;
  }

  public String getCarNumber() {
    return carNumber;
  }

  public String getCarModel() {
    return carModel;
  }

  public String getCarColor() {
    return carColor;
  }

  public String getPassengersCount() {
    return passengersCount;
  }

  public CityHolder getCity() {
    return city;
  }

  public String getLanguage() {
    return language;
  }

  public int getSearchDistance() {
    return searchDistance;
  }

  public int getOrdersDone() {
    return ordersDone;
  }

  public int getOrdersCanceled() {
    return ordersCanceled;
  }

  public double getCredits() {
    return credits;
  }

  public double getCreditsThreshold() {
    return creditsThreshold;
  }

  public CarHolder getCar() {
    return car;
  }

  public List<CarHolder> getCars() {
    return cars;
  }

  public void setAttributes(int value) {
    attributes = value;
  }

  public void setCallSign(String value) {
    callSign = value;
  }

  public void setCar(CarHolder value) {
    car = value;
  }

  public void setCarColor(String value) {
    carColor = value;
  }

  public void setCarModel(String value) {
    carModel = value;
  }

  public void setCarNumber(String value) {
    carNumber = value;
  }

  public void setCars(List<CarHolder> value) {
    cars = value;
  }

  public void setCity(CityHolder value) {
    city = value;
  }

  public void setCredits(double value) {
    credits = value;
  }

  public void setCreditsThreshold(double value) {
    creditsThreshold = value;
  }

  public void setId(int value) {
    id = value;
  }

  public void setLanguage(String value) {
    language = value;
  }

  public void setName(String value) {
    name = value;
  }

  public void setOrdersCanceled(int value) {
    ordersCanceled = value;
  }

  public void setOrdersDone(int value) {
    ordersDone = value;
  }

  public void setPassengersCount(String value) {
    passengersCount = value;
  }

  public void setPhone(String value) {
    phone = value;
  }

  public void setSearchDistance(int value) {
    // The lower limit is checked first, then the upper. With a smart limit of 1 and a max of 10, 0
    // becomes 1, 15 becomes 10 and 5 stays 5. Both limits are fetched from Configs on each call.
    if (value < Configs.getDriverDistanceSmart()) {
      value = Configs.getDriverDistanceSmart();
    } else if (value > Configs.getDriverDistanceMax()) {
      value = Configs.getDriverDistanceMax();
    }
    searchDistance = value;
  }
}
