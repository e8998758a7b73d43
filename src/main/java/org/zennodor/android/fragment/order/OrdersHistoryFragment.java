/*
 * Lists the orders of one selected day and shows how many were released, how many were not, and
 * the sum of the released prices. The selected date starts at today and is moved by the back and
 * next buttons or by a date filter dialog. Each change shows the weekday and date, hides the next
 * button on today, and requests that day's history through the socket proxy. The answer replaces
 * the adapter's list and recomputes the counters. The adapter and the date survive view
 * recreation, so a rebuilt view reuses the loaded list, and only the first view sends the initial
 * request. Tapping a row opens ORDER_HISTORY with that order as a Parcelable argument.
 */
package org.zennodor.android.fragment.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.ui.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.zennodor.R;
import org.zennodor.android.adapter.OrdersHistoryAdapter;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.fragment.MainFragment;
import org.zennodor.android.helper.RecyclerViewBuilder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.socketproxy.order.OrdersHistoryAnswer;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.protocol.QueryProtocol;

public class OrdersHistoryFragment extends MainFragment {

	@Override
	public EnumConstants.FRAGMENT get() {
		return EnumConstants.FRAGMENT.ORDERS_HISTORY;
	}

	/**
	 * Guards the adapter's list while an answer replaces its contents.
	 */
	private final Object lock = new Object[0];
	private OrdersHistoryAdapter adapter;

	/**
	 * Kept across view recreation, so coming back to this screen keeps the chosen day.
	 */
	private DateTimeHolder selectedDate = new DateTimeHolder().getToday();
	private View btnNext;

	private TextView textSuccess;
	private TextView textCanceled;
	private TextView textPrice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.main = inflater.inflate(R.layout.fragment_orders_history, container, false);

		setTitle(R.string.title_orders);

		return this.main;
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		this.btnNext = view.findViewById(R.id.btnNext);

		this.textSuccess = view.findViewById(R.id.textSuccess);
		this.textCanceled = view.findViewById(R.id.textCanceled);
		this.textPrice = view.findViewById(R.id.textPrice);

		// True only for the first view of this fragment instance. It decides both whether the
		// empty view starts visible and whether initDateFilter sends the initial request.
		boolean isAdapterChanged = this.adapter == null;

		int visibilityEmptyView = isAdapterChanged ? View.VISIBLE : View.GONE;

		if (this.adapter == null) {
			this.adapter = new OrdersHistoryAdapter(new ArrayList<>(), holder -> {
				Bundle arguments = new Bundle();
				// The key is the holder's class name, which OrderHistoryFragment reads back as
				// OrderHolder's class name.
				arguments.putParcelable(holder.getClass().getName(), holder);
				fragmentController.changeFragment(getControllerActivity(),
						fragmentController.getFragment(getControllerActivity(), EnumConstants.FRAGMENT.ORDER_HISTORY, arguments, true, false),
						EnumConstants.FRAGMENT.ORDER_HISTORY, true);
			});
		}

		// Fills the counters from the list already held, so a recreated view shows its totals
		// without a new request. On the first view the list is empty, so both counts show zero and
		// the price shows a formatted zero.
		formatStatusBar(this.adapter.getList());

		setUpFilter(view, isAdapterChanged);

		fillData(view, visibilityEmptyView);
	}

	private void fillData(View view, int visibilityEmptyView) {
		new RecyclerViewBuilder().build(requireContext(),
				view.findViewById(R.id.listView),
				view.findViewById(R.id.viewEmpty),
				R.drawable.divider_orders, this.adapter, visibilityEmptyView);
	}

	private void setUpFilter(View view, boolean isAdapterChanged) {
		view.findViewById(R.id.btnSetCurrentDate).setOnClickListener(clickedView -> {
			DialogFragmentController.make(new org.zennodor.android.holder.DialogParamsHolder()
							.setMode(EnumConstants.DIALOG_MODE.DATE_FILTER)
							.setOnDialogResult(new DialogParamsHolder.OnDialogResult() {

								@Override
								public void showResult(DIALOG_MODE mode, Object result) {
									// The dialog result is cast to DateTimeHolder, and setNewDate
									// then requests that day with no delay.
									setNewDate(view, (DateTimeHolder) result);
								}

								@Override
								public void cancel(DIALOG_MODE mode) {
								}
							})
							.setInitValue(this.selectedDate),
					getChildFragmentManager())
					.show();
		});

		initDateFilter(view, isAdapterChanged);
	}

	private void initDateFilter(View view, boolean isAdapterChanged) {
		view.findViewById(R.id.btnBack).setOnClickListener(clickedView -> {
			// Works on a copy, so selectedDate is not changed in place before setNewDate assigns
			// the new value and redraws the labels.
			DateTimeHolder back = new DateTimeHolder(this.selectedDate);
			back.add(Calendar.DAY_OF_MONTH, -1);
			setNewDate(view, back);
		});

		// The next button is invisible while today is selected, so this button cannot move past
		// today.
		this.btnNext.setOnClickListener(clickedView -> {
			DateTimeHolder next = new DateTimeHolder(this.selectedDate);
			next.add(Calendar.DAY_OF_MONTH, 1);
			setNewDate(view, next);
		});

		// The first call uses the animation_default delay and sends a request only when the
		// adapter was just created. Otherwise it only redraws the labels for the kept date.
		setNewDate(view, this.selectedDate, getResources().getInteger(R.integer.animation_default), isAdapterChanged);
	}

	private void setNewDate(View view, DateTimeHolder date, int delay, boolean makeRequest) {
		this.selectedDate = date;

		((TextView) view.findViewById(R.id.textWeekName)).setText(functions.capitalize(this.selectedDate.getDateTimeString("EEEE")));
		((TextView) view.findViewById(R.id.textDate)).setText(this.selectedDate.getDateString());

		// INVISIBLE rather than GONE, so the button keeps its space and the layout does not shift.
		this.btnNext.setVisibility(this.selectedDate.isToday() ? View.INVISIBLE : View.VISIBLE);

		if (makeRequest) {
			// The request covers the timestamp of selectedDate, so each date change fetches that
			// whole day's list again.
			getOrdersHistory(this.selectedDate.getTimestamp(), delay);
		}
	}

	private void setNewDate(View view, DateTimeHolder date) {
		setNewDate(view, date, 0, true);
	}

	@SuppressLint("NotifyDataSetChanged")
	private void reloadAdapter(List<OrderHolder> orders) {
		synchronized (lock) {
			List<OrderHolder> currentList = this.adapter.getList();
			// Skips the update when the fragment is inactive or when both lists are empty. With an
			// empty list and 3 orders arriving, the sizes differ, so it updates. With 2 shown and
			// 2 arriving, the current list is not empty, so it also updates.
			if (isActive() && (!currentList.isEmpty() || currentList.size() != orders.size())) {
				((RecyclerView) this.main.findViewById(R.id.listView)).scheduleLayoutAnimation();

				// The adapter's own list is edited in place before notifying it, so the adapter
				// keeps the same list object.
				currentList.clear();
				currentList.addAll(orders);
				this.adapter.notifyDataSetChanged();

				formatStatusBar(orders);
			}
		}
	}

	private void getOrdersHistory(long date, int delay) {
		startProgress();

		Context context = requireContext();
		HttpHelper.getInstance().call(context,
				new SocketProxyRequest(context, QueryProtocol.getOrdersHistoryJson(date)),
				new OrdersHistoryAnswer(context,
						holder -> {
							// The answer goes through reloadAdapter, which also recounts the
							// status bar for the new orders.
							reloadAdapter(holder.getData().getOrdersHistory());
						},
						status -> {
							stopProgress();
						}), delay);
	}

	@SuppressLint("SetTextI18n")
	private void formatStatusBar(List<OrderHolder> orders) {
		// Orders whose status reports a client release count as successful and add their price;
		// every other order counts as canceled. For example, released orders priced 10 and 15 plus
		// one other order give 2, 1 and 25.
		int countSuccess = 0;
		int countCanceled = 0;
		double price = 0;
		for (OrderHolder holder : orders) {
			if (holder.getStatus().isClientReleased()) {
				countSuccess++;
				price += holder.getPrice();
			} else {
				countCanceled++;
			}
		}

		this.textSuccess.setText(String.valueOf(countSuccess));
		this.textCanceled.setText(String.valueOf(countCanceled));
		this.textPrice.setText(functions.formatPrice(price));
	}
}
