/*
 * Base for fragments that show a Google map inside a child SupportMapFragment and draw a
 * search-radius circle on it. onActivityCreated finds or creates the child map fragment, onStart
 * requests the map asynchronously, and onMapReady stores the map and sets its style, location
 * source, UI controls and first camera position. onStop drops the map and circle and detaches the
 * camera listeners, so the next onStart requests the map again. The bound TaksiService is the
 * map's location source; it is set during setup and again when the service connects.
 */
package org.zennodor.android.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import org.zennodor.R;
import org.zennodor.android.holder.LocationHolder;

public abstract class MapFragment extends MainFragment implements OnMapReadyCallback {
    private SupportMapFragment mapFragment;
    /**
     * Null before onMapReady and after onStop, so subclasses must check it before use.
     */
    protected GoogleMap map;

    /**
     * Reused between draws; reset in onStop so a new circle is added to the next map instance.
     */
    private Circle searchDistance;

    private int accentColor, fillColor;
    private int searchDistanceStrokeWidth;

    /**
     * Cleared after the first setup, so the country camera animation runs once per fragment
     * instance and not after every stop and start.
     */
    private boolean firstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();

        accentColor = ContextCompat.getColor(context, R.color.accent);
        fillColor = ContextCompat.getColor(context, R.color.fill);
        searchDistanceStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.search_distance_stroke_width);

        // Inflates nothing and returns the existing main view, so a subclass must assign main
        // before calling this.
        return main;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requests the map only if none is held, so a restart after onStop gets a fresh map.
        setUpMapIfNeeded();
    }

    @Override
    public void onStop() {
        super.onStop();

        searchDistance = null;
        if (map != null) {
            map.setOnCameraMoveStartedListener(null);
            map.setOnCameraIdleListener(null);
            map = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();

        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.fragment);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();

            // commitNow attaches the child synchronously, so mapFragment is in place before
            // onStart asks it for the map.
            fragmentManager.beginTransaction().replace(R.id.fragment, mapFragment).commitNow();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        // Covers a service that binds after the map is ready; setUpMap covers the opposite order.
        if (map != null)
            map.setLocationSource(getService());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        setUpMap(googleMap);
    }

    /**
     * Requires a non-null map. The first call adds a circle and later calls only move and resize
     * it. Distance is in kilometres and the radius in metres, so a distance of 5 gives a radius of
     * 5000.
     */
    protected synchronized void drawSearchDistance(LatLng coordinates, int distance) {
        if (searchDistance == null)
            searchDistance = map.addCircle(new CircleOptions()
                    .center(coordinates)
                    .radius(distance * 1000)
                    .strokeColor(accentColor)
                    .strokeWidth(searchDistanceStrokeWidth)
                    .fillColor(fillColor)
            );
        else {
            searchDistance.setCenter(coordinates);
            searchDistance.setRadius(distance * 1000);
        }
    }

    protected void drawSearchDistance(LocationHolder location, int distance) {
        // A null location is ignored and nothing is drawn.
        if (location != null)
            drawSearchDistance(new LatLng(location.getLatitude(), location.getLongitude()), distance);
    }

    private void setUpMapIfNeeded() {
        // Skipped when a map is already held or the child map fragment does not exist yet.
        if (map == null && mapFragment != null)
            mapFragment.getMapAsync(this);
    }

    private void setUpMap(GoogleMap map) {
        if (functions.isNight(getResources().getConfiguration())) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    getControllerActivity(),
                    R.raw.map_night
            ));
        }

        map.setLocationSource(getService());

        map.setBuildingsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        // The location layer is turned on only if coarse or fine location is granted; without
        // either, setMyLocationEnabled would throw SecurityException.
        if (ContextCompat.checkSelfPermission(getControllerActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getControllerActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )
            map.setMyLocationEnabled(true);

        if (firstTime) {
            Context context = requireContext();

            // Centres on country coordinates stored as dimension resources, at the country zoom
            // level.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(
                            functions.getResourceFloat(context, R.dimen.country_lat),
                            functions.getResourceFloat(context, R.dimen.country_lng)
                    ),
                    getResources().getInteger(R.integer.zoom_level_country)
            ));

            firstTime = false;
        }
    }
}
