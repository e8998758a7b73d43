/*
 * Shows the driver's cars as radio buttons, formatted as number, colour and model, and reports a
 * choice through a DialogInterface.OnClickListener with a null dialog and the row position. The
 * current car's id is read once, when each holder is created, and that row is marked activated and
 * bold. Inactive cars are shown but disabled.
 */
package org.zennodor.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.zennodor.R;
import org.zennodor.android.holder.CarHolder;

public class SelectCarAdapter extends RecyclerView.Adapter<SelectCarAdapter.ViewHolder> {
    private List<CarHolder> list;
    private DialogInterface.OnClickListener onItemClickListener;
    /**
     * May be null; holders then get -1 as the current id.
     */
    private CarHolder currentCar;

    public SelectCarAdapter(List<CarHolder> list, DialogInterface.OnClickListener onItemClickListener, CarHolder currentCar) {
        this.list = list;
        this.onItemClickListener = onItemClickListener;
        this.currentCar = currentCar;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public SelectCarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.list_item_car, null);
        // With no current car, -1 is passed, and then no row is marked unless a car's id is -1.
        return new ViewHolder(itemView, onItemClickListener, currentCar != null ? currentCar.getId() : -1);
    }

    @Override
    public void onBindViewHolder(SelectCarAdapter.ViewHolder viewHolder, int i) {
        CarHolder carHolder = list.get(i);
        viewHolder.bind(carHolder, i);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private DialogInterface.OnClickListener onItemClickListener;
        private int currentCarId;
        private RadioButton radioButton;

        ViewHolder(@NonNull View view, DialogInterface.OnClickListener onItemClickListener, int currentCarId) {
            super(view);
            this.onItemClickListener = onItemClickListener;
            this.currentCarId = currentCarId;
            radioButton = view.findViewById(R.id.checkBox);
        }

        void bind(CarHolder carHolder, int index) {
            // Text order is number, colour, model, separated by ", ".
            radioButton.setText(String.format("%s, %s, %s", carHolder.getCarNumber(), carHolder.getCarColor(), carHolder.getCarModel()));
            radioButton.setEnabled(carHolder.isActive());
            // Fires on any checked change, whether a box turns on or off, and passes the row index
            // as the which argument with a null dialog.
            radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> onItemClickListener.onClick(null, index));
            if (carHolder.getId() == currentCarId) {
                radioButton.setActivated(true);
                // Bold is applied on top of the existing typeface, and the else branch rebuilds a
                // NORMAL one, so a recycled row that was bold goes back to normal.
                radioButton.setTypeface(radioButton.getTypeface(), Typeface.BOLD);
            } else {
                radioButton.setActivated(false);
                radioButton.setTypeface(Typeface.create(radioButton.getTypeface(), Typeface.NORMAL));
            }
        }
    }
}
