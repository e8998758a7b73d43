/*
 * Read-only holder of carId and carTypeActiveIds, reached only through getters.
 */
package org.zennodor.http.holder;

public class CarData
{
	private int carId;
	private int carTypeActiveIds;

	public int getCarId()
	{
		return carId;
	}

	public int getCarTypeActiveIds()
	{
		return carTypeActiveIds;
	}
}
