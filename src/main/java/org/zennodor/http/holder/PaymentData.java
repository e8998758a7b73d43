/*
 * Read-only payment reply holding a code string and an int amount.
 */
package org.zennodor.http.holder;

import lombok.Getter;

public class PaymentData
{
	@Getter
	private String code;
	@Getter
	private int	amount;
}
