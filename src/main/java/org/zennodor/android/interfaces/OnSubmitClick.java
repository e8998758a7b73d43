/*
 * Three optional submit callbacks, each given an OrderHolder; implementers override only the ones
 * they need, and the rest do nothing.
 */
package org.zennodor.android.interfaces;

import org.zennodor.android.holder.order.OrderHolder;

public interface OnSubmitClick {

    default void onSubmit1Click (OrderHolder orderHolder) {}

    default void onSubmit2Click (OrderHolder orderHolder) {}

    default void onSubmit3Click (OrderHolder orderHolder) {}

}
