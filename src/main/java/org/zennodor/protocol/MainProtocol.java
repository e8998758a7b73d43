/*
 * Base class for event handlers. formatAnswer binds the context, the TCPClient with its listener
 * interfaces, and the raw message. It splits the message into the data object and an AnswerHolder
 * built from event and status. Subclasses call super.formatAnswer first, then read jsonObject and
 * answer. Because this state lives in fields of instances shared through AnswerProtocol, the
 * synchronized formatAnswer keeps calls on one instance in sequence. Helpers build addresses and
 * workers from JSON and post order notifications.
 */
package org.zennodor.protocol;

import android.content.Context;
import android.os.Bundle;

import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import java.util.List;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.StatusCodes;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.TCPClient;
import org.zennodor.android.controller.NotificationController;
import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.AnswerHolder;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.android.holder.WorkerHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.constants.EnumConstants;

public class MainProtocol
{
	protected final Functions functions = Functions.getInstance();

	protected SocketClientInterfaces<String> interfaces;
	protected Context context;
	protected TCPClient client;
	protected JsonObject jsonObject;
	/**
	 * Holds UNKNOWN until setJsonObject replaces it with the message's own event and status.
	 */
	protected AnswerHolder answer = new AnswerHolder(StatusCodes.UNKNOWN);


	public MainProtocol setContext(Context context)
	{
		this.context = context;
		return this;
	}


	/**
	 * Private, so the client is set only through formatAnswer. interfaces is taken from the
	 * client, so a null client throws here.
	 */
	private MainProtocol setServerClient(TCPClient client)
	{
		this.client = client;
		this.interfaces = client.getInterfaces();
		return this;
	}


	public MainProtocol setJsonObject(JsonObject json)
	{
		// Only the data member is kept. The event and status go into a fresh AnswerHolder that
		// replaces any answer left by a previous message.
		jsonObject = JsonFunctions.getJsonObject(json, "data");
		answer = new AnswerHolder(JsonFunctions.getString(json, "event"), JsonFunctions.getInt(json, "status"));
		return this;
	}


	public synchronized AnswerHolder formatAnswer(Context context, JsonObject json, TCPClient client)
	{
		// The order matters: the client supplies interfaces, and setJsonObject supplies jsonObject
		// and answer, which subclasses read right after this call.
		this.setContext(context).setServerClient(client).setJsonObject(json);

		return answer;
	}


	protected DriverHolder getDriver()
	{
		return StaticVariables.getDriver();
	}


	/**
	 * The city is resolved through ProtocolHelper.getCity; the remaining fields are copied as
	 * strings and doubles from the address object.
	 */
	protected AddressHolder getAddress(JsonObject jsonAddress)
	{
		AddressHolder address = new AddressHolder();
		address.setCity(new ProtocolHelper(context, getDriver()).getCity(JsonFunctions.getJsonObject(jsonAddress, "city")));
		address.setProvince(JsonFunctions.getString(jsonAddress, "province"));
		address.setStreet(JsonFunctions.getString(jsonAddress, "street"));
		address.setHouse(JsonFunctions.getString(jsonAddress, "house"));
		address.setApartment(JsonFunctions.getString(jsonAddress, "apartment"));
		address.setLat(JsonFunctions.getDouble(jsonAddress, "lat"));
		address.setLng(JsonFunctions.getDouble(jsonAddress, "lng"));

		return address;
	}


	protected WorkerHolder getWorker(JsonObject jsonWorker)
	{
		// A missing worker object gives null, not an empty holder.
		if (jsonWorker == null) {
			return null;
		}

		WorkerHolder worker = new WorkerHolder();
		worker.setPhone(JsonFunctions.getString(jsonWorker, "phone"));
		worker.setName(JsonFunctions.getString(jsonWorker, "name"));
		worker.setTitle(JsonFunctions.getString(jsonWorker, "title"));
		worker.setTripPriceLimit(JsonFunctions.getDouble(jsonWorker, "tripPriceLimit"));

		// Prices are applied to the worker by ProtocolHelper from the nested prices object.
		new ProtocolHelper(context, getDriver()).setPrices(worker, JsonFunctions.getJsonObject(jsonWorker, "prices"));

		return worker;
	}


	protected void showPriorOrderNotify(String priorId)
	{
		Bundle bundle = new Bundle();
		// The priorId extra carries the prior order's id.
		bundle.putString("priorId", priorId);

		NotificationController.getInstance().showNotification(
				context,
				EnumConstants.NOTIFICATION_CHANNEL.ORDER_FORCE,
				R.drawable.ic_notify_new_order,
				context.getString(R.string.title_notification),
				context.getString(R.string.text_confirm_prior_order),
				context.getString(R.string.text_confirm_prior_order),
				-1,
				bundle);
	}


	protected void showAssignedOrderNotify()
	{
		// Unlike showPriorOrderNotify, this passes no extras bundle, so the notification carries
		// no order id.
		NotificationController.getInstance().showNotification(
				context,
				EnumConstants.NOTIFICATION_CHANNEL.ORDER_OPERATOR_ASSIGNED,
				R.drawable.ic_notify_new_order,
				context.getString(R.string.title_notification),
				context.getString(R.string.msg_orders_new),
				context.getString(R.string.msg_orders_assigned_by_operator),
				-1);
	}


	/**
	 * True only when all of these hold: the order is not the reserved one, its status is new, it
	 * is prior and not delayed, it was created on this driver's device, and no order is in
	 * progress. A null id, status or device id would throw.
	 */
	protected boolean isShowPriorOrder(OrderHolder currentOrder)
	{
		return !(currentOrder.getId().equals(StaticVariables.getOrderIdReserved())) &&
				currentOrder.getStatus().isOrderNew() && currentOrder.isPrior() && !currentOrder.isDelayed() &&
				currentOrder.getDeviceId().equals(getDriver().getDeviceId()) && !hasOrderInProgress();
	}


	private boolean hasOrderInProgress()
	{
		// Only the first sorted order is checked; an empty list means no order is in progress.
		List<OrderHolder> orders = getDriver().getOrders().getSorted();
		return ((orders.size() > 0)) && orders.get(0).getStatus().isOrderInProgress();
	}
}
