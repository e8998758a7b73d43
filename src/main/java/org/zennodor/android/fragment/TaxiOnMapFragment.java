/*
 * Shows other drivers and a demand heat map on a Google map around the camera center, with a
 * bottom-sheet panel that holds the driver's earnings, activity, rating and work/break buttons.
 * After the map loads or the service connects, two Handler runnables on the main looper poll the
 * server. Each answer draws markers or heat-map tiles, and its status callback posts the same
 * runnable again after the configured delay, so each poll re-arms itself. The camera center
 * captured in onCameraIdle is the query point for both polls. onStop cancels both runnables,
 * clears the map and forgets the markers and overlay; onStart re-registers the dashboards listener
 * and refreshes the panel.
 */
package org.zennodor.android.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.zennodor.R;
import org.zennodor.android.activity.ControllerActivity;
import org.zennodor.android.activity.MoreActivity;
import org.zennodor.android.dialog.bottomsheet.CarTypesDialog;
import org.zennodor.android.helper.DrawableHelper;
import org.zennodor.android.holder.DriverOnMapHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.StatsHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.socketproxy.BreakAnswer;
import org.zennodor.http.answer.socketproxy.HeatMapAnswer;
import org.zennodor.http.answer.socketproxy.TaxiOnMapAnswer;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.http.request.TaxiOnMapRequest;
import org.zennodor.protocol.QueryProtocol;

public class TaxiOnMapFragment extends MapFragment implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraIdleListener {
    /**
     * Guards the remove-then-post rescheduling in sendTaxiOnMap and sendHeatMap; drawTaxiOnMap and
     * addHeatMap lock on the fragment itself instead.
     */
    private final Object lock = new Object[0];
    /**
     * Replaced by a resource value in onViewCreated. It also serves as the map's minimum zoom
     * preference and as the threshold in onCameraIdle.
     */
    private float minZoom = 14;
    /**
     * Query point for both polls. It is null until the first idle camera at or above minZoom, and
     * while it is null both polls send nothing and do not re-arm.
     */
    private LatLng target;
    /**
     * Milliseconds between taxi polls, overwritten from an integer resource in onViewCreated.
     */
    private int taxiOnMapDelay = 15000;
    /**
     * Milliseconds between heat-map polls (the default is 5 minutes), overwritten from an integer
     * resource in onViewCreated.
     */
    private int heatMapDelay = 300000;
    /**
     * Passed to HeatmapTileProvider.Builder only when the provider is first built.
     */
    private int heatMapRadius = 50;
    /**
     * Bottom edge in pixels of the panel's viewInfo child, measured after layout. A value of 0
     * means not yet measured, which makes onStart measure again.
     */
    private int viewInfoBottom = 0;
    private int actionBarSize = 0;
    /**
     * Maps a driver id to its marker, so each poll moves existing markers instead of adding
     * duplicates.
     */
    private Map<Integer, Marker> markers = new HashMap<>();
    private BitmapDescriptor markerDriverBitmap;
    /**
     * Runs both poll tasks on the main thread, where the map calls they lead to are made.
     */
    private Handler timeHandler = new Handler(Looper.getMainLooper());
    private HeatmapTileProvider provider;
    private TileOverlay overlay;
    /**
     * Runs only while isActive() holds; the request it sends posts this task again from its status
     * callback.
     */
    private Runnable taxiOnMapTask = () -> {
        if (isActive()) {
            getTaxiOnMap(requireContext());
        }
    };
    private Runnable heatMapTask = () -> {
        if (isActive()) {
            getHeatMap(requireContext());
        }
    };
    /**
     * True until the first location fix moves the camera; later fixes only redraw the search
     * circle.
     */
    private boolean firstTime = true;
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A fix that arrives before the map exists is ignored. firstTime stays true, so the
            // first fix after the map is ready still centers the camera.
            if (null != map) {
                LatLng me = new LatLng(location.getLatitude(), location.getLongitude());
                if (firstTime) {
                    // init the camera
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(me, minZoom));
                    firstTime = false;
                }
                // draw search distance
                drawSearchDistance(me, getDriver().getDriverInfo().getSearchDistance());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private View viewDriverInfo;

    /**
     * Registered in onStart and removed in onStop under the DashboardsGetProtocol key. It
     * refreshes the panel texts on each answer while the fragment is active.
     */
    private SocketClientInterfaces.OnSocketClientAnswered<?> onDashboardsGet = new SocketClientInterfaces.OnSocketClientAnswered<Object>() {
        @Override
        public void showResults(SocketClientInterfaces.Answer<Object> answer) {
            if (isActive()) {
                setUpDriverInfo(viewDriverInfo);
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<Object> answer) {

        }
    };

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.TAXI_ON_MAP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        main = inflater.inflate(R.layout.fragment_map, container, false);
        main = super.onCreateView(inflater, container, bundle);
        getControllerActivity().getMenuToggle().setDrawerIndicatorEnabled(true);
        getControllerActivity().getDrawerIndicatorHelper().show();
        return main;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Context context = requireContext();
        // Resource values replace the field defaults here.
        minZoom = functions.getResourceFloat(context, R.dimen.map_zoom_level);
        taxiOnMapDelay = getResources().getInteger(R.integer.taxi_on_map_delay);
        heatMapDelay = getResources().getInteger(R.integer.heat_map_delay);
        heatMapRadius = getResources().getInteger(R.integer.heat_map_radius);
        actionBarSize = DrawableHelper.getInstance().getDimension(context, android.R.attr.actionBarSize);

        FloatingActionButton fab = view.findViewById(R.id.btnMore);
        // Toggles the expandable button; each action button below collapses it before acting.
        fab.setOnClickListener(view1 -> setExpanded(fab, !fab.isExpanded()));

        view.findViewById(R.id.btnCarType).setOnClickListener(view1 -> {
            setExpanded(fab, false);
            new CarTypesDialog().show(getChildFragmentManager(), "CarTypes");
        });

        view.findViewById(R.id.btnTaximeter).setOnClickListener(view1 -> {
            setExpanded(fab, false);
            functions.startActivity(context, MoreActivity.class, EnumConstants.FRAGMENT.TAXIMETERS);
        });

        view.findViewById(R.id.btnLocation).setOnClickListener(view1 -> {
            setExpanded(fab, false);
            zoomCurrentLocation();
        });

        viewDriverInfo = view.findViewById(R.id.viewDriverInfo);
        // A new view's panel is measured and its buttons wired again on start.
        viewInfoBottom = 0;
        // Both stats tiles open the finances screen, each on a different tab.
        viewDriverInfo.findViewById(R.id.layoutEarned).setOnClickListener(view1 -> showFinances(context, EnumConstants.FRAGMENT.FINANCES_SUMMARY));
        viewDriverInfo.findViewById(R.id.layoutActivity).setOnClickListener(view1 -> showFinances(context, EnumConstants.FRAGMENT.FINANCES_ACTIVITY));
    }

    @Override
    public void onStart() {
        super.onStart();
        ControllerActivity activity = getControllerActivity();
        activity.refreshOrders();
        getSocketServerInterfaces().addOnAnswered("DashboardsGetProtocol", onDashboardsGet);
        // Requests fresh dashboards and redraws the panel texts from the callback.
        getDashboards(activity, holder -> setUpDriverInfo(viewDriverInfo));
        // Only a panel that is not yet measured, such as a new view, is measured and wired here.
        // setUpDriverInfo(Context) posts the measurement until after layout.
        if (viewInfoBottom <= 0) {
            setUpDriverInfo(activity);
        }
    }

    @Override
    public void onStop() {
        // Cancelling pending posts stops both polling loops. A request already in flight still
        // re-posts its task from its status callback, and the task then runs only if isActive()
        // holds.
        timeHandler.removeCallbacks(taxiOnMapTask);
        timeHandler.removeCallbacks(heatMapTask);
        // The location callback is detached only while the service is bound; setUpMyLocation
        // attaches it again.
        if (getServiceActivity().isServiceBound()) {
            getService().setOnMyLocationChanged(null);
        }
        if (map != null) {
            // map.clear() removes every marker and the heat-map overlay, so the id map and the
            // overlay are let go too. Otherwise later polls would update objects that are no
            // longer on the map instead of adding new ones.
            map.clear();
        }
        markers.clear();
        overlay = null;
        super.onStop();
        getSocketServerInterfaces().removeOnAnswered("DashboardsGetProtocol", onDashboardsGet);
    }

    @Override
    public void onMapLoaded() {
        Context context = requireContext();
        // The first taxi poll runs after 1 s and the first heat-map poll after 3 s. Both do
        // nothing until onCameraIdle has set target.
        sendTaxiOnMap(context, 1000);
        sendHeatMap(context, 3000);
        LocationHolder loc = getLocation();
        if (loc != null && map != null) {
            drawSearchDistance(loc, getDriver().getDriverInfo().getSearchDistance());
            zoomLocation(new LatLng(loc.getLatitude(), loc.getLongitude()));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Created before setUpMap registers the callbacks that lead to markers being drawn.
        markerDriverBitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_driver);
        setUpMap(googleMap);
    }

    /**
     * Called when the camera stops moving; refreshes the data around the new center
     * once the zoom is at least the configured level.
     */
    @Override
    public void onCameraIdle() {
        // Below minZoom, the target and the pending polls are left as they were. For example, with
        // minZoom 14, an idle camera at zoom 13.5 does nothing, while one at zoom 15 re-centers
        // both queries.
        if (map.getCameraPosition().zoom >= minZoom) {
            target = map.getCameraPosition().target;
            Context context = requireContext();
            // Each call cancels the pending run, so a burst of idle events within this short delay
            // collapses into one request.
            sendTaxiOnMap(context, context.getResources().getInteger(R.integer.animation_fast));
            sendHeatMap(context, 3000);
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        getControllerActivity().refreshOrders();
        // Without a map, onMapReady's setUpMap attaches the location listener instead, provided a
        // service exists.
        if (map != null) {
            setUpMyLocation();
            Context context = requireContext();
            sendTaxiOnMap(context, 1000);
            sendHeatMap(context, 3000);
            drawSearchDistance(getLocation(), getDriver().getDriverInfo().getSearchDistance());
        }
    }

    private void setUpMap(GoogleMap googleMap) {
        if (getService() != null) {
            setUpMyLocation();
        }
        googleMap.setMinZoomPreference(minZoom);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Bottom padding is 0 until the panel has been measured; setUpDriverInfo corrects it
        // afterwards.
        googleMap.setPadding(0, actionBarSize, 0, viewInfoBottom);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnMapLoadedCallback(this);
    }

    private void zoomLocation(LatLng latLon) {
        // Zooms to the default level resource rather than to minZoom.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLon, getResources().getInteger(R.integer.zoom_level_default)));
    }

    private void zoomLocation(LocationHolder loc) {
        if (loc != null) {
            zoomLocation(new LatLng(loc.getLatitude(), loc.getLongitude()));
        }
    }

    private void zoomCurrentLocation() {
        LocationHolder loc = getLocation();
        if (loc != null && map != null) {
            zoomLocation(loc);
        }
    }

    private void setUpMyLocation() {
        LocationHolder loc = getLocation();
        if (loc != null) {
            // Feeds the last known fix in directly, so the camera and the search circle appear
            // without waiting for the next update.
            locationListener.onLocationChanged(loc.getLocation());
        }
        getService().setOnMyLocationChanged(locationListener);

    }

    private void setUpDriverInfo(Context context) {
        // getBottom() is only meaningful after layout, so the measurement is posted to run once
        // the view has been laid out.
        viewDriverInfo.post(() -> {
            viewInfoBottom = viewDriverInfo.findViewById(R.id.viewInfo).getBottom();
            BottomSheetBehavior.from(viewDriverInfo).setPeekHeight(viewInfoBottom);
            if (map != null) {
                map.setPadding(0, actionBarSize, 0, viewInfoBottom);
            }
        });

        // Start work asks to leave the break and stop work asks to start one; both go through
        // setBreak.
        viewDriverInfo.findViewById(R.id.btnStartWork).setOnClickListener(view -> setBreak(context, false));
        viewDriverInfo.findViewById(R.id.btnStopWork).setOnClickListener(view -> setBreak(context, true));
        setUpDriverInfo(viewDriverInfo);
    }

    private void setUpDriverInfo(View view) {
        StatsHolder stats = getDriver().getStats();
        ((TextView) view.findViewById(R.id.textEarned)).setText(functions.formatPrice(stats.getPrice()));
        ((TextView) view.findViewById(R.id.textActivity)).setText(String.format(Locale.ENGLISH, "%.0f %%", stats.getActivity()));
        ((TextView) view.findViewById(R.id.textRating)).setText(String.format(Locale.ENGLISH, "%.1f", stats.getRating()));

        boolean isBreak = getDriver().isBreak();
        view.findViewById(R.id.btnStartWork).setVisibility(isBreak ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.btnStopWork).setVisibility(isBreak ? View.INVISIBLE : View.VISIBLE);

        // While working, the peek height is the measured panel height; otherwise it is automatic.
        // For example, with viewInfoBottom 320 and no break, the peek and the bottom map padding
        // are both 320. On a break the peek is PEEK_HEIGHT_AUTO and the padding is the whole panel
        // height.
        int bottom = viewInfoBottom > 0 && !isBreak ? viewInfoBottom : 0;
        BottomSheetBehavior.from(viewDriverInfo).setPeekHeight(bottom > 0 ? bottom : BottomSheetBehavior.PEEK_HEIGHT_AUTO);
        if (map != null) {
            map.setPadding(0, actionBarSize, 0, isBreak ? view.getHeight() : bottom);
        }
    }

    /**
     * Nothing is scheduled while the driver is not logged in.
     */
    private void sendTaxiOnMap(Context context, int delay) {
        synchronized (lock) {
            if (getDriver().isLoggedIn(context)) {
                // Remove-then-post keeps at most one pending run, and each call restarts the
                // countdown with its own delay.
                timeHandler.removeCallbacks(taxiOnMapTask);
                timeHandler.postDelayed(taxiOnMapTask, delay);
            }
        }
    }

    /**
     * Uses the same single-pending scheduling as sendTaxiOnMap, applied to the heat-map task.
     */
    private void sendHeatMap(Context context, long delay) {
        synchronized (lock) {
            if (getDriver().isLoggedIn(context)) {
                timeHandler.removeCallbacks(heatMapTask);
                timeHandler.postDelayed(heatMapTask, delay);
            }
        }
    }

    /**
     * Removes from the map, and from markers, every entry whose id is absent from the new list; a
     * null list removes them all.
     */
    private void clearMarkers(List<DriverOnMapHolder> drivers) {
        List<Integer> list = new ArrayList<>();
        if (drivers != null) {
            list.addAll(drivers.stream().map(DriverOnMapHolder::getId).collect(Collectors.toList()));
        }
        // Entries are dropped through the iterator, because removing from the map while iterating
        // its entry set otherwise throws ConcurrentModificationException.
        Iterator<Map.Entry<Integer, Marker>> iterator = markers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Marker> entry = iterator.next();
            if (!list.contains(entry.getKey())) {
                entry.getValue().remove();
                iterator.remove();
            }
        }
    }

    /**
     * Stale markers are removed first. Then each driver either gets a new marker or has its
     * existing one moved and rotated. Nothing happens when there is no map.
     */
    private synchronized void drawTaxiOnMap(List<DriverOnMapHolder> drivers) {
        if (null == map) {
            return;
        }
        clearMarkers(drivers);
        if (drivers != null) {
            LatLng latLon;
            Marker marker;
            for (DriverOnMapHolder driver : drivers) {
                latLon = new LatLng(driver.getLat(), driver.getLng());
                marker = markers.get(driver.getId());
                if (marker == null) {
                    // The centered anchor makes the bearing rotation turn the icon about its
                    // middle.
                    MarkerOptions options = new MarkerOptions()
                            .position(latLon)
                            .icon(markerDriverBitmap)
                            .anchor(0.5f, 0.5f)
                            .rotation(driver.getBearing());
                    markers.put(driver.getId(), map.addMarker(options));
                } else {
                    marker.setPosition(latLon);
                    marker.setRotation(driver.getBearing());
                }
            }
        }
    }

    private synchronized void addHeatMap(List<WeightedLatLng> list) {
        // An empty answer only hides the overlay, keeping the provider and overlay for the next
        // non-empty answer.
        if (list.isEmpty()) {
            if (overlay != null) {
                overlay.setVisible(false);
            }
        } else {
            if (provider == null) {
                // The provider is built once; later answers only swap its data, so its radius
                // stays as first built.
                provider = new HeatmapTileProvider.Builder().weightedData(list).radius(heatMapRadius).build();
            } else {
                provider.setWeightedData(list);
            }
            if (map != null) {
                if (overlay == null) {
                    overlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
                } else {
                    // The overlay caches tiles drawn from the old data; clearing the cache makes
                    // the map fetch tiles from the updated provider.
                    overlay.clearTileCache();
                }
                if (overlay != null) {
                    overlay.setVisible(true);
                }
            }
        }
    }

    /**
     * The success callback draws the markers, and the status callback re-posts the poll after
     * taxiOnMapDelay; together they form the loop started by sendTaxiOnMap.
     */
    private void getTaxiOnMap(Context context) {
        if (target != null) {
            HttpHelper.getInstance().call(context, new TaxiOnMapRequest(context, target.latitude, target.longitude), new TaxiOnMapAnswer(context, holder -> {
                        drawTaxiOnMap(holder.getData().getList());
                    }, status -> {
                        sendTaxiOnMap(context, taxiOnMapDelay);
                    }
            ));
        }
    }

    /**
     * The same loop as getTaxiOnMap: the answer feeds addHeatMap, and the status callback re-posts
     * after heatMapDelay.
     */
    private void getHeatMap(Context context) {
        if (target != null) {
            HttpHelper.getInstance().call(context, new SocketProxyRequest(context, QueryProtocol.getHeatMapJson(target.latitude, target.longitude)), new HeatMapAnswer(context, holder -> {
                        addHeatMap(holder.getData().getList());
                    }, status -> {
                        sendHeatMap(context, heatMapDelay);
                    }
            ));
        }
    }

    private void setExpanded(FloatingActionButton fab, boolean state) {
        fab.setExpanded(state);
        fab.setImageResource(state ? R.drawable.ic_unfold_less : R.drawable.ic_unfold_more);
        // Turns the icon 225 degrees when expanded and back to 0 when collapsed, over the fast
        // animation duration.
        fab.animate().setDuration(getResources().getInteger(R.integer.animation_fast)).rotation(fab.isExpanded() ? 225 : 0);
    }

    /**
     * isBreak true asks the server for a break. When the answer arrives, the panel is redrawn from
     * the driver state.
     */
    private void setBreak(Context context, boolean isBreak) {
        HttpHelper.getInstance().call(context, new SocketProxyRequest(context, QueryProtocol.getBreakJson(isBreak)), new BreakAnswer(context, status -> {
            setUpDriverInfo(viewDriverInfo);
        }));
    }

    private void showFinances(Context context, EnumConstants.FRAGMENT type) {
        Bundle bundle = new Bundle();
        // The finances screen learns which tab to open from the enum name stored under
        // viewPagerPage.
        bundle.putString("viewPagerPage", type.name());
        functions.startActivity(context, MoreActivity.class, EnumConstants.FRAGMENT.FINANCES, bundle);
    }
}
