/*
 * Read-only holder of a break's active flag and its delay.
 */
package org.zennodor.http.holder;

public class BreakData
{
	private boolean	isActive;
	private long delay;

	public boolean isActive()
	{
		return isActive;
	}

	public long getDelay()
	{
		return delay;
	}
}
