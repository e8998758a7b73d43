/*
 * Holds the dashboard list plus a news date and count; newsCount is the only field with a setter.
 */
package org.zennodor.http.holder;

import com.google.gson.JsonElement;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.zennodor.constants.EnumConstants;

public class DashboardsData
{
	@Getter
	private List<Dashboard>	dashboards;
	@Getter
	private long newsDate;
	@Setter
	@Getter
	private long newsCount;

	/**
	 * values stays a raw JsonElement, so its shape depends on type and the caller must interpret
	 * it.
	 */
	public static class Dashboard{
		@Getter
		private EnumConstants.DASHBOARDS type;
		@Getter
		private String title;
		@Getter
		private JsonElement values;
	}
}
