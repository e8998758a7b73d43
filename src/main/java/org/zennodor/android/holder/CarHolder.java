/*
 * Plain mutable record of one car: its identity, plate, model, colour, seat count, an active flag
 * and two lists of car types. getCarTypesActive merges the two lists and getCarFormatted builds a
 * one-line description.
 */
package org.zennodor.android.holder;

import java.util.ArrayList;
import java.util.List;

public class CarHolder {

  private int id;
  private String carNumber;
  private String carModel;
  private String carColor;
  private int carColorId;
  private int passengersCount;
  private boolean active;
  private List<CarTypeHolder> carTypesMain;
  private List<CarTypeHolder> carTypes;
  private int carTypesActiveIds;

  public CarHolder() {}

  public void setActive(boolean value) {
    active = value;
  }

  public void setCarColor(String value) {
    carColor = value;
  }

  public void setCarColorId(int value) {
    carColorId = value;
  }

  public void setCarModel(String value) {
    carModel = value;
  }

  public void setCarNumber(String value) {
    carNumber = value;
  }

  public void setCarTypes(List<CarTypeHolder> value) {
    carTypes = value;
  }

  public void setCarTypesActiveIds(int value) {
    carTypesActiveIds = value;
  }

  public void setCarTypesMain(List<CarTypeHolder> value) {
    carTypesMain = value;
  }

  public void setId(int value) {
    id = value;
  }

  public void setPassengersCount(int value) {
    passengersCount = value;
  }

  public int getId() {
    return id;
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

  public int getCarColorId() {
    return carColorId;
  }

  public int getPassengersCount() {
    return passengersCount;
  }

  public boolean isActive() {
    return active;
  }

  public List<CarTypeHolder> getCarTypesMain() {
    return carTypesMain;
  }

  public List<CarTypeHolder> getCarTypes() {
    return carTypes;
  }

  public int getCarTypesActiveIds() {
    return carTypesActiveIds;
  }

  /**
   * Returns a new list with all of carTypesMain first, then all of carTypes. Duplicates are kept,
   * and changing the result leaves both fields untouched. Both lists must be set, because addAll
   * of null throws NullPointerException.
   */
  public List<CarTypeHolder> getCarTypesActive() {
    List<CarTypeHolder> tmp = new ArrayList<>();
    tmp.addAll(carTypesMain);
    tmp.addAll(carTypes);
    return tmp;
  }

  public String getCarFormatted() {
    // The order is number, colour, model, e.g. "ABC123, Red, Golf". An unset field is printed as
    // "null".
    return String.format("%s, %s, %s", carNumber, carColor, carModel);
  }
}
