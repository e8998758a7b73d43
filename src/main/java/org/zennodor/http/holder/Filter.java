/*
 * Query filter built through Filter.builder(); any field left unset on the builder takes the
 * default declared on it, and all fields are read through getters.
 */
package org.zennodor.http.holder;

import lombok.Builder;
import lombok.Getter;

import org.zennodor.constants.EnumConstants;

@Builder(builderClassName = "FilterBuilder")
@Getter
public class Filter
{
	/**
	 * There is no default, so timeFrom is 0 unless set.
	 */
	private long				timeFrom;
	/**
	 * Lombok evaluates this on each build(), so timeTo is the build time.
	 */
	@Builder.Default
	private long				timeTo = System.currentTimeMillis();
	@Builder.Default
	private long				status	= 0;
	@Builder.Default
	private boolean				isStatusInclusive	= false;
	@Builder.Default
	private boolean				isPageChanged = true;
	@Builder.Default
	private String				filter = "";
	private EnumConstants.INTERVAL 			interval;
	private EnumConstants.DRIVER_STAT_TYPE	driverStatType;
}
