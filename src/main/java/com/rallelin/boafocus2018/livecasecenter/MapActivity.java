/*
 * Shows a map with one marker per streaming location and opens LiveCaseEventActivity filtered to
 * the location whose info window is tapped. Locations come from a JSON array held in user
 * preferences, and each one is paired with its events from EventsDbAdapter before the map is
 * requested. onMapReady then adds markers titled with location names, and onInfoWindowClick maps a
 * marker back to its location by matching that title in findMarkerIndex. Info windows keep the
 * default frame and use contents inflated from map_direction that show the marker title.
 */
package com.rallelin.boafocus2018.livecasecenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.example.user.customwidgets.CustomTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.EventDataItems;
import com.rallelin.boafocus2018.model.StreamingLocation;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends AppCompatActivity implements GoogleMap.InfoWindowAdapter,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {

    private Toolbar toolbar = null;
    /**
     * Filled in loadMap before the map is requested; read later by onMapReady, findMarkerIndex and
     * onInfoWindowClick.
     */
    private ArrayList<StreamingLocation> locations;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        // Must run before setupActionBar, which reads the toolbar field this sets.
        bindToolbar();
        setupActionBar();
        loadMap();
    }

    private void setupActionBar() {
        // If the layout has no toolbar view, the action bar is left as it is.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setTitle(getString(R.string.liveCaseCenter));
        }
    }

    private void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadMap() {

        // Loaded synchronously before getMapAsync so the list is complete when onMapReady runs.
        locations = loadStreamingLocations();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The map calls onMapReady on the main thread once it is ready, which may be after
        // onCreate returns.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setInfoWindowAdapter(this);

        googleMap.setOnInfoWindowClickListener(this);

        // Turns off the map toolbar buttons that otherwise appear when a marker is tapped.
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        googleMap.getUiSettings().setZoomControlsEnabled(true);

        googleMap.setOnMapClickListener(this);

        // One marker per location, in list order, titled with the location name that
        // findMarkerIndex later matches on.
        for (int i = 0; i < locations.size(); i++) {
            LatLng location = new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude());
            MarkerOptions options = new MarkerOptions()
                    .position(location)
                    .title(locations.get(i).getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location));

            // Each pass replaces the previous listener with an identical one. Returning false
            // keeps the map's default marker behaviour of moving the camera to the marker.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    marker.showInfoWindow();
                    return false;
                }
            });
            googleMap.addMarker(options);


        }

    }

    /**
     * Each JSON entry supplies id, name, lat and lng. The id is the database key for that
     * location's events. A JSON parse failure gives an empty list. A SQLException keeps the
     * locations added before it.
     */
    private ArrayList<StreamingLocation> loadStreamingLocations() {
        ArrayList<StreamingLocation> locations = new ArrayList<>();

        try {


            // The stored preference string is parsed as a JSON array; a parse failure skips the
            // database step and returns the empty list.
            JSONArray jsonArray = new JSONArray(UserDataPreferences.getConferenceLocationsByType(this, Constants.STREAMING_LOCATIONS));

            EventsDbAdapter dbAdapter = new EventsDbAdapter(this);
            try {
                dbAdapter.open();
                try {
                for (int j = 0; j < jsonArray.length(); j++) {
                    final JSONObject obj = jsonArray.getJSONObject(j);
                    // Events are queried per location id while the single adapter stays open.
                    ArrayList<EventDataItems> eventDataItems = dbAdapter.getEventItemsByStreamingLoc(this, JSONData.getString(obj, "id"));
                    StreamingLocation location = new StreamingLocation();
                    location.setEvents(eventDataItems);
                    location.setId(JSONData.getString(obj, "id"));
                    location.setName(JSONData.getString(obj, "name"));
                    // getDouble here returns a boxed Double that is unboxed for the setter.
                    location.setLatitude(JSONData.getDouble(obj, "lat").doubleValue());
                    location.setLongitude(JSONData.getDouble(obj, "lng").doubleValue());
                    locations.add(location);
                }
                } finally {
                    // Closes the adapter even when a query or JSON read inside the loop throws.
                    dbAdapter.close();
                }


            } catch (SQLException sql) {
                sql.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        locations.size();
        return locations;
    }


    @Override
    public View getInfoWindow(Marker marker) {

        // Returning null makes the map draw its default window frame and call getInfoContents for
        // the inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Inflated fresh on each call with no parent; only the title view is filled in below.
        View v = getLayoutInflater().inflate(R.layout.map_direction, null);
        final CustomTextView title = (CustomTextView) v.findViewById(R.id.title);
        final CustomTextView txtAdress = (CustomTextView) v.findViewById(R.id.txtAddress);
        ImageView directionView=(ImageView)v.findViewById(R.id.direction);

        title.setText(marker.getTitle());

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        v.setBackground(null);
        // A transparent background lets the default info-window frame show through.
        v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        return v;
    }


    /**
     * Returns -1 when no location's name equals the marker title.
     */
    private int findMarkerIndex(Marker marker) {
        int position = -1;
        // Returns the first match, so with names A, B, B and title "B" the result is 1.
        for (int i = 0; i < locations.size(); i++) {
            Log.i("position", "getPosition: ===" + i);
            if (marker.getTitle().equals(locations.get(i).getName())) {
                Log.i("position", "getPosition: ===" + i);
                position = i;
                break;
            }
        }
        return position;
    }


    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The target activity loads events for this location id, and because the id extra is
        // present its onResume skips the reload.
        Intent intent = new Intent(MapActivity.this, LiveCaseEventActivity.class);
        // Markers are only made from locations, so a match is found. The location's id
        // becomes the id extra that filters events, and the title becomes the toolbar title.
        intent.putExtra(getString(R.string.id), locations.get(findMarkerIndex(marker)).getId());
        intent.putExtra(getString(R.string.name), marker.getTitle());
        startActivity(intent);
        // Same enter and exit animation pair that LiveCaseEventActivity uses when opening
        // comments.
        overridePendingTransition(R.anim.animation, R.anim.animation2);
    }

}
