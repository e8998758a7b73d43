/*
 * Extends the library's dialog parameters with an order and a list of reasons. The setters return
 * this subclass so they chain with each other.
 */
package org.zennodor.android.holder;

import java.util.List;

import org.zennodor.android.holder.order.OrderHolder;

public class DialogParamsHolder extends com.prilevel.androidtools.holder.DialogParamsHolder {

  private OrderHolder order;
  private List<ReasonHolder> reasons;

  public DialogParamsHolder setOrder(OrderHolder value) {
    order = value;
    return this;
  }

  public DialogParamsHolder setReasons(List<ReasonHolder> value) {
    reasons = value;
    return this;
  }

  public OrderHolder getOrder() {
    return order;
  }

  public List<ReasonHolder> getReasons() {
    return reasons;
  }
}
