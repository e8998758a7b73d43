/*
 * Runs in the background as a foreground service that holds a TCP connection to the dispatch
 * server and streams the driver's position to it, while feeding each accepted fix to the price
 * meter. Positions arrive from both the GPS provider and the fused provider; whichever matches the
 * current satellite fix state is passed to updateLocation. From there, updateLocation updates the
 * map, the meter and GPSDataRunner, which decides what to send and stores fixes taken during an
 * order in the database. A polling thread started by waitForStatus turns connection and GPS health
 * into a status, shown in the notification and sent to registered listeners. Each status change
 * and each meter start or stop re-registers both location sources at a normal or an order rate.
 */
package org.zennodor.android.services;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.helper.ConnectivityHelper;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.LocationSource;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zennodor.BuildConfigHelper;
import org.zennodor.Configs;
import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.StatusCodes;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.TCPClient;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.controller.OAuthController;
import org.zennodor.android.controller.PriceCalculatorController;
import org.zennodor.android.holder.CityHolder;
import org.zennodor.android.holder.CurrentCityHolder;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.interfaces.OnServiceStatusChanged;
import org.zennodor.constants.EnumConstants;
import org.zennodor.db.MainDBAdapter;
import org.zennodor.http.oauth.OAuthAnswer;
import org.zennodor.protocol.QueryProtocol;

/**
 * Also serves as a map LocationSource, so a map layer can show the same fixes the service sends.
 */
public class TaksiService extends Service implements LocationSource {
    private final TaksiServiceBinder binder = new TaksiServiceBinder();
    private TCPClient tcpClient = null;
    /**
     * Last accepted fix, wrapped with the previous fix, city flag and satellite data; stays null
     * until the first good fix.
     */
    private LocationHolder location;
    /**
     * Replaced by setSocketServerInterfaces; handlers and socket actions are attached in onCreate
     * and again on each replacement.
     */
    private SocketClientInterfaces<String> socketClientInterfaces = new SocketClientInterfaces<>();
    private FusedLocationProviderClient locationClient;
    private LocationManager locationManager;
    private LocationChangedListener locationChangedListener;
    private LocationCallback locationClientListener;
    private PriceCalculatorController priceCalculator;
    private LocationSource.OnLocationChangedListener onLocationChangedListener;
    private LocationListener onMyLocationChanged;
    /**
     * Copy-on-write, so listeners can be added or removed from the UI while the polling thread is
     * iterating to notify them.
     */
    private List<OnServiceStatusChanged> onServiceStatusChanged = new CopyOnWriteArrayList<>();
    private final DriverHolder driver = StaticVariables.getDriver();
    private ConnectivityManager manager;
    /**
     * The values in these defaults are replaced in onCreate by resource and config values.
     */
    private int gpsServiceDistance = 0;
    private int gpsServiceDelay = 10000;
    private int gpsBadLocationCountMax = 3;
    private int gpsSatelliteCountMin = 4;
    private int gpsServiceMaxAccuracy = 30;
    /**
     * Starts at the maximum, so the status is NO_GPS until the first good fix resets the count to
     * zero.
     */
    private int gpsBadLocationCount = gpsBadLocationCountMax;
    private int gpsFixInSatellites = 0;
    private int gpsTotalSatellites = 0;
    private GPSDataRunner gpsDataRunner = new GPSDataRunner();
    private EnumConstants.SERVICE_STATUS status;
    /**
     * Created when the service object is built, on the main looper, so restarts and
     * location-request changes posted here run on the main thread.
     */
    private Handler timeHandler = new Handler(Looper.myLooper());
    private boolean isCurrentCity = true;
    /**
     * Guards waitForStatus so at most one polling thread runs; it is cleared when that thread
     * ends.
     */
    private boolean isCheckingStatus = false;
    /**
     * Set first in onDestroy; receivers, posted tasks and background threads check it to stop
     * work.
     */
    private boolean isClosing = false;

    public static final String TOKEN_RECEIVED = "org.taxiltdriver.android.services.TOKEN_RECEIVED";

    /**
     * Passes a new push token from an in-app broadcast to the server, but only while the socket is
     * connected; a token that arrives offline is not sent.
     */
    private BroadcastReceiver tokenReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isClosing && tcpClient != null && tcpClient.isConnected()) {
                tcpClient.send(QueryProtocol.getUpdateTokenQuery(intent.getStringExtra("token")));
            }
        }
    };
    /**
     * A single Runnable instance, so removeCallbacks can cancel a restart that is already queued.
     */
    private Runnable doRestartClientServer = this::startClientServer;

    private GnssStatus.Callback satelliteListener = new GnssStatus.Callback() {
        @Override
        public void onStopped() {
            // Acts only when GPS itself was switched off, not when satellites just dropped out for
            // a while.
            if (!ConnectivityHelper.isGpsLocationEnabled(TaksiService.this)) {
                if (location != null) {
                    // Marks the last fix as unusable before it is sent, so the server receives a
                    // degraded position instead of a stale one.
                    location.setAccuracy(999);
                }
                // A running, unpaused meter forces one final send tagged with its order id.
                if (priceCalculator.isRunning() && !priceCalculator.isPaused()) {
                    gpsDataRunner.execute(location, true, priceCalculator.getOrder().getId());
                }
                // Setting the count to the maximum makes the next poll report NO_GPS at once.
                gpsBadLocationCount = gpsBadLocationCountMax;
                waitForStatus();
            }
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            gpsTotalSatellites = status.getSatelliteCount();
            int usedInFixCount = 0;

            // Counts only the satellites used in the current fix; with 7 seen and 5 used,
            // gpsFixInSatellites becomes 5.
            for (int i = 0; i < gpsTotalSatellites; i++) {
                if (status.usedInFix(i)) {
                    usedInFixCount++;
                }
            }

            gpsFixInSatellites = usedInFixCount;
        }
    };

    /**
     * Handles the server's answer to the initialize query; it is added at the front so it runs
     * before other handlers for that protocol.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> onSocketServerInitialized = new SocketClientInterfaces.OnSocketClientAnswered<Object>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<Object> answer) {
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<Object> answer) {
            // A driver who is logged out or has no city id above zero gets the listener stopped
            // instead of the sync below.
            if (!(driver.isLoggedIn(TaksiService.this) && driver.getDriverCity().getId() > 0)) {
                if (tcpClient != null) {
                    tcpClient.stopListener();
                }
                return;
            }
            // After initializing, the service resends order state, asks for dashboards, replays
            // stored order fixes and forces a send of the current fix.
            sendOrderStatus();
            getDashboards();
            sendLocationsFromDB();
            gpsDataRunner.execute(location, true);
        }
    };
    private SocketClientInterfaces.OnSocketClientAnswered<CurrentCityHolder> onGetCityAnswered = new SocketClientInterfaces.OnSocketClientAnswered<CurrentCityHolder>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<CurrentCityHolder> answer) {
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<CurrentCityHolder> answer) {
            // A null answer leaves the previous isCurrentCity value unchanged.
            CurrentCityHolder currentCity = answer.getResult();
            CityHolder driverCity = driver.getDriverCity();
            if (currentCity != null) {
                // An empty boundary id for the driver's city counts as always in the city;
                // otherwise the server's city id must be non-null and equal to that boundary id.
                isCurrentCity = driverCity.getBoundariesId().isEmpty() || currentCity.getId() != null && driverCity.getBoundariesId().equals(currentCity.getId());
            }
        }
    };
    /**
     * Reloads dashboards from the server when the app broadcasts that news arrived.
     */
    private BroadcastReceiver newsReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            getDashboards();
        }
    };
    public static final String NEWS_RECEIVED = "org.taxiltdriver.android.services.NEWS_RECEIVED";

    public TCPClient getTcpClient() {
        return tcpClient;
    }

    public LocationHolder getLocation() {
        return location;
    }

    public void setOnMyLocationChanged(LocationListener onMyLocationChanged) {
        this.onMyLocationChanged = onMyLocationChanged;
    }

    public int getGpsFixInSatellites() {
        return gpsFixInSatellites;
    }

    public int getGpsTotalSatellites() {
        return gpsTotalSatellites;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Resource values replace the field defaults; the status and location requests set up
        // later depend on them.
        this.gpsServiceDistance = getResources().getInteger(R.integer.gps_service_distance);
        this.gpsServiceDelay = getResources().getInteger(R.integer.gps_service_delay);
        this.gpsBadLocationCountMax = getResources().getInteger(R.integer.gps_bad_location_count_max);
        this.gpsSatelliteCountMin = getResources().getInteger(R.integer.gps_satellite_count_min);
        // Uses three quarters of the configured limit; a config value of 40 gives (int)(40 / 4 *
        // 3) = 30 metres.
        this.gpsServiceMaxAccuracy = (int) (Configs.getGpsServiceMaxAccuracy() / 4f * 3f);
        this.gpsBadLocationCount = gpsBadLocationCountMax;

        this.tcpClient = new TCPClient(this, socketClientInterfaces, false, true);

        priceCalculator = PriceCalculatorController.getInstance();

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        locationClientListener = new LocationClientListener();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationChangedListener = new LocationChangedListener();

        // Socket actions and protocol handlers must be attached before onStartCommand starts the
        // listener, or early answers would go unhandled.
        socketClientInterfaces.setSocketClientActions(new CustomSocketServerActions(this));
        socketClientInterfaces.addOnAnsweredFront("InitializeProtocol", onSocketServerInitialized);
        socketClientInterfaces.addOnAnswered("GetCityProtocol", onGetCityAnswered);

        // The meter's lifecycle drives the location rate: a running meter asks for the order delay
        // with no distance filter, and a stopped one goes back to the normal rate.
        priceCalculator.setOnStartStop(new PriceCalculatorController.OnStartStopListener() {
            @Override
            public void onStart(PriceCalculatorController controller) {
                // Each start or resume forces a send of the current fix tagged with the order id.
                gpsDataRunner.execute(location, true, controller.getOrder().getId());
                updateLocationRequest(Configs.getDriverOrderGpsDelay(), 0);
            }

            @Override
            public void onPause(PriceCalculatorController controller) {
                // A pause is handled like a stop, and a resume like a start.
                onStop(controller);
            }

            @Override
            public void onResume(PriceCalculatorController controller) {
                onStart(controller);
            }

            @Override
            public void onStop(PriceCalculatorController controller) {
                gpsDataRunner.execute(location, true, controller.getOrder().getId());
                // While NO_GPS holds, the faster order rate set by updateLocationRequest(status)
                // stays in place.
                if (status != EnumConstants.SERVICE_STATUS.NO_GPS) {
                    updateLocationRequest(gpsServiceDelay, gpsServiceDistance);
                }
            }
        });

        // From API 33 receivers must state whether they are exported; NOT_EXPORTED means only
        // broadcasts from this app reach them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(newsReceived, new IntentFilter(NEWS_RECEIVED), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(tokenReceived, new IntentFilter(TOKEN_RECEIVED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(newsReceived, new IntentFilter(NEWS_RECEIVED));
            registerReceiver(tokenReceived, new IntentFilter(TOKEN_RECEIVED));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before anything is torn down, so the polling thread, the DB replay thread and posted
        // location requests stop instead of re-registering.
        isClosing = true;

        unregisterReceiver(newsReceived);
        unregisterReceiver(tokenReceived);

        gpsFixInSatellites = 0;

        socketClientInterfaces.setSocketClientActions(null);
        socketClientInterfaces.removeOnAnswered("InitializeProtocol", onSocketServerInitialized);
        socketClientInterfaces.removeOnAnswered("GetCityProtocol", onGetCityAnswered);

        // Stopping a running meter here triggers its onStop callback, which posts a location
        // request; isClosing makes that posted task do nothing.
        if (priceCalculator.isRunning()) {
            priceCalculator.stop(false);
        }
        // Removing the listener after the stop keeps later meter events from reaching a destroyed
        // service.
        priceCalculator.setOnStartStop(null);

        locationManager.unregisterGnssStatusCallback(satelliteListener);
        locationManager.removeUpdates(locationChangedListener);
        locationClient.removeLocationUpdates(locationClientListener);

        // Stops and drops the TCP client; later checks for a null tcpClient treat it as
        // disconnected.
        closeSocket();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command re-registers the fused provider at the normal rate, with the interval
        // and distance from resources.
        requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, gpsServiceDelay)
                .setMinUpdateIntervalMillis(gpsServiceDelay)
                .setMinUpdateDistanceMeters(gpsServiceDistance)
                .build());
        // The status is polled before the listener starts, so the notification shows CONNECTING
        // and the service becomes foreground early.
        addSatelliteListener();
        waitForStatus();
        startClientServer();

        // A meter that already runs keeps its own rate; one that starts here asks for it itself.
        if (priceCalculator.isRunning() && !priceCalculator.isPaused()) {
            updateLocationRequest(Configs.getDriverOrderGpsDelay(), 0);
        }
        // A boarded order restores the meter after a restart.
        checkPriceCalculatorStatus();

        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
        if (location != null) {
            // Gives a newly attached map the last known fix at once instead of waiting for the
            // next update.
            showMyLocation(location.getLocation());
        }
    }

    @Override
    public void deactivate() {
        this.onLocationChangedListener = null;
    }

    public void setSocketServerInterfaces(SocketClientInterfaces<String> socketClientInterfaces) {
        // Ignored once closing, so a destroyed service does not rebind handlers onto a new
        // interface set.
        if (isClosing) {
            return;
        }

        this.socketClientInterfaces = socketClientInterfaces;
        // The new interface set gets the same actions and handlers as the one built in onCreate,
        // and the live client is pointed at it.
        this.socketClientInterfaces.setSocketClientActions(new CustomSocketServerActions(TaksiService.this));
        this.socketClientInterfaces.addOnAnsweredFront("InitializeProtocol", onSocketServerInitialized);
        this.socketClientInterfaces.addOnAnswered("GetCityProtocol", onGetCityAnswered);
        if (tcpClient != null) {
            tcpClient.setInterfaces(this.socketClientInterfaces);
        }
    }

    public void addOnServiceStatusChanged(OnServiceStatusChanged onServiceStatusChanged) {
        // Duplicate registrations are ignored, so each listener gets each status once.
        if (!this.onServiceStatusChanged.contains(onServiceStatusChanged)) {
            this.onServiceStatusChanged.add(onServiceStatusChanged);
        }
    }

    public void removeOnServiceStatusChanged(OnServiceStatusChanged onServiceStatusChanged) {
        this.onServiceStatusChanged.remove(onServiceStatusChanged);
    }

    private void notifyOnServiceStatusChanged(EnumConstants.SERVICE_STATUS status) {
        onServiceStatusChanged.forEach(service -> service.onServiceStatusChanged(status));
    }

    /**
     * Sends the current status again to all listeners; before the first poll sets it, nothing is
     * sent.
     */
    public void getServiceStatus() {
        if (status != null) {
            notifyOnServiceStatusChanged(status);
        }
    }

    /**
     * Forces a send of the last fix without the distance check; it is dropped when no fix exists
     * yet.
     */
    public void sendGPSData() {
        if (location != null) {
            gpsDataRunner.execute(location, true);
        }
    }

    public boolean isCurrentCity() {
        // if no internet then true
        return manager.getAllNetworks().length == 0 || isCurrentCity;
    }

    /**
     * Restarts the meter for the first active order once its client is on board, unless a meter is
     * already running.
     */
    private void checkPriceCalculatorStatus() {
        if (!priceCalculator.isRunning()) {
            Collection<OrderHolder> activeOrders = driver.getOrders().getActiveSorted();
            if (!activeOrders.isEmpty()) {
                // Takes the first element of the sorted active orders.
                OrderHolder firstOrder = (OrderHolder) Objects.requireNonNull(activeOrders.toArray())[0];
                if (firstOrder.getStatus().isClientBoarded()) {
                    // Reset only for a different order, so restarting the service keeps the totals
                    // of the order already in the meter.
                    if (priceCalculator.getOrder() == null || !priceCalculator.getOrder().getId().equals(firstOrder.getId())) {
                        priceCalculator.reset(firstOrder, location);
                    }
                    priceCalculator.start();
                }
            }
        }
    }

    private void showMyLocation(Location location) {
        // The second listener is called only while the map source is active.
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(location);
            if (onMyLocationChanged != null) {
                onMyLocationChanged.onLocationChanged(location);
            }
        }
    }

    private void showNotification(String text) {
        // Each call replaces the foreground notification under the same id, so the status text
        // changes in place.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, EnumConstants.NOTIFICATION_CHANNEL.SERVICE.name())
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(getString(R.string.title_service))
                .setContentText(text);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31; UPDATE_CURRENT keeps one
        // intent for every status.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        // From API 29, a foreground service must name its types; location and data sync cover GPS
        // tracking and the socket.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(EnumConstants.NOTIFICATION_CHANNEL.SERVICE.getId(), builder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC | ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(EnumConstants.NOTIFICATION_CHANNEL.SERVICE.getId(), builder.build());
        }
    }

    private void closeSocket() {
        if (tcpClient != null) {
            tcpClient.stopListener();
            tcpClient = null;
        }
    }

    /**
     * Starts one thread that polls every 200 ms until the status is DONE or the service closes;
     * calls made while it runs return at once.
     */
    private void waitForStatus() {
        if (isCheckingStatus) {
            return;
        }

        isCheckingStatus = true;

        new Thread() {
            @Override
            public void run() {
                EnumConstants.SERVICE_STATUS mStatus = EnumConstants.SERVICE_STATUS.UNKNOWN;
                while (mStatus != EnumConstants.SERVICE_STATUS.DONE && !isClosing) {
                    try {
                        // The connection is checked first, so a disconnected service shows
                        // CONNECTING even when GPS is also bad.
                        if (tcpClient != null && tcpClient.isConnected()) {
                            // gps check
                            if (location == null || gpsBadLocationCount >= gpsBadLocationCountMax || !ConnectivityHelper.isGpsLocationEnabled(TaksiService.this)) {
                                mStatus = EnumConstants.SERVICE_STATUS.NO_GPS;
                            } else {
                                mStatus = EnumConstants.SERVICE_STATUS.DONE;
                            }
                        } else {
                            mStatus = EnumConstants.SERVICE_STATUS.CONNECTING;
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                    // Notifications and listeners are touched only on a change of status, not on
                    // every poll.
                    // The location request is updated first, as it compares with the old status.
                    if (mStatus != status) {
                        updateLocationRequest(mStatus);
                        showStatus(mStatus);
                    }

                    Functions.getInstance().sleep(200);
                }
                // The thread ends once DONE is reached, so a later bad fix or disconnect must call
                // waitForStatus again to resume polling.
                isCheckingStatus = false;
            }
        }.start();
    }

    /**
     * Stores the status before notifying, so getServiceStatus and updateLocationRequest see the
     * new value afterwards.
     */
    private void showStatus(EnumConstants.SERVICE_STATUS newStatus) {
        status = newStatus;
        switch (status) {
            case DONE:
                showNotification(getString(R.string.connected));
                break;
            case CONNECTING:
                showNotification(getString(R.string.msg_service_server_connecting));
                break;
            case NO_GPS:
                showNotification(getString(R.string.msg_service_no_gps));
                break;
        }
        notifyOnServiceStatusChanged(status);
    }

    /**
     * Synchronized, and it cancels any queued restart, so a manual start and a scheduled restart
     * do not start the listener twice.
     */
    private synchronized void startClientServer() {
        if (tcpClient != null) {
            timeHandler.removeCallbacks(doRestartClientServer);
            tcpClient.startListener();
        }
    }

    private void addSatelliteListener() {
        // The satellite callback is registered only when the GPS listener was attached; otherwise
        // it is removed, and the satellite counts stop updating.
        if (addLocationListeners(gpsServiceDelay, gpsServiceDistance)) {
            locationManager.registerGnssStatusCallback(satelliteListener, null);
        } else {
            locationManager.unregisterGnssStatusCallback(satelliteListener);
        }
    }

    private boolean addLocationListeners(int timeMillis, int distanceMeters) {
        // Removing first makes each call replace the rate of the previous registration instead of
        // adding a second one.
        locationManager.removeUpdates(locationChangedListener);
        // Needs both the GPS provider turned on and fine-location permission; if either is
        // missing, no GPS listener is left attached.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeMillis, distanceMeters, locationChangedListener);
            return true;
        }
        return false;
    }

    private void updateLocation(Location location) {
        // Null or mock fixes do not reach the map, the meter or the server, but still count as bad
        // fixes.
        if (location == null || isMockLocation(location)) {
            checkGPSStatus(location);
        } else {
            showMyLocation(location);
            // Wraps the new fix together with the previous accepted position, the city flag and
            // the current fix state before the meter and sender use it.
            LocationHolder locationOnServer = new LocationHolder(location, this.location != null ? this.location.getLocation() : null, isCurrentCity(), isGPSFix(), gpsFixInSatellites);
            priceCalculator.sum(locationOnServer);
            // An ordinary send, not forced, so GPSDataRunner sends it only when checkDistance
            // finds a real change.
            gpsDataRunner.execute(locationOnServer, false);
            this.location = locationOnServer;
            StaticVariables.setLocation(this.location);

            // Runs after the field is replaced, so the accuracy check uses the fix that was just
            // accepted.
            checkGPSStatus(this.location.getLocation());
        }
    }

    private void checkGPSStatus(Location location) {
        // A fix over the accuracy limit counts as bad only when the satellite fix is also weak;
        // with 30 m as the limit, 45 m and 3 satellites counts as bad, while 45 m with 6
        // satellites resets the count.
        if (location == null || isMockLocation(location) || (location.getAccuracy() > gpsServiceMaxAccuracy && !isGPSFix())) {
            gpsBadLocationCount++;
        } else {
            gpsBadLocationCount = 0;
        }
        waitForStatus();
    }

    /**
     * Only acts while no meter runs, since the meter sets its own rate.
     */
    private void updateLocationRequest(EnumConstants.SERVICE_STATUS mStatus) {
        if (!priceCalculator.isRunning()) {
            if (mStatus == EnumConstants.SERVICE_STATUS.NO_GPS) {
                updateLocationRequest(Configs.getDriverOrderGpsDelay(), 0);
            } else if (status == EnumConstants.SERVICE_STATUS.NO_GPS) {
                updateLocationRequest(gpsServiceDelay, gpsServiceDistance);
            }
        }
    }

    private void updateLocationRequest(int timeMillis, int distanceMeters) {
        // Posted to the main thread, because the polling thread also calls this and the providers
        // are registered with the main looper.
        timeHandler.post(() -> {
            // Dropped once onDestroy has removed the listeners (a meter stopped there posts one).
            if (isClosing) return;
            // Changes the GPS provider and the fused provider together, so both work at the same
            // rate.
            addLocationListeners(timeMillis, distanceMeters);
            requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, timeMillis)
                    .setMinUpdateIntervalMillis(timeMillis)
                    .setMinUpdateDistanceMeters(distanceMeters)
                    .build());
        });
    }

    /**
     * Disconnects and then retries after the configured connect timeout; removing the queued
     * restart first keeps only one restart pending.
     */
    private void clientServerResult() {
        if (!isClosing) {
            if (tcpClient != null) {
                tcpClient.stopListener();
            }
            // Restarts polling, so the notification switches to CONNECTING while the socket is
            // down.
            waitForStatus();
            timeHandler.removeCallbacks(doRestartClientServer);
            timeHandler.postDelayed(doRestartClientServer, getResources().getInteger(R.integer.client_socket_connect_timeout));
        }
    }

    private void requestLocationUpdates(LocationRequest request) {
        // Either fine or coarse permission is enough for the fused provider, unlike the GPS
        // provider, which needs fine permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Removing before requesting replaces the current rate; callbacks arrive on the main
            // looper.
            locationClient.removeLocationUpdates(locationClientListener);
            locationClient.requestLocationUpdates(request, locationClientListener, getMainLooper());
        }
    }

    /**
     * Stamps the send time and fix state on the holder; an empty order id means no running meter,
     * so no order is attached.
     */
    private void fillLocation(LocationHolder locationOnServer, String orderId, double price, double drivingDistance, double drivingStillTime) {
        locationOnServer.setTime(System.currentTimeMillis());
        locationOnServer.setGPS(isGPSFix(), gpsFixInSatellites);
        // order part
        if (!orderId.isEmpty()) {
            OrderHolder order = new OrderHolder();
            order.setId(orderId);
            order.setPrice(price);
            order.setDrivingDistance(drivingDistance);
            order.setDrivingStillTime(drivingStillTime);
            locationOnServer.setOrder(order);
        }
    }

    private int writeToDB(LocationHolder locationOnServer) {
        // Returns the database row id of the stored fix, cast to int, which becomes the holder's
        // id.
        return (int) MainDBAdapter.getInstance(this).createRecordLocation(locationOnServer);
    }

    public void sendOrderStatus() {
        if (tcpClient != null && tcpClient.isConnected()) {
            tcpClient.send(QueryProtocol.getOrdersStatusQuery(driver));
        }
    }

    public void getDashboards() {
        if (tcpClient != null && tcpClient.isConnected()) {
            tcpClient.send(QueryProtocol.getDashboardsGetQuery(this));
        }
    }

    /**
     * Reads the stored fixes on the calling thread, then sends one per second on a new thread,
     * stopping at the first fix found while closing or disconnected.
     */
    private void sendLocationsFromDB() {
        List<LocationHolder> locations = MainDBAdapter.getInstance(this).getLocations();
        new Thread(() -> {
            for (LocationHolder locationOnServer : locations) {
                if (!isClosing && tcpClient != null && tcpClient.isConnected()) {
                    tcpClient.send(QueryProtocol.getGPSDataQuery(locationOnServer));
                } else {
                    break;
                }
                Functions.getInstance().sleep(1000);
            }
        }).start();
    }

    /**
     * With a minimum of 4, five satellites in the fix count as a fix and three do not; this choice
     * also selects which provider's updates are used.
     */
    public boolean isGPSFix() {
        return gpsFixInSatellites >= gpsSatelliteCountMin;
    }

    private boolean isMockLocation(Location location) {
        // Mock fixes are rejected only in builds that are neither debug nor run with the debugger
        // flag.
        return !BuildConfigHelper.getInstance().isDebug() && !Configs.isDebugger() && location.isFromMockProvider();
    }

    /**
     * Remembers the last fix it sent, so ordinary updates are sent only when they add something.
     */
    private class GPSDataRunner {
        private LocationHolder locationOnServer = null;

        void execute(LocationHolder locationOnServer, boolean isForcedSend, String orderId) {
            if (locationOnServer != null) {
                if (isForcedSend || checkDistance(locationOnServer)) {
                    fillLocation(locationOnServer, orderId, priceCalculator.getTotalPrice(), priceCalculator.getDrivingDistance(), priceCalculator.getDrivingStillTime());

                    // order is running then save location in db
                    if (locationOnServer.getOrder() != null) {
                        // Only fixes carrying an order are stored, and the stored ones are what
                        // sendLocationsFromDB replays after a reconnect.
                        locationOnServer.setId(writeToDB(locationOnServer));
                    }

                    if (tcpClient != null && tcpClient.isConnected()) {
                        tcpClient.send(QueryProtocol.getGPSDataQuery(locationOnServer));
                    }

                    // Set only when the fix was chosen for sending, even if the socket was down,
                    // so the next comparison is against this fix.
                    this.locationOnServer = locationOnServer;
                }
            }
        }

        void execute(LocationHolder locationOnServer, boolean isForcedSend) {
            // Attaches the meter's order id only while it runs unpaused; otherwise the empty id
            // keeps the fix out of the database.
            execute(locationOnServer, isForcedSend, (priceCalculator.isRunning() && !priceCalculator.isPaused()) ? priceCalculator.getOrder().getId() : "");
        }

        private boolean checkDistance(LocationHolder location) {
            // nothing sent yet or new location is more accurate or driver has changed position or driver stopped or driver started moving
            return locationOnServer == null
                    || locationOnServer.getAccuracy() > location.getAccuracy()
                    || locationOnServer.getDistanceTo(location) >= gpsServiceDistance
                    || (locationOnServer.getSpeed() > 0 && location.getSpeed() == 0)
                    || (locationOnServer.getSpeed() == 0 && location.getSpeed() >= 1);
        }
    }

    /**
     * Returned from onBind, so bound clients get direct access to the service instance.
     */
    public class TaksiServiceBinder extends Binder {
        public TaksiService getService() {
            return TaksiService.this;
        }
    }

    private class CustomSocketServerActions implements SocketClientInterfaces.SocketClientActions {

        private Context context;

        public CustomSocketServerActions(Context context) {
            this.context = context;
        }

        @Override
        public void onConnected() {
            if (tcpClient != null && tcpClient.isConnected()) {
                // Sent as soon as the socket connects; the answer reaches
                // onSocketServerInitialized.
                tcpClient.send(QueryProtocol.getInitializeQuery(context, driver), true, true);
            }
        }

        @Override
        public void onPositiveResult() {
            clientServerResult();
        }

        @Override
        public void onNegativeResult(int errorid) {
            // The status code is read from the driver's tag and parsed as an integer.
            int errorLogout = Integer.parseInt(driver.getTag().toString());
            // These codes stop the service; SESSION_EXPIRED stops it only when the driver is logged
            // out. Any other code refreshes the token and reconnects whether the refresh succeeds
            // or fails.
            if (errorLogout == StatusCodes.INITIALIZE || errorLogout == StatusCodes.DEVICE_NOT_REGISTERED
                    || errorLogout == StatusCodes.DRIVER_CREDITS_TOO_LOW || errorLogout == StatusCodes.DRIVER_BLOCKED
                    || errorLogout == StatusCodes.VERSION_TOO_OLD
                    || errorLogout == StatusCodes.CAR_BLOCKED || errorLogout == StatusCodes.CAR_NOT_EXISTS) {
                stopSelf();
            } else if (errorLogout == StatusCodes.SESSION_EXPIRED && !driver.isLoggedIn(context)) {
                stopSelf();
            } else {
                // Both outcomes of the token refresh lead to a reconnect through
                // clientServerResult.
                OAuthController.getInstance().refreshAccessToken(context, new OAuthAnswer(context) {

                    @Override
                    public void onSuccess(OAuthResponse answer) {
                        super.onSuccess(answer);
                        clientServerResult();
                    }

                    @Override
                    public void onError(Throwable th) {
                        clientServerResult();
                    }

                });
            }
        }

    }

    private class LocationChangedListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            // GPS provider fixes are used only while enough satellites are in the fix.
            if (isGPSFix()) {
                updateLocation(location);
            }

        }

        /**
         * Legacy provider callbacks are left empty; status is tracked through the satellite
         * callback and polling instead.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private class LocationClientListener extends LocationCallback {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Fused fixes are used only while the satellite fix is weak, so the two sources never
            // both feed updateLocation at the same moment.
            if (!isGPSFix()) {
                updateLocation(locationResult.getLastLocation());
            }
        }

    }

}
