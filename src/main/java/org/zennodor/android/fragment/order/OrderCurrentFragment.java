/*
 * Shows the driver's current order over a map, with a bottom sheet holding one of three panels
 * (new, in progress, client boarded), picked by checkOrderStatus from the order's status.
 * onCreateView resolves the order, onViewCreated builds the shared OrderHelper and wires the
 * sheet, and onStart registers a socket listener that reruns checkOrderStatus and refreshOrders on
 * each orders-list answer. onStop and doneOrder undo that registration through stop. Countdown
 * timers show the time left and can encourage the order when they end. Driver actions (start trip,
 * release, cancel, delay) go through bottom-sheet dialogs and end in OrderHelper calls. The
 * canceled and paid states finish the activity once, guarded by the finished flag.
 */
package org.zennodor.android.fragment.order;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.prilevel.androidtools.interfaces.DIALOG_MODE;
import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.zennodor.R;
import org.zennodor.android.activity.ControllerActivity;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.controller.PriceCalculatorController;
import org.zennodor.android.dialog.bottomsheet.OrderMoreDialog;
import org.zennodor.android.dialog.bottomsheet.OrderOfferedDialog;
import org.zennodor.android.dialog.bottomsheet.SelectPaymentTypeDialog;
import org.zennodor.android.dialog.bottomsheet.SelectReasonDialog;
import org.zennodor.android.dialog.bottomsheet.SelectTimeDialog;
import org.zennodor.android.fragment.MapFragment;
import org.zennodor.android.helper.DrawableHelper;
import org.zennodor.android.helper.NavigationHelper;
import org.zennodor.android.helper.OrderHelper;
import org.zennodor.android.helper.OrderUIHelper;
import org.zennodor.android.helper.ToastHelper;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.MapRouteHolder;
import org.zennodor.android.holder.ReasonHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.holder.order.OrderStatusHolder;
import org.zennodor.android.interfaces.Address;
import org.zennodor.android.interfaces.GpsData;
import org.zennodor.android.interfaces.OnSingleClickListener;
import org.zennodor.android.services.TaksiService;
import org.zennodor.constants.EnumConstants;
import org.zennodor.protocol.ConstantsProtocol;
import org.zennodor.ui.AddressesView;

/**
 * setUpMap registers this fragment as the map-loaded callback, so onMapLoaded draws the client
 * marker only after the map has rendered.
 */
public class OrderCurrentFragment extends MapFragment implements GoogleMap.OnMapLoadedCallback {
    /**
     * Private monitor used only by cancelCountDownTimer; the zero-length array just serves as a
     * lock object.
     */
    private final Object lock = new Object[0];

    private BottomSheetBehavior<View> bottomSheetBehavior;
    private View viewOrderInfo;
    private View viewOrderNew;
    private View viewOrderInProgress;
    private View viewOrderClientBoarded;
    /**
     * Bottom padding given to the map so its content stays above the sheet; it stays 0 until
     * setUpOrder measures the sheet, and it is only measured when bottomSheetMarginStart is 0 or
     * less.
     */
    private int viewOrderInfoSize = 0;
    private int bottomSheetMarginStart = 0;
    private String labelMinutes;
    /**
     * At most one timer is meant to run; each scheduler cancels the previous one before assigning
     * a new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * The route's start slot holds the client marker; drawClient adds a marker only while the slot
     * is empty, and removeClient and onStop empty it.
     */
    private MapRouteHolder mapRoute = new MapRouteHolder();
    /**
     * Makes onMapLoaded zoom to the pickup point only on the first load, not each time the map
     * reloads.
     */
    private boolean firstTime = true;
    private BitmapDescriptor markerClientBitmap;
    private OrderHelper orderHelper;
    /**
     * Set once the canceled or paid branch of checkOrderStatus has run, so repeated list answers
     * do not show the closing dialog again.
     */
    private boolean finished = false;

    /**
     * Identifier the activity uses to tell which fragment is showing.
     */
    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.ORDER_CURRENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into main before super.onCreateView runs, and the value super
        // returns then replaces main.
        main = inflater.inflate(R.layout.fragment_order_current, container, false);
        main = super.onCreateView(inflater, container, savedInstanceState);
        getControllerActivity().getDrawerIndicatorHelper().hide();
        getControllerActivity().setFullscreen();
        // Replaces the current order with the instance from the driver's orders list; the result
        // may be null, which onViewCreated and onStart check for.
        setCurrentOrder(getOrder(getControllerActivity(), getCurrentOrder()));
        return main;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no order nothing is wired, and onStart then finishes the activity.
        if (getCurrentOrder() == null) {
            return;
        }

        // The single helper shared by all panels, timers and the orders-list listener for this
        // order.
        orderHelper = new OrderHelper(getControllerActivity(), getCurrentOrder(), getSocketServerInterfaces());
        labelMinutes = getString(R.string.template_minutes);
        bottomSheetMarginStart = getResources().getDimensionPixelSize(R.dimen.bottom_sheet_margin_start);

        viewOrderInfo = view.findViewById(R.id.viewOrderInfo);

        viewOrderNew = view.findViewById(R.id.viewOrderNew);
        viewOrderInProgress = view.findViewById(R.id.viewOrderInProgress);
        viewOrderClientBoarded = view.findViewById(R.id.viewOrderClientBoarded);

        // The sheet behaviour wraps the panel container, so every panel shares one expand and peek
        // setup.
        bottomSheetBehavior = BottomSheetBehavior.from(viewOrderInfo);
        // The location button frames the whole route when one exists and falls back to the
        // driver's own position.
        view.findViewById(R.id.btnLocation).setOnClickListener(v -> {
            if (mapRoute.isExists()) {
                zoomRoute();
            } else {
                zoomCurrentLocation();
            }
        });
        setUpOrder();
    }

    /**
     * Status is checked on each start, so the panel matches any change that came in while the
     * fragment was stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        ControllerActivity controllerActivity = getControllerActivity();
        if (getCurrentOrder() == null) {
            getControllerActivity().finish();
        } else {
            // Registered here and removed in stop, so list updates reach the fragment only while
            // it is started.
            getSocketServerInterfaces().addOnAnswered("OrdersListProtocol", onOrdersListChanged);
            checkOrderStatus(controllerActivity, orderHelper);
            // The activity intent may carry an error, a prior-order id or an offered-order id,
            // which refreshOrders handles in that order.
            refreshOrders(controllerActivity, controllerActivity.getIntent());
        }
    }

    /**
     * map.clear removes the client marker, so its reference is dropped as well; otherwise
     * drawClient would see a stale start and never redraw it after a restart.
     */
    @Override
    public void onStop() {
        TaksiService service = getService();
        if (service != null) {
            service.setOnMyLocationChanged(null);
        }

        if (map != null) {
            map.clear();
            mapRoute.setStart(null);
        }
        stop();
        super.onStop();
    }

    /**
     * Once the client has boarded, the marker goes on the destination; before that it goes on the
     * pickup address.
     */
    @Override
    public void onMapLoaded() {
        LocationHolder location = getLocation();
        if (map != null) {
            OrderHolder order = getCurrentOrder();
            if (order != null) {
                drawClient(order.getStatus().isClientBoarded() ? order.getAddressTo() : order.getAddressFrom());
                if (firstTime) {
                    zoomLocation(order.getAddressFrom());
                    firstTime = false;
                }
            }
            // The search-distance circle is drawn around the driver's location whether or not an
            // order is set.
            drawSearchDistance(location, getDriver().getDriverInfo().getSearchDistance());
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // The marker bitmap must exist before setUpMap registers the load callback, since
        // onMapLoaded draws the marker with it.
        markerClientBitmap = BitmapDescriptorFactory
                .fromBitmap(DrawableHelper.getInstance().getBitmap(getResources(), R.drawable.marker_client, R.dimen.map_marker_size));
        setUpMap(map);
    }

    /**
     * Covers the case where the map was ready before the service connected; setUpMap covers the
     * opposite order.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if (map != null) {
            setUpMyLocation();
            drawSearchDistance(getLocation(), getDriver().getDriverInfo().getSearchDistance());
        }
    }

    /**
     * Takes the id from the current order, or else from the "current_order_id" extra; for example,
     * with no current order and the extra "42" it returns the list's entry for "42". When neither
     * gives an id, null is passed to the lookup.
     */
    private OrderHolder getOrder(FragmentActivity activity, OrderHolder currentOrder) {
        String id = null;
        if (currentOrder != null) {
            id = currentOrder.getId();
        }
        if (id == null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                id = extras.getString("current_order_id");
            }
        }
        return getDriver().getOrders().get(id);
    }

    /**
     * The service check is needed because setUpMyLocation registers the listener on the service
     * without checking it.
     */
    private void setUpMap(GoogleMap map) {
        if (getService() != null) {
            setUpMyLocation();
        }

        map.setMinZoomPreference(10f);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The padding may still be 0 here if the sheet has not been measured; setUpOrder applies
        // it again after layout.
        map.setPadding(0, 0, 0, viewOrderInfoSize);
        map.setOnMapLoadedCallback(this);
    }

    /**
     * Runs each time a panel becomes visible, because the sheet's height changes with the panel it
     * shows.
     */
    private void setUpOrder() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Posting delays the measurement until after layout, when getHeight returns the real
        // height instead of 0.
        viewOrderInfo.post(() -> {
            if (bottomSheetMarginStart <= 0) {
                viewOrderInfoSize = viewOrderInfo.getHeight();
                if (map != null) {
                    map.setPadding(0, 0, 0, viewOrderInfoSize);
                }
            }
            // Setting the peek height to the full height keeps the whole panel visible even when
            // the sheet collapses.
            bottomSheetBehavior.setPeekHeight(viewOrderInfo.getHeight());
        });
    }

    /**
     * Listeners are wired only on the first display; the status callback given to OrderUIHelper
     * finishes the activity.
     */
    private void setUpOrderNew(FragmentActivity activity, OrderHelper orderHelper, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            new OrderUIHelper(orderHelper).setUpOrderNew(activity, view, getChildFragmentManager(), null,
                    status -> activity.finish());
            view.setVisibility(View.VISIBLE);
            setUpOrder();
        }
        // Runs on every status check, but adds nothing once a marker already exists.
        drawClient(orderHelper.getOrder().getAddressFrom());
    }

    private void setUpOrderInProgress(FragmentActivity activity, OrderHelper orderHelper, View view) {
        OrderHolder order = orderHelper.getOrder();
        OrderStatusHolder status = order.getStatus();
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        View btnDelayed = view.findViewById(R.id.btnDelayed);
        TextView textDuration = view.findViewById(R.id.textDuration);
        // The visibility guard attaches the listeners once; everything after the guard runs on
        // every status check.
        if (view.getVisibility() != View.VISIBLE) {
            new OrderUIHelper(orderHelper).setUpAddressAndComment(view);
                view.findViewById(R.id.btnMore).setOnClickListener(v ->
                        new OrderMoreDialog(order, () -> cancelOrder(activity, orderHelper))
                                .show(getChildFragmentManager(), "OrderMore"));
            // A single press first encourages the order; once encouraged, the same button boards
            // the client.
            btnSubmit.setOnClickListener((OnSingleClickListener) v -> {
                if (orderHelper.getOrder().getStatus().isEncourage()) {
                    clientBoarded(activity, orderHelper);
                } else {
                    encourageOrder(activity, orderHelper);
                }
            });
            // After a delay is accepted, the countdown restarts from the new arrival time.
            btnDelayed.setOnClickListener(v ->
                    new SelectTimeDialog(delay ->
                            orderHelper.delayOrder(delay, holder -> scheduleTimeLeft(orderHelper, textDuration, btnDelayed)))
                            .show(getChildFragmentManager(), "SelectTime"));
            view.setVisibility(View.VISIBLE);
            setUpOrder();
        }
        // Once encouraged, the destination's visibility follows the helper and delaying is no
        // longer offered.
        if (status.isEncourage()) {
            ((AddressesView) view.findViewById(R.id.layoutAddressFromTo)).setAddressToVisibility(this.orderHelper.isAddressToVisible());
            btnDelayed.setVisibility(View.GONE);
        } else {
            btnDelayed.setVisibility(View.VISIBLE);
        }
        drawClient(order.getAddressFrom());
        // With both encourage flags set the countdown stops at zero; with only the first, prior
        // orders count to arrival and others to the encourage deadline; with neither, the driver
        // counts to arrival and navigation opens.
        if (status.isEncourage1()) {
            if (status.isEncourage2()) {
                cancelCountDownTimer(textDuration);
            } else {
                if (order.isPrior()) {
                    scheduleTimeLeft(orderHelper, textDuration, btnDelayed);
                } else {
                    scheduleEncourage(orderHelper, textDuration);
                }
            }
            btnSubmit.setText(R.string.text_start_trip);
        } else {
            scheduleTimeLeft(orderHelper, textDuration, btnDelayed);
            openNavigation(order);
        }
    }

    /**
     * The price callback is only registered while none is set; stop clears it, so a restarted
     * fragment registers again.
     */
    private void setUpOrderClientBoarded(FragmentActivity activity, OrderHelper orderHelper, View view) {
        PriceCalculatorController calculatorController = PriceCalculatorController.getInstance();
        OrderHolder order = orderHelper.getOrder();
        if (calculatorController.getOnChanged() == null) {
            TextView textPrice = view.findViewById(R.id.textPrice);
            TextView textFareDistance = view.findViewById(R.id.textFareDistance);
            TextView textFareDuration = view.findViewById(R.id.textFareDuration);
            TextView textTripData = view.findViewById(R.id.textTripData);
            calculatorController.setOnChanged((orderId, totalCost, totalCostDistance, totalCostDuration, distance, duration) -> {
                textPrice.setText(functions.formatPrice(totalCost));
                textFareDistance.setText(functions.formatPrice(totalCostDistance));
                textFareDuration.setText(functions.formatPrice(totalCostDuration));
                // Distance is divided by 1000 for display, so 2500 shows as 2.5.
                textTripData.setText(activity.getString(R.string.template_trip_data, functions.getMinutes(duration), distance / 1000d));
            });
            // Pushes the current values right away instead of waiting for the next price change.
            calculatorController.notifyOnChanged();
        }

        if (view.getVisibility() != View.VISIBLE) {
            AddressesView layoutAddressFromTo = view.findViewById(R.id.layoutAddressFromTo);
            // After boarding, the panel's only address is the destination, shown in the from slot.
            layoutAddressFromTo.setAddressFrom(order.getAddressTo());
            layoutAddressFromTo.setAddressToVisibility(false);

            TextView textComment = view.findViewById(R.id.textComment);
            textComment.setText(order.getComments());
            textComment.setVisibility(TextUtils.isEmpty(textComment.getText()) ? View.GONE : View.VISIBLE);

            view.findViewById(R.id.btnMore).setOnClickListener(v ->
                    new OrderMoreDialog(order, () -> cancelOrder(activity, orderHelper))
                            .show(getChildFragmentManager(), "OrderMore"));
            view.findViewById(R.id.btnSubmit).setOnClickListener((OnSingleClickListener) v -> clientReleased(activity, orderHelper));
            view.setVisibility(View.VISIBLE);
            setUpOrder();
            // No countdown applies after boarding; null leaves the duration text as it is.
            cancelCountDownTimer(null);
            // The pickup marker is removed first, because drawClient only adds a marker while none
            // exists; this lets the destination marker be placed.
            removeClient();
            openNavigation(order);
        }
        drawClient(order.getAddressTo());
    }

    /**
     * Uses the default zoom level from the integer resource.
     */
    private void zoomLocation(LatLng latLng) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, getResources().getInteger(R.integer.zoom_level_default)));
    }

    /**
     * Ignores a null address, so callers need no check of their own.
     */
    private void zoomLocation(GpsData gpsData) {
        if (gpsData != null) {
            zoomLocation(new LatLng(gpsData.getLat(), gpsData.getLng()));
        }
    }

    private void zoomLocation(LocationHolder location) {
        if (location != null) {
            zoomLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Does nothing when the location is unknown or the map is not ready.
     */
    private void zoomCurrentLocation() {
        LocationHolder location = getLocation();
        if (location != null && map != null) {
            zoomLocation(location);
        }
    }

    private void zoomRoute() {
        if (map != null) {
            // The camera update comes from the route holder, which callers only use after isExists
            // returns true.
            map.animateCamera(mapRoute.getCamera());
        }
    }

    /**
     * Feeds the last known location to the listener right away, so the circle is drawn before the
     * service's first update arrives.
     */
    private void setUpMyLocation() {
        LocationHolder location = getLocation();
        if (location != null) {
            locationListener.onLocationChanged(location.getLocation());
        }
        getService().setOnMyLocationChanged(locationListener);
    }

    /**
     * Also called with the destination, despite the parameter name; addresses with no location are
     * skipped.
     */
    private void drawClient(Address addressFrom) {
        if (map != null) {
            if (mapRoute.getStart() == null && addressFrom != null && addressFrom.hasLocation()) {
                mapRoute.setStart(map.addMarker(new MarkerOptions().position(new LatLng(addressFrom.getLat(), addressFrom.getLng()))
                        .icon(markerClientBitmap)));
            }
        }
    }

    private void removeClient() {
        if (mapRoute.getStart() != null) {
            if (map != null) {
                mapRoute.getStart().remove();
            }
            // The reference is cleared even without a map, so a later drawClient can add a fresh
            // marker.
            mapRoute.setStart(null);
        }
    }

    /**
     * The flag is reset after launching, so later status checks on the same order do not reopen
     * navigation.
     */
    private void openNavigation(OrderHolder order) {
        if (order.isOpenNavigation()) {
            new NavigationHelper(requireContext(), order).openNavigation();
            order.setOpenNavigation(false);
        }
    }

    /**
     * Shared teardown for onStop and doneOrder: listener removal, price callback removal and timer
     * cancel.
     */
    private void stop() {
        getSocketServerInterfaces().removeOnAnswered("OrdersListProtocol", onOrdersListChanged);
        PriceCalculatorController.getInstance().setOnChanged(null);
        cancelCountDownTimer();
    }

    /**
     * Cancels and clears under the lock; the schedulers assign the new timer outside it.
     */
    private void cancelCountDownTimer() {
        synchronized (lock) {
            if (this.countDownTimer != null) {
                this.countDownTimer.cancel();
                this.countDownTimer = null;
            }
        }
    }

    /**
     * Timer length is 1000 + (arrival − now); for example, arrival 90,000 ms ahead gives 91,000
     * ms, and the first tick shows 91 seconds. If the arrival time has passed, CountDownTimer
     * calls onFinish without ticking.
     */
    private void scheduleTimeLeft(OrderHelper orderHelper, TextView textDuration, View btnDelayed) {
        OrderHolder order = orderHelper.getOrder();
        // The delay button is hidden until 60 seconds or less remain, and it is only shown again
        // for non-prior orders.
        btnDelayed.setVisibility(View.GONE);
        cancelCountDownTimer();
        countDownTimer = new TimeLeftTimer(1000L + (orderHelper.getTimeToArrive() - System.currentTimeMillis())) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks are ignored once the order has left the in-progress state, so a late tick
                // cannot overwrite a newer panel.
                if (order.getStatus().isOrderInProgress()) {
                    int duration = (int) (millisUntilFinished / 1000);
                    textDuration.setText(functions.getTimeLeftText(labelMinutes, duration));
                    if (duration <= 60 && !order.isPrior()) {
                        btnDelayed.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Only prior orders are encouraged automatically when time runs out, with no
                // reason.
                if (order.isPrior()) {
                    encourageOrder(orderHelper, getLocation(), null);
                }
            }
        }.start();
    }

    /**
     * Counts down to the encourage deadline from the helper and always encourages the order, with
     * no reason, when it ends.
     */
    private void scheduleEncourage(OrderHelper orderHelper, TextView textDuration) {
        OrderHolder order = orderHelper.getOrder();
        cancelCountDownTimer();
        countDownTimer = new TimeLeftTimer(orderHelper.getEncourageTimeLeft(false)) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (order.getStatus().isOrderInProgress()) {
                    int duration = (int) (millisUntilFinished / 1000);
                    textDuration.setText(functions.getTimeLeftText(labelMinutes, duration));
                }
            }

            @Override
            public void onFinish() {
                encourageOrder(orderHelper, getLocation(), null);
            }
        }.start();
    }

    /**
     * Sets the label to zero minutes before cancelling; a null view skips the label.
     */
    private void cancelCountDownTimer(TextView textDuration) {
        if (textDuration != null) {
            textDuration.setText(functions.getTimeLeftText(labelMinutes, 0));
        }
        cancelCountDownTimer();
    }

    /**
     * Needs a valid GPS fix; the chosen reason is passed directly to the helper's cancelOrder.
     */
    private void cancelOrder(Context context, OrderHelper orderHelper) {
        if (functions.isCorrectLocation(getLocation())) {
            new SelectReasonDialog(orderHelper.getCancelReasons(), orderHelper::cancelOrder)
                    .show(getChildFragmentManager(), "SelectCancelReason");
        } else {
            ToastHelper.makeText(context, R.string.msg_gps, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refused when the sorted orders list holds another order that blocks encouragement, as
     * decided by the helper.
     */
    private void encourageOrder(Context context, OrderHelper orderHelper) {
        if (orderHelper.isAvailableEncourage(getDriver().getOrders().getSorted())) {
            encourageOrder(context, orderHelper, getLocation());
        } else {
            ToastHelper.makeText(context, R.string.error_exist_undone_order, Toast.LENGTH_SHORT).show();
        }
    }

    private void clientBoarded(Context context, OrderHelper orderHelper) {
        LocationHolder location = getLocation();
        if (functions.isCorrectLocation(location)) {
            // Stores the automatic-navigation setting on the order, so the boarded panel's
            // openNavigation call opens it only if it is enabled.
            orderHelper.getOrder().setOpenNavigation(functions.isNavigationOpenAutomatic(context));
            orderHelper.clientBoarded(location);
        } else {
            ToastHelper.makeText(context, R.string.msg_gps, Toast.LENGTH_SHORT).show();
        }
    }

    private void clientReleased(Context context, OrderHelper orderHelper) {
        LocationHolder location = getLocation();
        // GPS data is sent before the validity check, so it goes out even when the release is
        // refused.
        getService().sendGPSData();
        if (functions.isCorrectLocation(location)) {
            clientRelease(orderHelper, location);
        } else {
            ToastHelper.makeText(context, R.string.msg_gps, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Company clients pick a payment type; every other client is released with the standard type
     * at once.
     */
    private void clientRelease(OrderHelper orderHelper, LocationHolder location) {
        OrderHolder order = orderHelper.getOrder();
        if (order.isClientCompany()) {
            new SelectPaymentTypeDialog(new CustomOnPaymentTypeSelected(orderHelper, location),
                    order.isShowFullPaymentTypes()).show(getChildFragmentManager(), "SelectPaymentType");
        } else {
            orderHelper.clientReleased(ConstantsProtocol.PAYMENT_TYPE.STANDARD, location);
        }
        // The first dialog uses the order's own flag; any later release of this order offers the
        // full list of payment types.
        order.setShowFullPaymentTypes(true);
    }

    /**
     * No reason is asked for once the first encourage stage is reached or the driver is near the
     * client; otherwise a valid fix and a reason are both required.
     */
    private void encourageOrder(Context context, OrderHelper orderHelper, LocationHolder location) {
        OrderHolder order = orderHelper.getOrder();
        if (order.getStatus().isEncourage1() || order.getStatus().isNearClient()) {
            encourageOrder(orderHelper, location, null);
        } else {
            if (functions.isCorrectLocation(location)) {
                new SelectReasonDialog(orderHelper.getEncourageReasons(),
                        reasonHolder -> encourageOrder(orderHelper, location, reasonHolder))
                        .show(getChildFragmentManager(), "SelectEncourageReason");
            } else {
                ToastHelper.makeText(context, R.string.msg_gps, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Single point where encouragement reaches the helper; the reason is null for automatic and
     * no-reason cases.
     */
    private void encourageOrder(OrderHelper orderHelper, LocationHolder location, ReasonHolder reasonHolder) {
        orderHelper.encourageOrder(location, reasonHolder);
    }

    /**
     * Stops the listeners and the timer before finishing, so no late answer touches the closing
     * views.
     */
    private void doneOrder(FragmentActivity activity) {
        stop();
        activity.finish();
    }

    /**
     * An error message takes precedence; only if none is shown is a prior order tried, and only if
     * that shows nothing is the offered order tried.
     */
    public synchronized void refreshOrders(ControllerActivity<?> controllerActivity, Intent intent) {
        if (intent != null) {
            if (!functions.showErrorMessage(controllerActivity, intent)) {
                if (!controllerActivity.showPriorOrder(functions.getExtraString(intent, "priorId"),
                        getChildFragmentManager())) {
                    showOfferingOrder(controllerActivity, functions.getExtraString(intent, "offeringId"));
                }
            }
        }
    }

    /**
     * An empty id or an unknown order shows nothing; the offer gets its own helper, separate from
     * the current order's.
     */
    private void showOfferingOrder(ControllerActivity<?> controllerActivity, String id) {
        OrderHolder orderHolder = TextUtils.isEmpty(id) ? null : getDriver().getOrders().get(id);
        if (orderHolder != null) {
            new OrderOfferedDialog(new OrderHelper(controllerActivity, orderHolder, getSocketServerInterfaces()))
                    .show(getChildFragmentManager(), "OrderOffered");
        }
    }

    /**
     * The dialog's result becomes the reason for a release paid by the client's company.
     */
    private void showCodeConfirmDialog(OrderHelper orderHelper, LocationHolder location) {
        CustomOnDialogResult onDialogResult = new CustomOnDialogResult(orderHelper, ConstantsProtocol.PAYMENT_TYPE.CLIENT_COMPANY, location);
        DialogFragmentController.make(new DialogParamsHolder()
                        .setOrder(orderHelper.getOrder())
                        .setReasons(orderHelper.getCodeFailureReasons())
                        .setMode(EnumConstants.DIALOG_MODE.CODE_CONFIRM)
                        .setTitle(getString(R.string.text_confirm_code))
                        .setOnDialogResult(onDialogResult),
                getChildFragmentManager())
                .show();
    }

    /**
     * Like the code dialog but with no reason list, and the release uses the coupon payment type.
     */
    private void showEnterCouponDialog(OrderHelper orderHelper, LocationHolder location) {
        CustomOnDialogResult onDialogResult = new CustomOnDialogResult(orderHelper, ConstantsProtocol.PAYMENT_TYPE.COUPON, location);
        DialogFragmentController.make(new DialogParamsHolder()
                        .setOrder(orderHelper.getOrder())
                        .setMode(EnumConstants.DIALOG_MODE.ENTER_COUPON)
                        .setTitle(getString(R.string.text_enter_coupon))
                        .setOnDialogResult(onDialogResult),
                getChildFragmentManager())
                .show();
    }

    /**
     * Called from onStart and from the socket listener, hence synchronized; each active state
     * hides the other panels before setting up its own.
     */
    private synchronized void checkOrderStatus(FragmentActivity activity, OrderHelper orderHelper) {
        OrderHolder order = orderHelper.getOrder();
        OrderStatusHolder status = order.getStatus();
        switch (status.getCurrent()) {
            case ORDER_NEW:
                viewOrderInProgress.setVisibility(View.GONE);
                viewOrderClientBoarded.setVisibility(View.GONE);

                setUpOrderNew(activity, orderHelper, viewOrderNew);
                break;
            case ORDER_IN_PROGRESS:
                viewOrderNew.setVisibility(View.GONE);
                viewOrderClientBoarded.setVisibility(View.GONE);

                setUpOrderInProgress(activity, orderHelper, viewOrderInProgress);
                break;
            case CLIENT_BOARDED:
                viewOrderNew.setVisibility(View.GONE);
                viewOrderInProgress.setVisibility(View.GONE);

                setUpOrderClientBoarded(activity, orderHelper, viewOrderClientBoarded);
                break;
            case ORDER_CANCELED:
                // The finished guard stops later list answers from repeating the cleanup or the
                // dialog.
                if (!finished) {
                    finished = true;
                    viewOrderNew.setVisibility(View.GONE);
                    viewOrderInProgress.setVisibility(View.GONE);
                    viewOrderClientBoarded.setVisibility(View.GONE);

                    removeClient();

                    // A cancel by the client is explained in a dialog with its reason, and the
                    // activity finishes when it is dismissed; any other cancel finishes at once.
                    if (status.isCanceledByClient()) {
                        fragmentController.dismissDialog(getChildFragmentManager());
                        notificationController.cancel(EnumConstants.NOTIFICATION_CHANNEL.MAIN.getId());
                        DialogFragmentController.make(new DialogParamsHolder()
                                        .setMode(EnumConstants.DIALOG_MODE.ERROR)
                                        .setTitle(getString(R.string.text_order_canceled))
                                        .setMessage(activity.getString(R.string.msg_order_canceled, order.getCancelReason().getTitle()))
                                        .setOnClickListener((dialog, which) -> doneOrder(activity)),
                                getChildFragmentManager())
                                .show();
                    } else {
                        doneOrder(activity);
                    }
                }
                break;
            // The boarded panel is left alone until payment is confirmed or the wait dialog takes
            // its place.
            case CLIENT_RELEASED:
                viewOrderNew.setVisibility(View.GONE);
                viewOrderInProgress.setVisibility(View.GONE);

                removeClient();
                // Once payment is confirmed, trip info is shown once and dismissing it finishes
                // the activity.
                if (order.isPayConfirmed()) {
                    if (!finished) {
                        finished = true;
                        fragmentController.dismissDialog(getChildFragmentManager());
                        DialogFragmentController.make(new DialogParamsHolder()
                                        .setOrder(order)
                                        .setMode(EnumConstants.DIALOG_MODE.TRIP_INFO)
                                        .setTitle(activity.getString(R.string.text_trip_info))
                                        .setOnClickListener((dialog, which) -> doneOrder(activity)),
                                getChildFragmentManager())
                                .show();
                    }
                } else if (viewOrderClientBoarded.getVisibility() == View.VISIBLE) {
                    viewOrderClientBoarded.setVisibility(View.GONE);
                    fragmentController.dismissDialog(getChildFragmentManager());
                    DialogFragmentController.make(new DialogParamsHolder()
                                    .setMode(EnumConstants.DIALOG_MODE.WAIT_PAY_CONFIRM)
                                    .setTitle(activity.getString(R.string.text_please_wait)),
                            getChildFragmentManager())
                            .show();
                }
                break;
        }
    }

    /**
     * Returns true with no other work; this fragment is left only through doneOrder or the finish
     * calls in onStart and the list listener.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Only position changes are handled; each one redraws the search-distance circle around the
     * new position, once the map exists.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (map != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                drawSearchDistance(latLng, getDriver().getDriverInfo().getSearchDistance());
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

    /**
     * Has its own lock, separate from the fragment's timer lock, so answers are handled one at a
     * time.
     */
    private final SocketClientInterfaces.OnSocketClientAnswered<?> onOrdersListChanged = new SocketClientInterfaces.OnSocketClientAnswered<Intent>() {
        private final Object lock = new Object[0];

        @Override
        public void showResults(SocketClientInterfaces.Answer<Intent> answer) {
            synchronized (lock) {
                // Answers that arrive while the fragment is not active are dropped.
                if (isActive()) {
                    OrderHolder order = orderHelper.getOrder();
                    ControllerActivity controllerActivity = getControllerActivity();
                    // An order that is gone from the driver's list and not completed ends the
                    // screen; otherwise the panel and any intent extras are refreshed.
                    if (getDriver().getOrders().get(order.getId()) == null && !order.isCompleted()) {
                        controllerActivity.finish();
                    } else {
                        checkOrderStatus(controllerActivity, orderHelper);
                        refreshOrders(controllerActivity, answer.getResult());
                    }
                }
            }
        }

        // Nothing is done off the UI path; all handling is in showResults.
        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<Intent> answer) {
        }
    };

    /**
     * Fixes the tick interval at one second, which the onTick handlers rely on when they convert
     * milliseconds to whole seconds.
     */
    private abstract static class TimeLeftTimer extends CountDownTimer {
        public TimeLeftTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }
    }

    /**
     * Standard payment releases at once; company and coupon payments open another dialog that
     * performs the release.
     */
    private class CustomOnPaymentTypeSelected implements SelectPaymentTypeDialog.OnPaymentTypeSelected {
        private OrderHelper orderHelper;
        private LocationHolder location;

        public CustomOnPaymentTypeSelected(OrderHelper orderHelper, LocationHolder location) {
            this.orderHelper = orderHelper;
            this.location = location;
        }

        @Override
        public void onSelected(ConstantsProtocol.PAYMENT_TYPE paymentType) {
            switch (paymentType) {
                case STANDARD:
                    orderHelper.clientReleased(ConstantsProtocol.PAYMENT_TYPE.STANDARD, location);
                    break;
                case CLIENT_COMPANY:
                    showCodeConfirmDialog(orderHelper, location);
                    break;
                case COUPON:
                    showEnterCouponDialog(orderHelper, location);
                    break;
            }
        }
    }

    /**
     * Holds the payment type and the location captured when the release began, so the dialog
     * result is sent with those same values.
     */
    private static class CustomOnDialogResult implements com.prilevel.androidtools.holder.DialogParamsHolder.OnDialogResult {
        private OrderHelper orderHelper;
        private ConstantsProtocol.PAYMENT_TYPE paymentType;
        private LocationHolder location;

        public CustomOnDialogResult(OrderHelper orderHelper, ConstantsProtocol.PAYMENT_TYPE paymentType, LocationHolder location) {
            this.orderHelper = orderHelper;
            this.paymentType = paymentType;
            this.location = location;
        }

        @Override
        public void showResult(DIALOG_MODE mode, Object result) {
            // The dialog result is cast to ReasonHolder and sent along with the stored payment
            // type and location.
            orderHelper.clientReleased(paymentType, location, (ReasonHolder) result);
        }

        /**
         * Dismissing the dialog sends no release, so the order stays unreleased.
         */
        @Override
        public void cancel(DIALOG_MODE mode) {
        }
    }

}
