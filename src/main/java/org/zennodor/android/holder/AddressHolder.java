/*
 * Holds a postal address made of a city, coordinates and text parts, and can be sent through a
 * Parcel. The parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * adding or moving a field means changing both. getAddress and getAddressFull join street, house
 * and apartment into one display string.
 */
package org.zennodor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import org.zennodor.android.interfaces.Address;

public class AddressHolder implements Address, Parcelable {

  public static final Creator<AddressHolder> CREATOR =
      new Creator<AddressHolder>() {
        @Override
        public AddressHolder createFromParcel(Parcel in) {
          return new AddressHolder(in);
        }

        @Override
        public AddressHolder[] newArray(int size) {
          return new AddressHolder[size];
        }
      };

  private CityHolder city;
  /**
   * Coordinates start at 999 until a setter, a parcel or a location sets them.
   */
  private double lat = 999;
  private double lng = 999;
  private String province = "";
  private String street = "";
  private String house = "";
  private String apartment = "";

  public AddressHolder() {}

  protected AddressHolder(Parcel in) {
    city = in.readParcelable(CityHolder.class.getClassLoader());
    lat = in.readDouble();
    lng = in.readDouble();
    province = in.readString();
    street = in.readString();
    house = in.readString();
    apartment = in.readString();
  }

  /**
   * Copies only the coordinates and puts a fixed text in street. The city stays null and the other
   * text parts stay empty.
   */
  public AddressHolder(LocationHolder location) {
    lat = location.getLatitude();
    lng = location.getLongitude();
    street = "Adresas nežinomas";
  }

  public void setApartment(String value) {
    apartment = value;
  }

  public void setCity(CityHolder value) {
    city = value;
  }

  public void setHouse(String value) {
    house = value;
  }

  public void setLat(double value) {
    lat = value;
  }

  public void setLng(double value) {
    lng = value;
  }

  public void setProvince(String value) {
    province = value;
  }

  public void setStreet(String value) {
    street = value;
  }

  public CityHolder getCity() {
    return city;
  }

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }

  public String getProvince() {
    return province;
  }

  public String getStreet() {
    return street;
  }

  public String getHouse() {
    return house;
  }

  public String getApartment() {
    return apartment;
  }

  /**
   * The house is appended after a space only when it is non-empty: street "Main" with house "5"
   * gives "Main 5", and with house "" gives "Main".
   */
  public String getAddress() {
    return street + (house.isEmpty() ? "" : " " + house);
  }

  @Override
  public String getAddressFull() {
    // Adds the apartment after a hyphen when it is non-empty, so "Main 5" with apartment "12"
    // gives "Main 5-12".
    return getAddress() + (apartment.isEmpty() ? "" : "-" + apartment);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(city, flags);
    dest.writeDouble(lat);
    dest.writeDouble(lng);
    dest.writeString(province);
    dest.writeString(street);
    dest.writeString(house);
    dest.writeString(apartment);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
