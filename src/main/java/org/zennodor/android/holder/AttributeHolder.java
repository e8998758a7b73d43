/*
 * Holds an attribute id and title, parcelled in that order. Static helpers map an attribute id to
 * an icon and build a row view for it from the shared attribute table in StaticVariables.
 */
package org.zennodor.android.holder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.zennodor.R;
import org.zennodor.android.StaticVariables;

public class AttributeHolder implements Parcelable {

  public static final Creator<AttributeHolder> CREATOR =
      new Creator<AttributeHolder>() {
        @Override
        public AttributeHolder createFromParcel(Parcel in) {
          return new AttributeHolder(in);
        }

        @Override
        public AttributeHolder[] newArray(int size) {
          return new AttributeHolder[size];
        }
      };

  private int id = -1;
  private String title = "";

  public AttributeHolder() {}

  protected AttributeHolder(Parcel in) {
    id = in.readInt();
    title = in.readString();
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
    dest.writeInt(id);
    dest.writeString(title);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Only ids 1, 2, 16, 32 and 512 have their own drawable. Any other id, including 0 or a negative
   * one, falls back to ic_info.
   */
  public static int getAttributeIcon(int id) {
    switch (id) {
      case 1:
        return R.drawable.ic_pay_company;
      case 2:
        return R.drawable.ic_gift_card;
      case 16:
        return R.drawable.ic_baggage;
      case 32:
        return R.drawable.ic_payment_card;
      case 512:
        return R.drawable.ic_coupon;
      default:
        return R.drawable.ic_info;
    }
  }

  public static View getAttributeView(Context context, int attributeId) {
    // Returns null when there is no entry.
    AttributeHolder attribute = StaticVariables.getAttributes().get(attributeId);
    if (attribute != null) {
      // Inflated with no parent, so the view is detached and the caller must add it to a layout.
      View view = LayoutInflater.from(context).inflate(R.layout.item_attribute, null);

      TextView textView = view.findViewById(R.id.textView1);
      // The icon goes at the start side of the text, sized to its intrinsic bounds. The title
      // comes from the table entry, not from the id.
      textView.setCompoundDrawablesWithIntrinsicBounds(getAttributeIcon(attributeId), 0, 0, 0);
      textView.setText(attribute.getTitle());

      return view;
    }
    return null;
  }
}
