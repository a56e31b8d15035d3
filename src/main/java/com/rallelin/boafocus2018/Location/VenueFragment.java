/*
 * Shows the stored venue locations as a scrolling list in which each row holds the venue's contact
 * details, a small map with a marker, and a button that opens navigation to the venue.
 * onCreateView reads the venue JSON from preferences and hands the parsed array to the inner
 * adapter. Each holder the adapter creates starts its own MapView and adds it to mapViews. Each
 * bind fills the text fields and asks that map for a ready callback, which places the marker.
 * onDestroyView then pauses and destroys every map in that list, so the list ties the rows' maps
 * to the fragment's view lifecycle.
 */
package com.rallelin.boafocus2018.Location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class VenueFragment extends Fragment{
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the parsed venues; it stays null when parsing fails, and that null is what the adapter
     * receives.
     */
    public JSONArray venueList;
    Menu optionsMenu;
    private SpeakerAdapter adapter;
    // Every row's map, released with the view
    private final ArrayList<MapView> mapViews = new ArrayList<>();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        // Hides the search and about items on this screen; both ids must be in the menu, because
        // findItem returns null otherwise and setVisible would throw.
        menu.findItem(R.id.itemSearch).setVisible(false);
        menu.findItem(R.id.itemAbout).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater is cloned with a PollsTheme wrapper so the layout's views take that styling
        // without changing the activity's own theme.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        View view = localInflater.inflate(R.layout.venue_fragment, container, false);
        // Without this call, the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        // The venues arrive as JSON text, filtered to the venue location type.
        String venuesData = UserDataPreferences.getConferenceLocationsByType(getActivity(), Constants.VENUE_LOCATION_TYPE);
        try {
            venueList = new JSONArray(venuesData);
        } catch (JSONException e) {
            getResources().finishPreloading();
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.venueRecycler);
        // Row changes do not resize the RecyclerView itself, so it can skip relayout of its own
        // bounds.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the array reference itself, which may be null.
        adapter = new SpeakerAdapter(venueList);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rows resumed their maps themselves, so they are paused and destroyed here.
        for (MapView mapView : mapViews) {
            mapView.onPause();
            mapView.onDestroy();
        }
        // Clearing drops the destroyed maps, so a recreated view registers only its new holders'
        // maps.
        mapViews.clear();
    }

    /**
     * Binds rows by index into the array it was given and keeps no copy.
     */
    public class SpeakerAdapter extends RecyclerView.Adapter {
        JSONArray venues;
        public SpeakerAdapter(JSONArray venues) {
            this.venues = venues;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Every row uses the venueaddress_cell layout; the second parameter is not read.
         */
        public RecyclerViewHolder createHolder(ViewGroup parent, int position){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.venueaddress_cell, parent, false);
            return new RecyclerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only ever returns RecyclerViewHolder.
            bindHolder((RecyclerViewHolder)holder, position);
        }

        public void bindHolder(RecyclerViewHolder holder, int position) {
             JSONObject venue = getVenue(position);
            try {
                if (venue != null){
                    // Each contact line is hidden when JSONData.getString gives an empty string
                    // for it, e.g. a venue with an empty "phone" and a non-empty "email" shows
                    // only the email line.
                    holder.phoneView.setVisibility(JSONData.getString(venue, "phone").length() > 0 ? View.VISIBLE : View.GONE);
                    holder.mobileView.setVisibility(JSONData.getString(venue, "cell").length() > 0 ? View.VISIBLE : View.GONE);
                    holder.emailView.setVisibility(JSONData.getString(venue, "email").length() > 0 ? View.VISIBLE : View.GONE);
                    holder.linkView.setVisibility(JSONData.getString(venue, "link").length() > 0 ? View.VISIBLE : View.GONE);
                    holder.mobileView.setText(JSONData.getString(venue, "cell"));
                    holder.phoneView.setText(JSONData.getString(venue, "phone"));
                    holder.emailView.setText(JSONData.getString(venue, "email"));
                    holder.linkView.setText(JSONData.getString(venue, "link"));
                    // Name and address fall back to empty text when the key is absent.
                    holder.nameView.setText(venue.has("name") ? venue.getString("name") : "");
                    holder.addressView.setText(venue.has("address") ? venue.getString("address") : "");
                }
            }catch (Exception e){
                e.printStackTrace();
           }
            // The bound venue is drawn on the row's map; a recycled row's map still shows the
            // venue it was last drawn for.
            if (holder.mapView != null) {
                holder.mapView.getMapAsync(holder);
            }
        }

        @Override
        public int getItemCount() {
            // No venues when the stored data could not be parsed
            return venues == null ? 0 : venues.length();
        }

        /**
         * Returns null instead of throwing when the index is out of range or the entry is not an
         * object, so callers must allow for null.
         */
        public JSONObject getVenue(int index){
            JSONObject venue = null;
            try {
                venue = venues.getJSONObject(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return venue;
        }


        /**
         * The holder is both the click listener and the map-ready callback, so each row's callback
         * reads that row's own adapter position.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,OnMapReadyCallback {
            private TextView nameView;
            private TextView addressView;
            private TextView phoneView;
            private TextView mobileView;
            private TextView emailView;
            private TextView linkView;
            private Button directionButton;
            private GoogleMap map;
            private MapView mapView;
            private ImageView locationImage;

            public RecyclerViewHolder(View itemView) {
                super(itemView);
                locationImage = (ImageView)itemView.findViewById(R.id.imgLocation);
                phoneView =(TextView) itemView.findViewById(R.id.txtVenuePhone);
                mobileView =(TextView) itemView.findViewById(R.id.txtVenueMobile);
                emailView =(TextView) itemView.findViewById(R.id.txtVenueEmail);
                linkView =(TextView) itemView.findViewById(R.id.txtVenueLink);
                nameView = (TextView)itemView.findViewById(R.id.txtConferenceName);
                addressView =(TextView)itemView.findViewById(R.id.txtConfAddress);
                directionButton = (Button) itemView.findViewById(R.id.getDirection);
                mapView = (MapView) itemView.findViewById(R.id.mapView);
                directionButton.setOnClickListener(this);
                locationImage.setOnClickListener(this);

                if (mapView!=null)
                {
                    // MapView does not follow the fragment lifecycle here, so it is created
                    // without saved state and resumed at once so it can render inside the row.
                    // This runs once per holder, not on each bind; each bind asks for the map.
                    mapView.onCreate(null);
                    mapView.onResume();
                    mapViews.add(mapView);
                }
            }

            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.getDirection) {
                    try {
                        JSONObject venue = getVenue(getAdapterPosition());
                        String venueLat = venue.has("lat") ? (venue.isNull("lat") ? "" : venue.getString("lat")) : "";
                        String venueLng = venue.has("lng") ? (venue.isNull("lng") ? "" : venue.getString("lng")) : "";
                        // Missing or null coordinates become empty strings, e.g. lat "51.5" and
                        // lng "-0.12" give "google.navigation:q=51.5,-0.12", while no coordinates
                        // give "google.navigation:q=,".
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + venueLat + "," + venueLng));
                        // NEW_TASK starts the navigation app in a task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Initializing the maps library is needed before CameraUpdateFactory is used
                // below.
                MapsInitializer.initialize(getActivity());
                map = googleMap;
                // Uses the position the holder has when the map becomes ready; each bind asks
                // again, and the previous venue's marker goes.
                JSONObject venue = getVenue(getAdapterPosition());
                // The boxed doubles are unboxed when the LatLng is built inside the try, so a null
                // coordinate ends in the catch and no marker is drawn.
                final Double lat= JSONData.getDouble(venue,"lat");
                final Double lng =JSONData.getDouble(venue,"lng");
                try {
                    // Turning off the map toolbar removes the buttons that would otherwise appear
                    // when the marker is tapped.
                    map.getUiSettings().setMapToolbarEnabled(false);
                    map.clear();

                    final LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
                    final MarkerOptions markerOptions = new MarkerOptions();
                    final LatLng latLng = new LatLng(lat, lng);
                    markerOptions.position(latLng);
                    boundBuilder.include(markerOptions.getPosition());
                    map.addMarker(markerOptions);

                    // The camera moves only after the map finishes loading; a later bind sets this
                    // callback again and replaces the earlier one.
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(latLng) // Sets the center of the map to the venue
                                    .zoom(15.5f) // Sets the zoom
                                    .bearing(0) // Sets the orientation of the camera
                                    // to north
                                    .tilt(25) // Sets the tilt of the camera to 25
                                    .build(); // Creates a CameraPosition from the builder
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    }});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
