/*
 * Base for activities that use TaksiService. onStart starts the service in the foreground and
 * binds it, or reruns the connect steps if it is already bound. The connection callback stores the
 * service and sets serviceBound before onServiceConnected hands over the socket interfaces,
 * registers the status listener, and requests the status and dashboards. onStop detaches these and
 * unbinds. The getters return null whenever serviceBound is false.
 */
package org.zennodor.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.prilevel.androidtools.interfaces.ServiceActivity;
import com.prilevel.androidtools.network.SocketClientInterfaces;

import org.zennodor.ErrorMessages;
import org.zennodor.android.TCPClient;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.interfaces.OnServiceStatusChanged;
import org.zennodor.android.services.TaksiService;

public abstract class TaksiServiceActivity<Menu extends FrameLayout> extends ControllerActivity<Menu>
         implements ServiceActivity{
    /**
     * This is set by the connection callback. The getters check serviceBound rather than testing
     * it for null.
     */
    private TaksiService service;
    private boolean serviceBound = false;
    private ServiceConnection serviceConnection = new TaksiServiceConnection();

    /**
     * Only the background callback acts. Statuses that isCriticalStatus accepts show an error
     * message, and the UI-thread callback is empty.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> onSocketServerStop = new SocketClientInterfaces.OnSocketClientAnswered<Integer>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<Integer> answer) {

        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<Integer> answer) {
            int status = answer.getResult();

            if (functions.isCriticalStatus(status))
                ErrorMessages.showErrorMessage(TaksiServiceActivity.this, status);
        }
    };
    /**
     * runOnUiThread moves each status change onto the UI thread before showStatusMessage handles
     * it.
     */
    private OnServiceStatusChanged onServiceStatusChanged = status -> runOnUiThread(() -> showStatusMessage(status, false));

    @Override
    public TaksiService getService() {
        return service;
    }

    @Override
    public boolean isServiceBound() {
        return serviceBound;
    }

    /**
     * After onStop unbinds, the flag is false, so every restart binds the service again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!serviceBound) {
            startService();
        } else {
            onServiceConnected();
        }
        getSocketClientInterfaces().addOnAnswered("onSocketStop", onSocketServerStop);
    }

    /**
     * The location and status callbacks are cleared before unbinding, so the service stops calling
     * into this activity. Resetting the flag makes the next onStart bind again.
     */
    @Override
    protected void onStop(){
        if (serviceBound) {
            service.setOnMyLocationChanged(null);
            service.removeOnServiceStatusChanged(onServiceStatusChanged);
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    @Override
    public void closeApp() {
        if (serviceBound) {
            stopService();
        }
        super.closeApp();
    }

    protected void onServiceConnected(){
        service.setSocketServerInterfaces(getSocketClientInterfaces());
        service.addOnServiceStatusChanged(onServiceStatusChanged);
        service.getServiceStatus();
        service.getDashboards();
        functions.onServiceConnectedToFragments(getSupportFragmentManager());
    }

    /**
     * The flag is cleared first, so the getters return null from this point. The service is
     * stopped and then unbound.
     */
    public void stopService(){
        if (serviceBound) {
            serviceBound = false;
            service.stopSelf();
            unbindService(serviceConnection);
        }
    }

    public LocationHolder getLocation() {
        return serviceBound? service.getLocation(): null;
    }

    /**
     * Binding is asynchronous. The service becomes usable only once
     * TaksiServiceConnection.onServiceConnected runs.
     */
    private void startService() {
        Intent startIntent = new Intent(this, TaksiService.class);

        ContextCompat.startForegroundService(this, startIntent);
        bindService(startIntent,
                serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    @Override
    public TCPClient getTcpClient() {
        return serviceBound? service.getTcpClient(): null;
    }

    public void getServiceStatus() {
        if (serviceBound) {
            service.getServiceStatus();
        }
    }

    /**
     * The binder is cast to TaksiServiceBinder to reach the service instance. On disconnect, both
     * fields are cleared until the next bind.
     */
    private class TaksiServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceIBinder) {
            TaksiService.TaksiServiceBinder taksiServiceBinder = (TaksiService.TaksiServiceBinder) serviceIBinder;

            service = taksiServiceBinder.getService();
            serviceBound = true;
            TaksiServiceActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            service = null;
        }
    }
}
