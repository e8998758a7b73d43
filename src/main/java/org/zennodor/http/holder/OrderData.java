/*
 * Read-only snapshot of one order: the id, the current and new status, the price and amount left,
 * distance and still time, reservation and payment-confirmation flags, and the linked worker and
 * penalty holders.
 */
package org.zennodor.http.holder;

import lombok.Getter;

import org.zennodor.android.holder.PenaltyHolder;
import org.zennodor.android.holder.WorkerHolder;

@Getter
public class OrderData
{
	private String orderId;
	private long orderStatus;
	private long orderNewStatus;
	private boolean isReserved;
	private double orderPrice;
	private double orderPriceLeft;
	private double orderDistance;
	private double orderStillTime;
	private boolean payConfirmed;
	private boolean waitPayConfirm;
	private boolean requireConfirm;
	private WorkerHolder clientCompanyWorker;
	private PenaltyHolder penalty;
}
