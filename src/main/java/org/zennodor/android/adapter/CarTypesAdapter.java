/*
 * Lists a car's types as checkboxes and keeps them in step with the car's active-type bitmask. The
 * adapter copies the car's main types and then its other types into its own list once, at
 * construction, and each holder reads and writes the shared CarHolder. Binding derives each box's
 * checked state from the mask and disables the main types. A toggle changes the mask at once,
 * sends the whole selection as one request, and hands the answer a runnable that can undo the
 * change and rebind the row.
 */
package org.zennodor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevel.androidtools.network.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.zennodor.R;
import org.zennodor.android.holder.CarHolder;
import org.zennodor.android.holder.CarTypeHolder;
import org.zennodor.http.answer.socketproxy.SelectCarTypesAnswer;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.protocol.QueryProtocol;

public class CarTypesAdapter extends RecyclerView.Adapter<CarTypesAdapter.ViewHolder> {

    /**
     * Filled only in the constructor, with main types first, so later changes to the car's two
     * lists don't show here; the list holds the same CarTypeHolder objects as the car's lists.
     */
    private final List<CarTypeHolder> list;
    private CarHolder car;

    public CarHolder getCar() {
        return car;
    }

    public CarTypesAdapter(CarHolder car) {
        this.list = new ArrayList<>();
        this.car = car;
        list.addAll(car.getCarTypesMain());
        list.addAll(car.getCarTypes());
    }

    public List<CarTypeHolder> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public CarTypesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View itemView = inflater.inflate(R.layout.list_item_car_type, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CarTypesAdapter.ViewHolder viewHolder, int i) {
        CarTypeHolder carType = list.get(i);
        viewHolder.bind(carType, car);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            checkBox = itemView.findViewById(R.id.checkBox);
        }

        void bind(CarTypeHolder carType, CarHolder car) {
            checkBox.setText(carType.getTitle());
            // A type counts as main when its id appears in the car's main list, and such a box
            // can't be toggled by the user.
            checkBox.setEnabled(!isMain(car.getCarTypesMain(), carType.getId()));
            // Detach the listener of a recycled view so setChecked doesn't send a request
            checkBox.setOnCheckedChangeListener(null);
            // Type ids act as bit flags in the active mask: with mask 5 (binary 101), id 4 gives 5
            // & 4 = 4, so the box is checked, and id 2 gives 0, so it is unchecked. An id with
            // several bits is checked only when all of them are set.
            checkBox.setChecked((car.getCarTypesActiveIds() & carType.getId()) == carType.getId());
            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                sendRequest(car, carType, b);
            });
        }

        private boolean isMain(List<CarTypeHolder> carTypesMain, int id) {
            // A linear scan of the main list, done on every bind; ids are compared, not object
            // identity.
            return carTypesMain.stream().anyMatch(o -> o.getId() == id);
        }

        /**
         * The mask is changed locally before the request is built, so the request carries the new
         * selection. The runnable given to the answer applies the opposite state, undoing the
         * change, and binds the box again so it shows the restored state.
         */
        private void sendRequest(CarHolder car, CarTypeHolder carType, boolean checked) {
            setCarTypes(car, carType, checked);
            HttpHelper.getInstance().call(context,
                    new SocketProxyRequest(context, QueryProtocol.getSelectCarTypesJson(car)),
                    new SelectCarTypesAnswer(context,() -> {
                        setCarTypes(car, carType, !checked);
                        bind(carType, car);
                    }));
        }

        /**
         * Works on the car shared with the adapter, so every other row and the next request see
         * the new mask.
         */
        private void setCarTypes(CarHolder car, CarTypeHolder carType, boolean checked) {
            int ids = car.getCarTypesActiveIds();
            if (checked) {
                car.setCarTypesActiveIds(ids | carType.getId());
            } else {
                // OR then XOR clears the id's bits whether or not they were set: mask 5 with id 4
                // gives (5 | 4) ^ 4 = 1, and mask 1 with id 4 gives (1 | 4) ^ 4 = 1, so a bit that
                // is already clear stays clear.
                car.setCarTypesActiveIds((ids | carType.getId()) ^ carType.getId());
            }
        }
    }
}
