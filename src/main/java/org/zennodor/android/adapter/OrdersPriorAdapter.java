/*
 * Lists upcoming orders with an expandable accept panel under each row. Whether the panel is open
 * lives in each OrderHolder's selected flag, so it survives scrolling and recycling. Tapping a row
 * flips the flag and animates the panel open or shut; the first button only collapses it, while
 * the second and third forward the order to the OnSubmitClick callback. Rows whose device id
 * matches the current driver's are highlighted and show a reserved label.
 */
package org.zennodor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.util.List;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.interfaces.OnSubmitClick;

public class OrdersPriorAdapter extends RecyclerView.Adapter<OrdersPriorAdapter.ViewHolder> {
    private List<OrderHolder> list;
    /**
     * Shared by every holder, and receives the order for the second and third buttons.
     */
    private OnSubmitClick onSubmitClick;

    public OrdersPriorAdapter(List<OrderHolder> list, OnSubmitClick onSubmitClick) {
        this.list = list;
        this.onSubmitClick = onSubmitClick;
    }

    public List<OrderHolder> getList() { return list; }

    public OnSubmitClick getOnSubmitClick() { return onSubmitClick; }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public OrdersPriorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View itemView = inflater.inflate(R.layout.list_item_order_prior, null);
        return new ViewHolder(onSubmitClick, itemView);
    }

    @Override
    public void onBindViewHolder(OrdersPriorAdapter.ViewHolder viewHolder, int i) {
        OrderHolder orderHolder = list.get(i);
        viewHolder.bind(orderHolder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private OnSubmitClick onSubmitClick;

        private View layoutOrder;
        private View layoutOrderAccept;
        private TextView textDate;
        private TextView textTime;
        private TextView textAddress;
        private TextView textComment;
        private TextView textReserved;

        private Button btnSubmit1;
        private Button btnSubmit2;
        private Button btnSubmit3;

        public ViewHolder(OnSubmitClick onSubmitClick, @NonNull View view) {
            super(view);
            this.onSubmitClick = onSubmitClick;
            layoutOrder = view.findViewById(R.id.layoutOrder);
            layoutOrderAccept = view.findViewById(R.id.layoutOrderAccept);
            textDate = view.findViewById(R.id.textDate);
            textTime = view.findViewById(R.id.textTime);
            textAddress = view.findViewById(R.id.textAddress);
            textComment = view.findViewById(R.id.textComment);
            textReserved = view.findViewById(R.id.textReserved);
            btnSubmit1 = view.findViewById(R.id.btnSubmit1);
            btnSubmit2 = view.findViewById(R.id.btnSubmit2);
            btnSubmit3 = view.findViewById(R.id.btnSubmit3);
        }

        /**
         * Sets the panel's visibility without animation when the order should be closed and with
         * animation when it should open; the visibility checks stop an already correct panel from
         * being animated again on rebind. A selected order that is neither taken nor new matches
         * neither rule, so its panel keeps whatever visibility the recycled view already had.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        void bind(OrderHolder order) {
            AddressHolder addressHolder = order.getAddressFrom();
            textAddress.setText(String.format("%s, %s", addressHolder.getAddressFull(), addressHolder.getProvince()));

            // Comments must not be null; when empty the view is GONE, so it takes no space in the
            // row.
            if (order.getComments().isEmpty()) {
                textComment.setVisibility(View.GONE);
            } else {
                textComment.setText(order.getComments());
                textComment.setVisibility(View.VISIBLE);
            }

            // Collapsed straight away, with no animation, when the order isn't selected or is
            // already taken, so a recycled row never shows an open panel for a closed order.
            if ((!order.isSelected() || order.getStatus().isTaked()) && layoutOrderAccept.getVisibility() != View.GONE) {
                layoutOrderAccept.setVisibility(View.GONE);
            }

            DateTimeHolder dateTimeHolder = new DateTimeHolder(order.getArrivalTime());
            textDate.setText(dateTimeHolder.getDateString());
            textTime.setText(dateTimeHolder.getTimeString());
            // Compared with the current driver's device id. INVISIBLE, unlike GONE, keeps the
            // label's space, so reserved and unreserved rows line up.
            if (order.getDeviceId().equals(StaticVariables.getDriver().getDeviceId())) {
                layoutOrder.setSelected(true);
                textReserved.setVisibility(View.VISIBLE);
            } else {
                layoutOrder.setSelected(false);
                textReserved.setVisibility(View.INVISIBLE);
            }

            // Set attributes
            Functions.getInstance().setAttributes(layoutOrderAccept.getContext(), layoutOrderAccept.findViewById(R.id.listAttributes), order);

            // The opening animation plays only for a selected order that is still new and only if
            // the panel is not already showing, so rebinding an open row doesn't replay it.
            if (order.isSelected() && order.getStatus().isOrderNew() && layoutOrderAccept.getVisibility() != View.VISIBLE) showLayoutOrderAccept();

            // An empty device id shows the third button and hides the second; any other id does
            // the reverse, so exactly one of the two is visible.
            if (order.getDeviceId().isEmpty()) {
                btnSubmit3.setVisibility(View.VISIBLE);
                btnSubmit2.setVisibility(View.GONE);
            } else {
                btnSubmit3.setVisibility(View.GONE);
                btnSubmit2.setVisibility(View.VISIBLE);
            }

            // Flips the flag on the order object itself, which is what later binds read to restore
            // the panel.
            layoutOrder.setOnClickListener(view -> {
                order.setSelected(!order.isSelected());
                if (order.isSelected()) {
                    showLayoutOrderAccept();
                } else {
                    hideLayoutOrderAccept();
                }
            });

            // Clears the selection and collapses the panel without calling the callback.
            btnSubmit1.setOnClickListener(view -> {
                order.setSelected(false);
                hideLayoutOrderAccept();
            });
            btnSubmit2.setOnClickListener(view -> onSubmitClick.onSubmit2Click(order));
            btnSubmit3.setOnClickListener(view -> onSubmitClick.onSubmit3Click(order));
        }

        /**
         * The animation is started before the view is made visible, and the panel becomes VISIBLE
         * at once, without waiting for it to end.
         */
        private void showLayoutOrderAccept() {
            layoutOrderAccept.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_down));
            layoutOrderAccept.setVisibility(View.VISIBLE);
        }

        private void hideLayoutOrderAccept() {
            // The panel stays visible while the animation runs, and GONE is set only in
            // onAnimationEnd; hiding it first would leave nothing on screen to animate.
            Animation anim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_up);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutOrderAccept.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            layoutOrderAccept.startAnimation(anim);
        }
    }

}
