/*
 * Sends each lifecycle action for one order to the server through HttpHelper: accept, delay,
 * encourage, boarding, release, cancel and hide. Each action starts the activity's progress
 * indicator and hands stopProgress to the answer handler, so the indicator stays up until the
 * server replies. lastEncourage is derived from the order status when the helper is built and
 * again after each successful encourage answer. encourageOrder doubles it for the request.
 * clientReleased works with the shared PriceCalculatorController singleton, which
 * checkPriceCalculator in ProtocolHelper also starts and stops. The remaining methods compute
 * display values from the order: destination visibility, arrival time, the encourage countdown and
 * filtered reason lists.
 */
package org.zennodor.android.helper;

import android.os.SystemClock;

import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zennodor.Configs;
import org.zennodor.StatusCodes;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.activity.ControllerActivity;
import org.zennodor.android.controller.PriceCalculatorController;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.ReasonHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.constants.MainConstants;
import org.zennodor.db.MainDBAdapter;
import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.order.OrderAcceptAnswer;
import org.zennodor.http.answer.socketproxy.order.OrderCancelAnswer;
import org.zennodor.http.answer.socketproxy.order.OrderChangeStatusAnswer;
import org.zennodor.http.answer.socketproxy.order.OrderDelayedAnswer;
import org.zennodor.http.answer.socketproxy.order.OrderHideAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.http.request.order.OrderCancelRequest;
import org.zennodor.protocol.ConstantsProtocol;
import org.zennodor.protocol.QueryProtocol;

public class OrderHelper {
    private final ControllerActivity<?> activity;
    private final OrderHolder order;
    private final SocketClientInterfaces<String> interfaces;
    /**
     * Starts at 256 and is replaced in the constructor by getCurrentEncourage, which receives the
     * previous value as input. encourageOrder sends twice this value, so it must be refreshed
     * after each encourage.
     */
    private long lastEncourage = 256;

    public ControllerActivity<?> getActivity() {
        return activity;
    }

    public OrderHolder getOrder() {
        return order;
    }

    public SocketClientInterfaces<String> getInterfaces() {
        return interfaces;
    }

    public OrderHelper(ControllerActivity<?> activity, OrderHolder order,
                       SocketClientInterfaces<String> interfaces) {
        this.activity = activity;
        this.order = order;
        this.interfaces = interfaces;
        // The current value is passed in so the status can derive the next one from it.
        lastEncourage = order.getStatus().getCurrentEncourage(lastEncourage);
    }

    public long getLastEncourage() {
        return lastEncourage;
    }

    /**
     * The destination is shown only when an address is present and either the order is in the
     * encourage1 state or the trip is longer than the configured threshold. For example, a 5000
     * trip distance against a threshold of 3000 shows it even without encourage1.
     */
    public boolean isAddressToVisible() {
        return order.getAddressTo() != null
                && order.getAddressTo().hasAddress()
                && (order.getStatus().isEncourage1()
                || order.getTripDistance() > Configs.getShowDestinationDistance());
    }

    /**
     * Take time and minutes to arrive are written to the order before the JSON is built, because
     * getOrderAcceptJson reads the order and getTimeToArrive later uses both values. complete may
     * be null.
     */
    public void acceptOrder(final int timeToArrive, final Answer.OnComplete complete) {
        order.setTakeTime(System.currentTimeMillis());
        order.setTimeToArrive(timeToArrive);
        activity.startProgress();
        HttpHelper.getInstance().call(activity, new SocketProxyRequest(activity,
                        QueryProtocol.getOrderAcceptJson(order)),
                new OrderAcceptAnswer(activity,
                        answer -> {
                            activity.stopProgress();
                            if (complete != null) {
                                complete.onComplete(answer);
                            }
                        }, interfaces));
    }

    /**
     * Follows the same steps as acceptOrder, but success is only the success handler. Progress is
     * stopped by the separate completion lambda.
     */
    public void delayOrder(final int timeToArrive, final Answer.OnSuccess<BasicAnswerHolder<JsonObject>> success) {
        order.setTakeTime(System.currentTimeMillis());
        order.setTimeToArrive(timeToArrive);
        activity.startProgress();
        HttpHelper.getInstance().call(activity, new SocketProxyRequest(activity,
                        QueryProtocol.getOrderDelayedJson(order)),
                new OrderDelayedAnswer(activity, success, answer -> activity.stopProgress()));
    }

    /**
     * Sends a status change with 0 as the old value and lastEncourage * 2 as the new one, in the
     * slots where clientBoarded passes its status pair. For example, lastEncourage 256 sends 512.
     */
    public void encourageOrder(final LocationHolder location, ReasonHolder reason) {
        activity.startProgress();
        AddressHolder address = getAddress(location);
        // The send time uses elapsedRealtime because getEncourageDelay is compared against the
        // same clock in getEncourageTimeLeft. Using wall-clock time here would break the
        // countdown.
        order.setEncourageSendTime(SystemClock.elapsedRealtime());
        HttpHelper.getInstance().call(activity, new SocketProxyRequest(activity, QueryProtocol
                        .getOrderChangeStatusJson(order, 0L,
                                lastEncourage * 2, 0.0, reason, null, address,
                                ConstantsProtocol.PAYMENT_TYPE.STANDARD)),
                new OrderChangeStatusAnswer(
                        activity,
                        answer -> {
                            // Runs only on success, after the answer has updated the order status,
                            // so the next encourage doubles the new value.
                            lastEncourage = order.getStatus().getCurrentEncourage(lastEncourage);
                        },
                        answer -> activity.stopProgress(),
                        interfaces));
    }

    /**
     * Moves the order from ORDER_IN_PROGRESS to CLIENT_BOARDED with a zero price and no success
     * callback. Any resulting state change comes from OrderChangeStatusAnswer itself.
     */
    public void clientBoarded(final LocationHolder location) {
        activity.startProgress();
        AddressHolder address = getAddress(location);
        HttpHelper.getInstance().call(activity, new SocketProxyRequest(activity, QueryProtocol
                        .getOrderChangeStatusJson(order, ConstantsProtocol.ORDER_STATUS.ORDER_IN_PROGRESS.getValue(),
                                ConstantsProtocol.ORDER_STATUS.CLIENT_BOARDED.getValue(), 0.0, null, null, address,
                                ConstantsProtocol.PAYMENT_TYPE.STANDARD)),
                new OrderChangeStatusAnswer(activity, null,
                        answer -> activity.stopProgress(), interfaces)
        );
    }


    /**
     * Moves the order from CLIENT_BOARDED to CLIENT_RELEASED and sends the calculator's total, the
     * payment type and the reason. The reason goes one argument slot later than in encourageOrder.
     */
    public void clientReleased(final ConstantsProtocol.PAYMENT_TYPE type, final LocationHolder location,
                               ReasonHolder reason) {
        activity.startProgress();
        AddressHolder address = getAddress(location);
        PriceCalculatorController calculator = PriceCalculatorController.getInstance();
        // The meter is paused and summed up to the release point before the total is read for the
        // request. Only CLIENT_NOT_ARRIVED restarts it. Any other answer leaves it paused.
        calculator.pause();
        calculator.sum(location);
        HttpHelper.getInstance().call(activity, new SocketProxyRequest(activity, QueryProtocol
                        .getOrderChangeStatusJson(order, ConstantsProtocol.ORDER_STATUS.CLIENT_BOARDED.getValue(),
                                ConstantsProtocol.ORDER_STATUS.CLIENT_RELEASED.getValue(), calculator.getTotalPrice(),
                                null, reason, address, type)),
                new OrderChangeStatusAnswer(
                        activity, null,
                        answer -> {
                            activity.stopProgress();
                            // CLIENT_NOT_ARRIVED: resume the taximeter
                            if (answer == StatusCodes.CLIENT_NOT_ARRIVED) {
                                calculator.resume();
                            }
                        }, interfaces));
    }

    /**
     * Release with no reason attached.
     */
    public void clientReleased(final ConstantsProtocol.PAYMENT_TYPE type, final LocationHolder location) {
        clientReleased(type, location, null);
    }

    /**
     * The reason is stored on the order first because OrderCancelRequest is built from the order.
     */
    public void cancelOrder(final ReasonHolder reason) {
        order.setCancelReason(reason);
        activity.startProgress();
        HttpHelper.getInstance().call(activity, new OrderCancelRequest(activity, order),
                new OrderCancelAnswer(activity, answer -> activity.stopProgress(), interfaces));
    }

    /**
     * Clears the globally reserved order id on any answer. complete must not be null, because it
     * is called unconditionally.
     */
    public void hideOrder(final Answer.OnComplete complete) {
        activity.startProgress();
        HttpHelper.getInstance().call(activity, new SocketProxyRequest(activity,
                        QueryProtocol.getOrderHideJson(order.getId())),
                new OrderHideAnswer(activity, answer -> {
                    StaticVariables.setOrderIdReserved(null);
                    activity.stopProgress();
                    complete.onComplete(answer);
                }, interfaces));
    }

    /**
     * Only the first order of the list is checked, and an empty list gives false. Encourage is
     * allowed when that order is this one, or when it is another order whose client has not
     * boarded.
     */
    public boolean isAvailableEncourage(List<OrderHolder> orders) {
        OrderHolder orderHolder = orders.isEmpty() ? null : orders.get(0);
        return orderHolder != null && (orderHolder.getId().equals(order.getId())
                || !orderHolder.getStatus().isClientBoarded());
    }

    /**
     * With encourage1 set, every reason outside CANCEL_REASON_HIDE_ON_ENCOURAGE is kept, and
     * NoClient is also let back in when encourage2 holds as well. Without encourage1, every reason
     * except ClientCanceled and NoClient is kept.
     */
    public List<ReasonHolder> getCancelReasons() {
        List<ReasonHolder> reasons = MainDBAdapter.getInstance(activity).getCancelReasons();
        List<ReasonHolder> result = new ArrayList<>();
        for (ReasonHolder reason : reasons) {
            if (order.getStatus().isEncourage1()) {
                if (!Arrays.asList(MainConstants.CANCEL_REASON_HIDE_ON_ENCOURAGE).contains(reason.getType())
                        || order.getStatus().isEncourage2() && "NoClient".contentEquals(reason.getType())) {
                    result.add(reason);
                }
            } else if (!"ClientCanceled".contentEquals(reason.getType())
                    && !"NoClient".contentEquals(reason.getType())) {
                result.add(reason);
            }
        }
        return result;
    }

    public List<ReasonHolder> getEncourageReasons() {
        return MainDBAdapter.getInstance(activity).getEncourageReasons();
    }

    public List<ReasonHolder> getCodeFailureReasons() {
        return MainDBAdapter.getInstance(activity).getCodeFailureReasons();
    }

    /**
     * Prior orders use their fixed arrival time. Other orders use take time plus the minutes as
     * milliseconds, so a take time T with 7 minutes gives T + 420000.
     */
    public long getTimeToArrive(){
        return order.isPrior() ? order.getArrivalTime() : order.getTakeTime() + order.getTimeToArrive() * 60 * 1000L;
    }

    /**
     * The two branches use different clocks. In the first branch, the flag is set and the order is
     * in encourage1 without encourage2, so the countdown runs to the arrival time on the wall
     * clock. In all other cases it runs to the encourage repeat deadline on elapsedRealtime. For
     * example, a send time of 100000, a delay of 60000 and a current time of 130000 leave 30000.
     * The result goes negative once the target has passed.
     */
    public long getEncourageTimeLeft(boolean dont_show_notification) {
        long time;
        long current_time;
        if (dont_show_notification && order.getStatus().isEncourage1() && !order.getStatus().isEncourage2()) {
            time = order.getArrivalTime();
            current_time = System.currentTimeMillis();
        } else {
            time = getEncourageDelay();
            current_time = SystemClock.elapsedRealtime();
        }
        return time - current_time;
    }

    private long getEncourageDelay() {
        return order.getEncourageSendTime() + Configs.getEncourageRepeatDelay();
    }

    /**
     * A null location gives an empty AddressHolder instead of a geocoded one, so the requests
     * always carry an address object.
     */
    private AddressHolder getAddress(final LocationHolder location) {
        return location != null ? new GeocodeHelper(location).getAddress(activity) : new AddressHolder();
    }
}
