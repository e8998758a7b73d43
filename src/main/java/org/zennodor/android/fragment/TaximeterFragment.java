/*
 * Lists taximeters, the built-in ones followed by the driver's own, lets the driver pick one
 * active entry, and creates an order from it at the current location. The adapter's list is
 * refilled in place on start and after the edit dialog returns a result. Submitting is refused
 * when the first active order is already taken, when nothing is selected or when there is no
 * location. The activity closes only after a successful create-order answer.
 */
package org.zennodor.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.ui.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.zennodor.R;
import org.zennodor.StatusCodes;
import org.zennodor.android.adapter.TaximetersAdapter;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.helper.GeocodeHelper;
import org.zennodor.android.helper.RecyclerViewBuilder;
import org.zennodor.android.helper.ToastHelper;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.TaximeterHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.socketproxy.order.OrderCreateAnswer;
import org.zennodor.http.request.order.OrderCreateRequest;

public class TaximeterFragment extends MainFragment {
    /**
     * Serializes reloadAdapter so that two refills cannot interleave on the shared adapter list.
     */
    private final Object lock = new Object[0];
    private TaximetersAdapter adapter;

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.TAXIMETERS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        main = inflater.inflate(R.layout.fragment_taximeters, container, false);
        setTitle(R.string.title_taximeter);
        return main;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The adapter is kept in a field across view recreation, so only the RecyclerView is
        // rebuilt around it.
        if (adapter == null) {
            // Tapping an entry's edit action opens a dialog seeded with that holder, and any
            // result reloads the whole list.
            adapter = new TaximetersAdapter(new ArrayList<>(), holder -> {
                DialogFragmentController.make(new org.zennodor.android.holder.DialogParamsHolder()
                                .setMode(EnumConstants.DIALOG_MODE.EDIT_TAXIMETER)
                                .setTitle(getString(R.string.text_edit_taximeter))
                                .setOnDialogResult(new DialogParamsHolder.OnDialogResult() {
                                    @Override
                                    public void cancel(DIALOG_MODE mode) {
                                    }

                                    @Override
                                    public void showResult(DIALOG_MODE mode, Object object) {
                                        reloadAdapter();
                                    }
                                })
                                .setInitValue(holder),
                        getChildFragmentManager()
                ).show();
            }, this::select);
        }
        fillData(view);

        View btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(view1 -> submit());
    }

    @Override
    public void onStart() {
        super.onStart();
        reloadAdapter();
    }

    private void fillData(View view) {
        new RecyclerViewBuilder().build(requireContext(), view.findViewById(R.id.listView), null, R.drawable.divider_taximeters, adapter);
    }

    private void reloadAdapter() {
        synchronized (lock) {
            if (isActive()) {
                // The adapter's own list object is cleared and refilled rather than replaced. The
                // driver's entries are wrapped in new holders, so their checked state starts over.
                List<TaximeterHolder> newList = adapter.getList();
                ((RecyclerView) main.findViewById(R.id.listView)).scheduleLayoutAnimation();
                newList.clear();
                newList.addAll(functions.getTaximeters());
                newList.addAll(getDriver().getTaximeters().stream().map(TaximeterHolder::new).collect(Collectors.toList()));
                adapter.notifyDataSetChanged();
            }
        }
    }

    private boolean isOrderTaken() {
        // Only the first entry of the sorted active orders is checked; an empty list counts as not
        // taken.
        List<OrderHolder> list = getDriver().getOrders().getActiveSorted();
        if (!list.isEmpty()) {
            return ((OrderHolder) list.toArray()[0]).getStatus().isTaked();
        }
        return false;
    }

    private void select(TaximeterHolder holder) {
        // Inactive taximeters cannot be selected. Selection is single: every entry is unchecked
        // before the tapped one is checked, and submit is then enabled.
        if (holder.isActive()) {
            adapter.getList().forEach(h -> h.setChecked(false));
            holder.setChecked(true);
            adapter.notifyDataSetChanged();
            main.findViewById(R.id.btnSubmit).setEnabled(true);
        }
    }

    private TaximeterHolder getSelected() {
        // Returns the first checked entry, or null when none is checked, which submit reports with
        // a toast.
        return adapter.getList().stream().filter(TaximeterHolder::isChecked).findFirst().orElse(null);
    }

    private void submit() {
        if (isOrderTaken()) {
            ToastHelper.makeText(requireContext(), R.string.msg_order_taken, Toast.LENGTH_LONG).show();
        } else {
            submit(requireActivity(), getSelected(), getLocation());
        }
    }

    private void submit(Activity activity, TaximeterHolder taximeter, LocationHolder loc) {
        if (taximeter == null) {
            ToastHelper.makeText(activity, R.string.msg_must_select_taximeter, Toast.LENGTH_SHORT).show();
        } else if (loc == null) {
            ToastHelper.makeText(activity, R.string.msg_gps, Toast.LENGTH_SHORT).show();
        } else {
            // The address is resolved from the location fix before the request is built.
            AddressHolder address = new GeocodeHelper(loc).getAddress(activity);
            // Editable taximeters pass 4 followed by the id, while fixed ones pass the id followed
            // by -1.
            OrderCreateRequest request = taximeter.isEditable()
                    ? new OrderCreateRequest(activity, address, 4, taximeter.getId())
                    : new OrderCreateRequest(activity, address, taximeter.getId(), -1);

            HttpHelper.getInstance().call(activity, request, new OrderCreateAnswer(activity, status -> {
                // The activity is closed only from the create-order answer callback, once the
                // order is created; a refusal keeps it open under its message.
                if (status == StatusCodes.NO_ERROR) activity.finish();
            }));
        }
    }


}
