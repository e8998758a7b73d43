package org.zennodor.protocol;

public class ConstantsProtocol
{
	/*** socket messages ***/
	public static final String ON_SOCKET_STOP = "onSocketStop";

	/**
	 * Payment Type works with bits
	 */
	public enum PAYMENT_TYPE
	{
		/**
		 * Corresponds to the standard way of payment
		 */
		STANDARD(0),

		/**
		 * Corresponds to the client's company option on payment
		 */
		CLIENT_COMPANY(1),

		/**
		 * Corresponds to the coupon payment option
		 */
		COUPON(512),;

		/**
		 * Raw values, not bit indexes as in ORDER_STATUS; STANDARD is 0 and so sets no bit.
		 */
		final int value;


		PAYMENT_TYPE(int value)
		{
			this.value = value;
		}


		/**
		 * @return payment value
		 */
		public int getValue()
		{
			return value;
		}
	}


	/**
	 * Order statuses works with bits
	 */
	public enum ORDER_STATUS
	{
		ERROR(-1),

		ORDER_NEW(0),

		ORDER_CANCELED(1),

		ORDER_IN_PROGRESS(2),

		ORDER_CREATE_ANDROID(31),

		ORDER_CREATE_IOS(32),

		/**
		 * Passenger boarded the car, taxi ride started
		 */
		CLIENT_BOARDED(7),

		/**
		 * Taxi arrived at destination, ride completed
		 */
		CLIENT_RELEASED(8),

		ENCOURAGE_1(9),

		ENCOURAGE_2(10),

		ENCOURAGE_3(11),

		/**
		 * Order cancelled by client
		 */
		CANCELED_BY_CLIENT(13),

		DRIVER_SMART_TIME_STAGE(40),

		DRIVER_FIRST_TIME_STAGE(17),

		DRIVER_FORCE_TIME_STAGE(39),

		/**
		 * Driver assigned by operator
		 */
		OPERATOR_DRIVER_ASSIGNED(41),

		/**
		 * Driver is nearing pick up destination
		 */
		NEAR_CLIENT(37),;

		final long value;


		public long getValue()
		{
			return value;
		}


		/**
		 * @param bit bit index of the status, or a negative raw value
		 */
		ORDER_STATUS(int bit)
		{
			if (bit >= 0) {
				// Non-negative arguments are bit indexes: ORDER_CANCELED(1) becomes 2,
				// NEAR_CLIENT(37) becomes 137438953472, which needs the long field.
				value = (long) Math.pow(2, bit);
			} else {
				// Negative arguments are kept as is, so ERROR stays -1.
				value = bit;
			}
		}
	}
}
