/*
 * Keeps the driver's current orders in a concurrent map keyed by row id, alongside a list of
 * reserved orders that put and remove update under one lock. Read methods copy the map's values
 * first and then filter and sort them. Active views put boarded and in-progress orders first.
 * Delayed prior orders are limited by the reservation settings from Configs and by this device's
 * id from StaticVariables. That device id comparison decides both automatic reservation in put and
 * which delayed orders stay visible.
 */
package org.zennodor.android.holder.order;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.zennodor.Configs;
import org.zennodor.android.StaticVariables;

public class OrdersHolder {

    private final Orders orders = new Orders();
    /**
     * Changed through Orders.put and remove, or directly by addReserved and removeReserved.
     */
    private final OrdersReserved reserved = new OrdersReserved();

    public Orders get() {
        return orders;
    }

    public OrderHolder get(String rowId) {
        return orders.get(rowId);
    }

    public void remove(String rowId) {
        orders.remove(rowId);
    }

    public int size() {
        return orders.size();
    }

    public void clear() {
        orders.clear();
    }

    public List<OrderHolder> getSorted() {
        List<OrderHolder> values = getValues();
        values.sort(new DefaultComparator());
        return values;
    }

    /**
     * Drops only orders that are both prior and delayed; a prior order that is not delayed, or a
     * delayed non-prior one, stays in the list.
     */
    public List<OrderHolder> getActiveSorted() {
        return getValues().stream()
                .filter(holder -> !holder.isPrior() || !holder.isDelayed())
                .sorted(new DefaultComparator())
                .collect(Collectors.toList());
    }

    public List<OrderHolder> getDelayedSorted() {
        final int limit = Configs.getOrderPriorReservationLimit();
        final int threshold = Configs.getOrderPriorReservationThreshold();
        final List<OrderHolder> delayed = new ArrayList<>();
        final String deviceId = StaticVariables.getDriver().getDeviceId();

        // Below the limit, offers delayed prior orders that belong to this device or whose arrival
        // time is farther than threshold from every reserved order. Once the reserved count
        // reaches the limit, only the reserved orders themselves are offered.
        if (reserved.size() < limit) {
            delayed.addAll(getValues().stream()
                    .filter(holder -> holder.isPrior() &&
                            holder.isDelayed() &&
                            (holder.getDeviceId().equals(deviceId) || reserved.isAvailable(holder.getArrivalTime(), threshold)))
                    .collect(Collectors.toList()));
        } else {
            delayed.addAll(reserved.get());
        }

        delayed.sort(new DelayedComparator());
        return delayed;
    }

    public boolean isInProgress() {
        List<OrderHolder> orders = getActiveSorted();
        // Relies on DefaultComparator putting boarded and in-progress orders at the head, so the
        // first order's status stands for the set; an empty list gives false.
        return orders.size() > 0 && !orders.get(0).getStatus().isOrderNew();
    }

    public boolean isClientBoarded() {
        List<OrderHolder> orders = getActiveSorted();
        return orders.size() > 0 && orders.get(0).getStatus().isClientBoarded();
    }

    public long getPriorCount() {
        return getValues().stream()
                .filter(OrderHolder::isPrior)
                .count();
    }

    public void addReserved(String rowId) {
        // An unknown row id yields null from the map, which OrdersReserved.add ignores.
        reserved.add(orders.get(rowId));
    }

    public void removeReserved(String rowId) {
        // Matches reserved holders by their getId value, not by map key.
        reserved.remove(rowId);
    }

    /**
     * A copy, so sorting and filtering never touch the live map.
     */
    private List<OrderHolder> getValues() {
        return new ArrayList<>(orders.values());
    }

    public class Orders {
        /**
         * Monitor taken by put and remove so that each map change and its reserved-list change
         * happen as one step.
         */
        private final Object lock = new Object[0];
        private final Map<String, OrderHolder> map = new ConcurrentHashMap<>();

        public OrderHolder get(String rowId) {
            return map.get(rowId);
        }

        /**
         * The lock keeps the reserved list and the map changing together, so a concurrent put and
         * remove cannot leave them out of step. A delayed prior order carrying this device's id is
         * reserved automatically; one that no longer is leaves the reserved list.
         */
        public OrderHolder put(String rowId, OrderHolder orderHolder) {
            synchronized (lock) {
                if (orderHolder.isPrior() && orderHolder.isDelayed()
                        && orderHolder.getDeviceId().equals(StaticVariables.getDriver().getDeviceId())) {
                    reserved.add(orderHolder);
                } else {
                    // The holder previously stored under this row id leaves the reserved list
                    // because its replacement does not qualify; with no earlier entry this removes
                    // null, which add never stores.
                    reserved.remove(map.get(rowId));
                }
                return map.put(rowId, orderHolder);
            }
        }

        public OrderHolder remove(String rowId) {
            synchronized (lock) {
                OrderHolder removedValue = map.remove(rowId);
                if (removedValue != null) {
                    reserved.remove(removedValue);
                }
                return removedValue;
            }
        }

        public Collection<OrderHolder> values() {
            return map.values();
        }

        public int size() {
            return map.size();
        }

        /**
         * Empties the reserved list along with the map, so no reservation outlives its order.
         */
        public void clear() {
            map.clear();
            reserved.list.clear();
        }
    }

    /**
     * Boarded orders come first, then in-progress ones, then by create time descending, so among
     * equals the newest order leads.
     */
    private static class DefaultComparator implements Comparator<OrderHolder> {
        @Override
        public int compare(OrderHolder holder1, OrderHolder holder2) {
            int result = Boolean.compare(holder2.getStatus().isClientBoarded(), holder1.getStatus().isClientBoarded());
            if (result == 0) {
                result = Boolean.compare(holder2.getStatus().isOrderInProgress(), holder1.getStatus().isOrderInProgress());
            }

            if (result == 0) {
                return Long.compare(holder2.getCreateTime(), holder1.getCreateTime());
            } else {
                return result;
            }
        }
    }

    /**
     * Orders with a non-empty device id sort ahead of those with an empty one, because
     * Boolean.compare puts false before true; ties go to the earliest arrival time.
     */
    private static class DelayedComparator implements Comparator<OrderHolder> {
        @Override
        public int compare(OrderHolder holder1, OrderHolder holder2) {
            int result = Boolean.compare(holder1.getDeviceId().isEmpty(), holder2.getDeviceId().isEmpty());
            if (result == 0) {
                return Long.compare(holder1.getArrivalTime(), holder2.getArrivalTime());
            } else {
                return result;
            }
        }
    }

    private static class OrdersReserved {
        private final List<OrderHolder> list = Collections.synchronizedList(new ArrayList<>());

        public void add(OrderHolder orderHolder) {
            // Membership uses contains, so an equal holder is never listed twice.
            if (orderHolder != null && !list.contains(orderHolder)) {
                list.add(orderHolder);
            }
        }

        public void remove(OrderHolder orderHolder) {
            list.remove(orderHolder);
        }

        /**
         * Iterates a snapshot from get, so removing from the list during the stream does not
         * disturb the iteration; every holder with a matching id is removed.
         */
        public void remove(String rowId) {
            get().stream().filter(holder -> holder.getId().equals(rowId)).forEach(this::remove);
        }

        public List<OrderHolder> get() {
            return new ArrayList<>(list);
        }

        public int size() {
            return list.size();
        }

        /**
         * Rejects any time within threshold of a reserved arrival, bounds included: with a
         * reserved arrival of 1000 and a threshold of 300, times 700 through 1300 return false and
         * 1301 returns true. An empty reserved list makes every time available.
         */
        private boolean isAvailable(long time, int threshold) {
            return get().stream().noneMatch(holder -> {
                long window = threshold;
                return time >= holder.getArrivalTime() - window && time <= holder.getArrivalTime() + window;
            });
        }
    }
}
