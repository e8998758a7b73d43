/*
 * Shows the current driver's car in a bottom sheet: its formatted description in a text view and a
 * list built by CarTypesAdapter from the same CarHolder. The car is read from StaticVariables when
 * the view is created, and the sheet closes itself if the driver has none.
 */
package org.zennodor.android.dialog.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevel.androidtools.ui.RecyclerView;

import org.zennodor.R;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.adapter.CarTypesAdapter;
import org.zennodor.android.helper.RecyclerViewBuilder;
import org.zennodor.android.holder.CarHolder;

public class CarTypesDialog extends MainBottomSheetDialog {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_car_types, container, false);
        CarHolder carHolder = StaticVariables.getDriver().getCar();
        if (carHolder != null) {
            setUpDialog(view, view.getContext(), carHolder);
        } else {
            // With no car there is nothing to show, so the sheet closes. The state-loss variant is
            // used because dismissing from inside view creation must not throw if the fragment's
            // state has already been saved.
            dismissAllowingStateLoss();
        }
        return view;
    }

    private void setUpDialog(View view, Context context, CarHolder carHolder) {
        RecyclerView recyclerView = view.findViewById(R.id.listView);
        new RecyclerViewBuilder().build(context, recyclerView, null, R.drawable.divider_vertical, new CarTypesAdapter(carHolder));
        ((TextView) view.findViewById(R.id.textCar)).setText(carHolder.getCarFormatted());
    }
}
