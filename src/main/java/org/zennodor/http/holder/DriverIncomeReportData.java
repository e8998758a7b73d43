/*
 * Read-only income report: a count, the Filter it answers and a list of Values rows, all reached
 * through Lombok getters.
 */
package org.zennodor.http.holder;

import java.util.List;

import lombok.Getter;

public class DriverIncomeReportData
{
	@Getter
	private int count;
	@Getter
	private Filter filter;
	@Getter
	private List<Values> values;

	/**
	 * Each row pairs callSign and name with the order price, income split by payment source, two
	 * commissions and a total.
	 */
	public static class Values{
		@Getter
		private String callSign;
		@Getter
		private String name;
		@Getter
		private double orderPrice;
		@Getter
		private double incomeCash;
		@Getter
		private double incomeCompany;
		@Getter
		private double incomeCredits;
		@Getter
		private double incomeCoupons;
		@Getter
		private double incomeCards;
		@Getter
		private double myposCommission;
		@Getter
		private double companyCommission;
		@Getter
		private double total;
	}
}
