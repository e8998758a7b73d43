/*
 * Statistics report: a count, the Filter used, and Values rows that each pair a DateTimeHolder
 * date with a long value.
 */
package org.zennodor.http.holder;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.util.List;

import lombok.Getter;

public class StatReportData
{
	@Getter
	private int count;
	@Getter
	private Filter filter;
	@Getter
	private List<Values> values;

	public static class Values{
		@Getter
		private DateTimeHolder date;
		@Getter
		private long value;
	}
}
