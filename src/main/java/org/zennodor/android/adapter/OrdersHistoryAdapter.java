/*
 * Lists past orders: each row shows the pickup address, the creation date and time in separate
 * views, and a final status. The one click listener given to the adapter is handed to every holder
 * at creation, and each bind points it at that row's order. Only released orders show as
 * completed; every other order shows one of two cancel texts.
 */
package org.zennodor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.interfaces.OnItemClickListener;

import java.util.List;

import org.zennodor.R;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.order.OrderHolder;

public class OrdersHistoryAdapter extends RecyclerView.Adapter<OrdersHistoryAdapter.ViewHolder> {
    private List<OrderHolder> list;
    /**
     * Given to each ViewHolder when it is created, so all rows report clicks to the same listener.
     */
    private OnItemClickListener<OrderHolder> onItemClickListener;

    public OrdersHistoryAdapter(List<OrderHolder> list, OnItemClickListener<OrderHolder> onItemClickListener) {
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    public List<OrderHolder> getList() { return list; }

    public OnItemClickListener<OrderHolder> getOnItemClickListener() { return onItemClickListener; }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public OrdersHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View itemView = inflater.inflate(R.layout.list_item_order_history, null);
        return new ViewHolder(onItemClickListener, itemView);
    }

    @Override
    public void onBindViewHolder(OrdersHistoryAdapter.ViewHolder viewHolder, int i) {
        OrderHolder orderHolder = list.get(i);
        viewHolder.bind(orderHolder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private OnItemClickListener<OrderHolder> onItemClickListener;

        private View layoutOrder;
        private TextView textDate;
        private TextView textTime;
        private TextView textAddress;
        private TextView textStatus;

        public ViewHolder(OnItemClickListener<OrderHolder> onItemClickListener, @NonNull View view) {
            super(view);
            this.onItemClickListener = onItemClickListener;
            layoutOrder = view.findViewById(R.id.layoutOrder);
            textDate = view.findViewById(R.id.textDate);
            textTime = view.findViewById(R.id.textTime);
            textAddress = view.findViewById(R.id.textAddress);
            textStatus = view.findViewById(R.id.textStatus);
        }

        void bind(OrderHolder order) {
            AddressHolder addressHolder = order.getAddressFrom();
            // Shown as "full address, province", taken from the order's pickup address.
            textAddress.setText(String.format("%s, %s", addressHolder.getAddressFull(), addressHolder.getProvince()));

            // The creation time, not an arrival time, supplies both the date view and the time
            // view.
            DateTimeHolder dateTimeHolder = new DateTimeHolder(order.getCreateTime());
            textDate.setText(dateTimeHolder.getDateString());
            textTime.setText(dateTimeHolder.getTimeString());

            // A released order shows the completed text with the status view selected. Any other
            // status falls to the else branch and shows canceled by client if that flag is set,
            // otherwise canceled by driver.
            if (order.getStatus().isClientReleased()) {
                textStatus.setText(R.string.completed);
                textStatus.setSelected(true);
            } else {
                textStatus.setText(order.getStatus().isCanceledByClient() ? R.string.text_canceled_by_client : R.string.text_canceled_by_driver);
                textStatus.setSelected(false);
            }
            // Replaced on every bind so a recycled row reports its current order, not the one it
            // showed before.
            layoutOrder.setOnClickListener(view ->onItemClickListener.onItemClickListener(order));
        }
    }

}
