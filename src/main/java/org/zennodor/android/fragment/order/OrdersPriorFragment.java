/*
 * Lists the driver's delayed orders, in the order getDelayedSorted returns them, and lets each one
 * be reserved or released after a confirmation dialog. The list is read again from the driver's
 * orders on each start, and on each "OrdersListProtocol" socket answer while the listener is
 * registered. The listener is added in onStart and removed in onStop. A confirmed choice sends a
 * reservation request through the socket proxy only for orders still held as ORDER_NEW, and a
 * successful answer deselects the order and reloads the list. The adapter survives view
 * recreation, so its list is kept when the view is rebuilt.
 */
package org.zennodor.android.fragment.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.ui.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.zennodor.R;
import org.zennodor.android.adapter.OrdersPriorAdapter;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.fragment.MainFragment;
import org.zennodor.android.helper.RecyclerViewBuilder;
import org.zennodor.android.helper.ToastHelper;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.interfaces.OnSubmitClick;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.socketproxy.order.OrderReservationAnswer;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.protocol.ConstantsProtocol;
import org.zennodor.protocol.QueryProtocol;

public class OrdersPriorFragment extends MainFragment {

	@Override
	public EnumConstants.FRAGMENT get() {
		return EnumConstants.FRAGMENT.ORDERS_PRIOR;
	}

	/**
	 * Guards the adapter's list, which is replaced both by start reloads and by socket and
	 * reservation answers.
	 */
	private final Object lock = new Object[0];
	private OrdersPriorAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.main = inflater.inflate(R.layout.fragment_orders_list, container, false);

		setTitle(R.string.title_orders_prior);

		return this.main;
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		// The empty view starts visible only when the adapter is created here. A kept adapter
		// already holds its list, so the empty view starts hidden.
		int visibilityEmptyView = this.adapter == null ? View.VISIBLE : View.GONE;

		if (this.adapter == null) {
			// The second submit releases a reservation and the third makes one. Both ask for
			// confirmation first.
			this.adapter = new OrdersPriorAdapter(new ArrayList<>(), new OnSubmitClick() {

				@Override
				public void onSubmit2Click(OrderHolder orderHolder) {
					unsetReservation(requireContext(), orderHolder);
				}

				@Override
				public void onSubmit3Click(OrderHolder orderHolder) {
					setReservation(requireContext(), orderHolder);
				}
			});
		}

		fillData(view, visibilityEmptyView);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Forced, so the list animates on every start even if nothing changed.
		reloadAdapter(true);
		// Paired with the removal in onStop, so list answers only reload while the fragment is
		// started.
		getSocketServerInterfaces().addOnAnswered("OrdersListProtocol", this.onOrdersListChanged);
	}

	@Override
	public void onStop() {
		super.onStop();
		getSocketServerInterfaces().removeOnAnswered("OrdersListProtocol", this.onOrdersListChanged);
	}

	private void fillData(View view, int visibilityEmptyView) {
		RecyclerView listView = view.findViewById(R.id.listView);

		new RecyclerViewBuilder().build(requireContext(),
				listView,
				view.findViewById(R.id.viewEmpty),
				R.drawable.divider_orders, this.adapter, visibilityEmptyView);

		// Rows can change size, so the list is told that its size is not fixed after the builder
		// sets it up.
		listView.setHasFixedSize(false);
	}

	@SuppressLint("NotifyDataSetChanged")
	private void reloadAdapter(boolean forceList) {
		synchronized (lock) {
			List<OrderHolder> orders = getDriver().getOrders().getDelayedSorted();
			List<OrderHolder> currentList = this.adapter.getList();
			// Nothing happens when both lists are empty or when the fragment is inactive.
			if ((!currentList.isEmpty() || !orders.isEmpty()) && isActive()) {
				// The layout animation runs on forced reloads and when the last order disappears,
				// for example when one order is shown and none are delayed now.
				if (forceList || (orders.isEmpty() && !this.adapter.getList().isEmpty())) {
					((RecyclerView) this.main.findViewById(R.id.listView)).scheduleLayoutAnimation();
				}

				// The adapter's own list is replaced in place, then the whole data set is redrawn.
				this.adapter.getList().clear();
				this.adapter.getList().addAll(orders);
				this.adapter.notifyDataSetChanged();
			}
		}
	}

	private void setReservation(Context context, OrderHolder order) {
		DialogFragmentController.make(new DialogParamsHolder()
						.setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
						.setTitle(context.getString(R.string.title_confirm))
						.setMessage(context.getString(R.string.msg_order_set_reservation))
						.setPositiveResId(R.string.reserve)
						.setNegativeResId(R.string.no)
						.setOnClickListener((dialogInterface, which) -> {
							// Any button other than the positive one only dismisses the dialog,
							// without a request.
							switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									sendReserve(context, order, true);
									break;
								default:
									dialogInterface.dismiss();
							}
						}),
				getChildFragmentManager())
				.show();
	}

	private void unsetReservation(Context context, OrderHolder order) {
		// The message depends on isPriorThreshold, so the text changes with the order's prior
		// threshold, while the request sent stays the same.
		DialogFragmentController.make(new DialogParamsHolder()
						.setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
						.setTitle(context.getString(R.string.title_confirm))
						.setMessage(context.getString(order.isPriorThreshold() ? R.string.msg_order_remove_reservation : R.string.msg_order_remove_reservation_short))
						.setPositiveResId(R.string.reject)
						.setNegativeResId(R.string.no)
						.setOnClickListener((dialogInterface, which) -> {
							switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									sendReserve(context, order, false);
									break;
								default:
									dialogInterface.dismiss();
							}
						}),
				getChildFragmentManager())
				.show();
	}

	private void sendReserve(Context context, OrderHolder order, boolean reserve) {
		// The status check uses the order as held locally. Any status other than ORDER_NEW shows
		// the not-exists toast and sends no request.
		if (order.getStatus().getCurrent() == ConstantsProtocol.ORDER_STATUS.ORDER_NEW) {
			startProgress();
			// Unlike the other requests in these fragments, no delay argument is passed here.
			HttpHelper.getInstance().call(context,
					new SocketProxyRequest(context, QueryProtocol.getOrderReservationJson(order, reserve)),
					new OrderReservationAnswer(context,
							holder -> {
								// Deselected before the reload, so the refreshed row is drawn
								// unselected. reloadAdapter(false) reads the driver's orders again
								// without forcing the animation.
								order.setSelected(false);
								reloadAdapter(false);
							},
							status -> {
								stopProgress();
							}));
		} else {
			ToastHelper.makeText(context, R.string.error_order_not_exists, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Each answer on the socket reloads the list unforced; showResultsInBackground does no work.
	 */
	private SocketClientInterfaces.OnSocketClientAnswered<?> onOrdersListChanged = new SocketClientInterfaces.OnSocketClientAnswered<Intent>() {

		@Override
		public void showResults(SocketClientInterfaces.Answer<Intent> answer) {
			reloadAdapter(false);
		}

		@Override
		public void showResultsInBackground(SocketClientInterfaces.Answer<Intent> answer) {

		}
	};
}
