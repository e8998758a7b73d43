/*
 * Shows a confirm/close prompt for an order and reserves that order's id in StaticVariables as
 * soon as the dialog is built. Confirm sends an accept request through the socket proxy, but only
 * if the order's status is still new; before sending it records the take time and the minutes left
 * until arrival. Close sends a hide request only for a new order whose device id matches the
 * current driver's, then always clears the reservation.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.prilevel.androidtools.network.HttpHelper;

import org.zennodor.R;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.helper.ToastHelper;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.http.answer.socketproxy.order.OrderAcceptAnswer;
import org.zennodor.http.answer.socketproxy.order.OrderHideAnswer;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.protocol.QueryProtocol;

public class ConfirmOrderPriorDialog extends MainDialog
{

    //---------------------------------------------------------------------------------------------

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder dialogBuilder = createDialog();

		if(getDialogParams() != null) {
			OrderHolder order = getDialogParams().getOrder();

			// Reserved when the dialog is built; hideOrder clears it, acceptOrder does not.
			StaticVariables.setOrderIdReserved(order.getId());

			dialogBuilder.setTitle(getDialogParams().getTitle());
			dialogBuilder.setMessage(getDialogParams().getMessage());
			
			Context context = requireContext();
			
			dialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> acceptOrder(context, order));
			dialogBuilder.setNegativeButton(R.string.close, (dialog, which) -> hideOrder(context, order));
		}
		
		return dialogBuilder.create();
	}
	
	//---------------------------------------------------------------------------------------------
	
	public void acceptOrder(final Context context, final OrderHolder order)
	{
		if(order.getStatus().isOrderNew() == true) {
			order.setTakeTime(System.currentTimeMillis());
			// Minutes left until getArrivalTime(), truncated toward zero by integer division; an
			// arrival 150000 ms away gives 2.
			int arrivedTime = (int) (order.getArrivalTime() - System.currentTimeMillis()) / 60000;
			order.setTimeToArrive(arrivedTime);
			
			HttpHelper.getInstance().call(context, new SocketProxyRequest(context, QueryProtocol.getOrderAcceptJson(order)), new OrderAcceptAnswer(context));
		}
		else {
			// An order that is no longer new only gets a toast; no request is sent.
			ToastHelper.makeText(context, R.string.error_order_not_exists, Toast.LENGTH_LONG).show();
		}
	}

	private void hideOrder(final Context context, final OrderHolder order)
	{
		if(order.getStatus().isOrderNew() == true) {
			// The hide request goes out only when the order's device id equals the current
			// driver's.
			if (order.getDeviceId().equals(StaticVariables.getDriver().getDeviceId()) == true) {
				HttpHelper.getInstance().call(context, new SocketProxyRequest(context, QueryProtocol.getOrderHideJson(order.getId())), new OrderHideAnswer(context));
			}
		}
		
		StaticVariables.setOrderIdReserved(null);
	}

}
