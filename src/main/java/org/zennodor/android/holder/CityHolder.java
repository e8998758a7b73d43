/*
 * Holds a city's id, title, phone, centre coordinates, boundaries id and active flag, and can be
 * sent through a Parcel. Each constructor fills one aspect: a title, an id, or country coordinates
 * read from resources. Every other field keeps its default.
 */
package org.zennodor.android.holder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.zennodor.Functions;
import org.zennodor.R;

public class CityHolder implements Parcelable {

  public static final Creator<CityHolder> CREATOR =
      new Creator<CityHolder>() {
        @Override
        public CityHolder createFromParcel(Parcel in) {
          return new CityHolder(in);
        }

        @Override
        public CityHolder[] newArray(int size) {
          return new CityHolder[size];
        }
      };

  /**
   * Defaults are id -1, empty strings and active true; the coordinates stay 0 unless the Context
   * constructor sets them.
   */
  private int id = -1;
  private String title = "";
  private String phone = "";
  private double lat;
  private double lng;
  private String boundariesId = "";
  private boolean isActive = true;

  public CityHolder(String titleAdditional) {
    this.title = titleAdditional;
  }

  public CityHolder(int id) {
    this.id = id;
  }

  public CityHolder(Context context) {
    // Reads the country_lat and country_lng dimension resources through
    // Functions.getResourceFloat. The id stays -1 and the title stays empty.
    lat = Functions.getInstance().getResourceFloat(context, R.dimen.country_lat);
    lng = Functions.getInstance().getResourceFloat(context, R.dimen.country_lng);
  }

  /**
   * The field order here must match writeToParcel exactly, otherwise values are read into the
   * wrong fields.
   */
  protected CityHolder(Parcel in) {
    id = in.readInt();
    title = in.readString();
    phone = in.readString();
    lat = in.readDouble();
    lng = in.readDouble();
    boundariesId = in.readString();
    // The boolean travels as a byte: writeToParcel writes 1 or 0, and any non-zero byte reads back
    // as true.
    isActive = in.readByte() != 0;
  }

  public void setActive(boolean value) {
    isActive = value;
  }

  public void setBoundariesId(String value) {
    boundariesId = value;
  }

  public void setId(int value) {
    id = value;
  }

  public void setLat(double value) {
    lat = value;
  }

  public void setLng(double value) {
    lng = value;
  }

  public void setPhone(String value) {
    phone = value;
  }

  public void setTitle(String value) {
    title = value;
  }

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getPhone() {
    return phone;
  }

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }

  public String getBoundariesId() {
    return boundariesId;
  }

  public boolean isActive() {
    return isActive;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(title);
    dest.writeString(phone);
    dest.writeDouble(lat);
    dest.writeDouble(lng);
    dest.writeString(boundariesId);
    dest.writeByte((byte) (isActive ? 1 : 0));
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
