/*
 * Wraps the OrderHolder list of order history, read through a getter.
 */
package org.zennodor.http.holder;

import java.util.List;

import lombok.Getter;

import org.zennodor.android.holder.order.OrderHolder;

public class OrdersData
{
	@Getter
	private List<OrderHolder>	ordersHistory;
}
