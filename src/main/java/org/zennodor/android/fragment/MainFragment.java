/*
 * Gives app fragments typed access to what the hosting ControllerActivity holds (driver, socket
 * interfaces, TCP client, current order) and to the bound TaksiService and its location. The
 * accessors delegate to the activity or the service, and the overrides narrow the base library's
 * return types by casting. getDashboards sends the dashboards query through HttpHelper as a socket
 * proxy request. When the answer completes, it stops the progress indicator and then calls the
 * optional completion callback.
 */
package org.zennodor.android.fragment;

import android.content.Context;

import com.prilevel.androidtools.controller.NotificationController;
import com.prilevel.androidtools.interfaces.ServiceActivity;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.TCPClient;
import org.zennodor.android.activity.ControllerActivity;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.services.TaksiService;
import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.DashboardsGetAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.DashboardsData;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.protocol.QueryProtocol;

public abstract class MainFragment extends com.prilevel.androidtools.fragment.MainFragment {
    protected final Functions functions = Functions.getInstance();
    protected final NotificationController notificationController = NotificationController.getInstance();

    @Override
    public ControllerActivity<?> getControllerActivity() {
        // The cast assumes the host is a ControllerActivity; any other host activity makes this
        // throw ClassCastException.
        return (ControllerActivity<?>) super.getControllerActivity();
    }

    public SocketClientInterfaces<String> getSocketServerInterfaces() {
        return getControllerActivity().getSocketClientInterfaces();
    }

    public DriverHolder getDriver() {
        return getControllerActivity().getDriver();
    }

    @Override
    public TCPClient getTcpClient() {
        return (TCPClient) super.getTcpClient();
    }

    public LocationHolder getLocation() {
        TaksiService service = getService();
        // Returns null while no service is bound, so callers must handle a missing location.
        return service != null ? service.getLocation() : null;
    }

    protected TaksiService getService() {
        ServiceActivity serviceActivity = getServiceActivity();

        // Null when there is no ServiceActivity; otherwise the service it holds is cast to
        // TaksiService.
        return serviceActivity != null ? (TaksiService) serviceActivity.getService() : null;
    }

    protected OrderHolder getCurrentOrder() {
        return getControllerActivity().getCurrentOrder();
    }

    protected void setCurrentOrder(OrderHolder currentOrder) {
        getControllerActivity().setCurrentOrder(currentOrder);
    }

    /**
     * The completion wrapper calls stopProgress, but this method never starts progress, so a
     * caller that shows progress must start it before calling.
     */
    protected void getDashboards(Context context, Answer.OnSuccess<BasicAnswerHolder<DashboardsData>> onSuccess, Answer.OnComplete onComplete) {
        HttpHelper.getInstance().call(
                context,
                new SocketProxyRequest(context, QueryProtocol.getDashboardsGetJson(context)),
                new DashboardsGetAnswer(context, onSuccess, result -> {
                    stopProgress();

                    // onComplete is optional; the two-argument overload passes null here.
                    if (onComplete != null)
                        onComplete.onComplete(result);
                }),
                getResources().getInteger(R.integer.animation_default)
        );
    }

    protected void getDashboards(Context context, Answer.OnSuccess<BasicAnswerHolder<DashboardsData>> onSuccess) {
        getDashboards(context, onSuccess, null);
    }
}
