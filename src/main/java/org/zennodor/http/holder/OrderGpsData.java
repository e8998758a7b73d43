/*
 * Wraps the GpsDataHolder points of an order, read through a getter.
 */
package org.zennodor.http.holder;

import java.util.List;

import lombok.Getter;

import org.zennodor.android.holder.GpsDataHolder;

public class OrderGpsData
{
	@Getter
	private List<GpsDataHolder>	orderGPSData;
}
