package org.zennodor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cancel, encourage or code-failure reason from the reason tables: its id, its type name and its
 * title in the driver's language.
 */
public class ReasonHolder implements Parcelable {

    public static final Creator<ReasonHolder> CREATOR = new Creator<ReasonHolder>() {
        @Override
        public ReasonHolder createFromParcel(Parcel in) {
            return new ReasonHolder(in);
        }

        @Override
        public ReasonHolder[] newArray(int size) {
            return new ReasonHolder[size];
        }
    };

    /**
     * -1 means no id has been assigned.
     */
    private int id = -1;
    private String type = "";
    private String title = "";

    public ReasonHolder() {
    }

    /**
     * Read order must match writeToParcel: id, type, title.
     */
    protected ReasonHolder(Parcel in) {
        id = in.readInt();
        type = in.readString();
        title = in.readString();
    }

    public void setId(int value) {
        id = value;
    }

    public void setType(String value) {
        type = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
