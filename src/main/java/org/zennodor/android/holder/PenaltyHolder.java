/*
 * Immutable record of a penalty's recovery price, time and count, all fixed by the constructor and
 * read back through getters.
 */
package org.zennodor.android.holder;

public class PenaltyHolder {

    private double recoveryPrice;
    private long time;
    private int count;

    public PenaltyHolder(double recoveryPrice, long time, int count) {
        this.recoveryPrice = recoveryPrice;
        this.time = time;
        this.count = count;
    }

    public double getRecoveryPrice() {
        return recoveryPrice;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

}
