/*
 * A car type with an id and title on top of the fields of PricesHolder. It is parcelled by writing
 * the superclass part first and then the id and title.
 */
package org.zennodor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

public class CarTypeHolder extends PricesHolder {

  public static final Creator<CarTypeHolder> CREATOR =
      new Creator<CarTypeHolder>() {
        @Override
        public CarTypeHolder createFromParcel(Parcel in) {
          return new CarTypeHolder(in);
        }

        @Override
        public CarTypeHolder[] newArray(int size) {
          return new CarTypeHolder[size];
        }
      };

  private int id = -1;
  private String title;

  public CarTypeHolder() {}

  /**
   * super(in) must come first so its fields are read before id and title, matching the order in
   * writeToParcel.
   */
  protected CarTypeHolder(Parcel in) {
    super(in);
    id = in.readInt();
    title = in.readString();
  }

  /**
   * Only sets the id; the title stays null.
   */
  public CarTypeHolder(int _id) {
    id = _id;
  }

  public void setId(int value) {
    id = value;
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

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(id);
    dest.writeString(title);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
