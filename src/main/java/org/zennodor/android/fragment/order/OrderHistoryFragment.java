/*
 * Shows one past order: its creation time as the title, the from and to addresses with boarding
 * and release times, the duration, distance and price, and a route drawn on a map from the order's
 * GPS points. The order arrives as a Parcelable argument keyed by OrderHolder's class name, and
 * without it the host activity is finished. When the map is ready, setUpMap registers this
 * fragment as the load callback. Once the map has loaded, onMapLoaded requests the GPS points
 * through the socket proxy, and the answer redraws the route with begin and end markers. The
 * location button moves the camera to the drawn route.
 */
package org.zennodor.android.fragment.order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.network.HttpHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

import org.zennodor.R;
import org.zennodor.android.fragment.MapFragment;
import org.zennodor.android.helper.DrawableHelper;
import org.zennodor.android.holder.MapRouteHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.interfaces.GpsData;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.socketproxy.order.OrderGpsDataGetAnswer;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.protocol.QueryProtocol;
import org.zennodor.ui.AddressesView;

public class OrderHistoryFragment extends MapFragment implements GoogleMap.OnMapLoadedCallback {

	@Override
	public EnumConstants.FRAGMENT get() {
		return EnumConstants.FRAGMENT.ORDER_HISTORY;
	}

	private OrderHolder order;
	/**
	 * Non-null from the start, so the location button and the clear() in drawRoute can be used
	 * before any route arrives; drawRoute replaces it with the holder that functions.drawRoute
	 * returns.
	 */
	private MapRouteHolder mapRoute = new MapRouteHolder();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.main = inflater.inflate(R.layout.fragment_order_history, container, false);

		setTitle(R.string.text_order_info);

		return this.main;
	}

	/**
	 * The order is read from the arguments only while none is held yet, and each new view shows
	 * it. Without one there is nothing to show, so the host activity is closed.
	 */
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		if (this.order == null) {
			this.order = getOrder();
		}
		if (this.order != null) {
			fillData(view, this.order);
		} else {
			getControllerActivity().finish();
		}

		// Clicks do nothing until mapRoute reports that a route exists, which means until a GPS
		// answer has been drawn.
		view.findViewById(R.id.btnLocation).setOnClickListener(view1 -> {
			if (this.mapRoute.isExists()) {
				zoomRoute();
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The base class handles the map first; only then is the load callback registered, so
		// route loading starts after both steps.
		super.onMapReady(googleMap);
		setUpMap(googleMap);
	}

	@Override
	public void onMapLoaded() {
		// Both the map and the order are needed. If the order was never read, no GPS request is
		// made and no route appears.
		if (this.map != null && this.order != null) {
			startProgress();

			Context context = requireContext();
			// The animation_default integer resource is passed as the delay of the call. The
			// success callback draws the returned points, and the status callback stops the
			// progress started above.
			HttpHelper.getInstance().call(context,
					new SocketProxyRequest(context, QueryProtocol.getOrderGpsDataGetJson(this.order.getId())),
					new OrderGpsDataGetAnswer(context,
							holder -> {
								drawRoute(getResources(), holder.getData().getOrderGPSData());
							},
							status -> {
								stopProgress();
							}), getResources().getInteger(R.integer.animation_default));
		}
	}

	@SuppressWarnings({"MissingPermission"})
	private void setUpMap(GoogleMap googleMap) {
		// Either location permission is enough. setMyLocationEnabled is only called when one is
		// granted, because the maps library rejects that call without a location permission.
		if (ContextCompat.checkSelfPermission(getControllerActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(getControllerActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			googleMap.setMyLocationEnabled(false);
		}
		// Registered whether or not a permission is granted, so loading the route never depends on
		// location access.
		googleMap.setOnMapLoadedCallback(this);
	}

	@SuppressLint("StringFormatMatches")
	private void fillData(View view, OrderHolder order) {
		// Replaces the title_order_info title set in onCreateView with the creation time,
		// formatted as yyyy-MM-dd HH:mm.
		setTitle(new DateTimeHolder(order.getCreateTime()).getDateTimeString("yyyy-MM-dd HH:mm"));

		// Each address is shown with its boarding or release time. Below, the distance is divided
		// by 1000.0, so 2500 becomes 2.5 for the template, and the still time is turned into
		// minutes by functions.getMinutes.
		AddressesView addressesView = view.findViewById(R.id.layoutAddressFromTo);
		addressesView.setAddressFrom(order.getAddressFrom(), order.getBoardedAt());
		addressesView.setAddressTo(order.getAddressTo(), order.getReleasedAt());

		((TextView) view.findViewById(R.id.textDuration)).setText(getString(R.string.template_duration_in_minutes, functions.getMinutes(order.getStillTime())));
		((TextView) view.findViewById(R.id.textDistance)).setText(getString(R.string.template_distance, order.getDistance() / 1000.0));
		((TextView) view.findViewById(R.id.textPrice)).setText(functions.formatPrice(order.getPrice()));
	}

	private OrderHolder getOrder() {
		Bundle arguments = getArguments();
		// Returns null when there are no arguments or no parcel under this key, and onViewCreated
		// then finishes the activity. OrdersHistoryFragment stores the order under
		// holder.getClass().getName(), which equals this key for a plain OrderHolder.
		return arguments != null ? arguments.getParcelable(OrderHolder.class.getName()) : null;
	}

	private void zoomRoute() {
		// The map may not be set yet when the button is pressed; in that case nothing happens.
		if (this.map != null) {
			this.map.animateCamera(this.mapRoute.getCamera());
		}
	}

	/**
	 * Synchronized so that two answers cannot interleave the clearing and the replacing of
	 * mapRoute.
	 */
	private synchronized void drawRoute(Resources resources, List<? extends GpsData> route) {
		DrawableHelper drawableHelper = DrawableHelper.getInstance();
		BitmapDescriptor bitmapBegin = BitmapDescriptorFactory.fromBitmap(drawableHelper.getBitmap(resources, R.drawable.marker_place_green, R.dimen.map_marker_size));
		BitmapDescriptor bitmapEnd = BitmapDescriptorFactory.fromBitmap(drawableHelper.getBitmap(resources, R.drawable.marker_place_blue, R.dimen.map_marker_size));

		// The previous route is cleared before functions.drawRoute builds the replacement holder
		// from the new points, so repeated loads do not stack on the map.
		this.mapRoute.clear();
		this.mapRoute = functions.drawRoute(resources, this.map, bitmapBegin, bitmapEnd, route);
	}
}
