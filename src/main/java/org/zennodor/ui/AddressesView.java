package org.zennodor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevel.androidtools.holder.DateTimeHolder;

import org.zennodor.R;
import org.zennodor.android.interfaces.Address;

/**
 * The pickup and destination lines of an order. Each line can show a time (boarding and release
 * in the history), and the destination line can be hidden.
 */
public class AddressesView extends LinearLayout {

    private final TextView textAddressFrom;
    private final TextView textTimeFrom;
    private final View layoutAddressTo;
    private final TextView textAddressTo;
    private final TextView textTimeTo;

    public AddressesView(Context context) {
        this(context, null);
    }

    public AddressesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_addresses, this, true);
        textAddressFrom = findViewById(R.id.textAddressFrom);
        textTimeFrom = findViewById(R.id.textTimeFrom);
        layoutAddressTo = findViewById(R.id.layoutAddressTo);
        textAddressTo = findViewById(R.id.textAddressTo);
        textTimeTo = findViewById(R.id.textTimeTo);
    }

    public void setAddressFrom(Address address) {
        setAddressFrom(address, -1);
    }

    /**
     * A time of 0 or less (an order keeps -1 until it is set) shows no time.
     */
    public void setAddressFrom(Address address, long time) {
        setAddress(textAddressFrom, textTimeFrom, address, time);
    }

    public void setAddressTo(Address address) {
        setAddressTo(address, -1);
    }

    public void setAddressTo(Address address, long time) {
        setAddress(textAddressTo, textTimeTo, address, time);
    }

    public void setAddressToVisibility(boolean visible) {
        layoutAddressTo.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setAddress(TextView textAddress, TextView textTime, Address address, long time) {
        // The same "address, province" form as the order lists; an order without this address, or
        // with neither street nor province (a street order's destination), shows an empty line.
        textAddress.setText(address != null && !(address.getAddressFull() + address.getProvince()).isEmpty() ? String.format("%s, %s", address.getAddressFull(), address.getProvince()) : "");
        textTime.setText(time > 0 ? new DateTimeHolder(time).getTimeString() : "");
        textTime.setVisibility(time > 0 ? VISIBLE : GONE);
    }
}
