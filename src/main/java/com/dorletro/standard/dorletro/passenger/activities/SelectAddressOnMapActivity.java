/*
 * Lets the user pick a pickup or drop-off point by panning a map under a fixed center pin. It then
 * writes the chosen coordinates and address into the app's shared temporary job. The intent's mode
 * extra picks the pin image, the button label, and which job fields are read and written. Once the
 * map is ready, and again on each resume, drawMarker centers the camera on a saved point or on the
 * device location. Each time the camera comes to rest, a background reverse-geocode task fills the
 * address label and can re-enable the select button.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.util.List;

public class SelectAddressOnMapActivity extends BaseActivity implements OnMapReadyCallback {
    public static final int MODE_FROM = 1;
    public static final int MODE_TO = 2;
    public static final String TYPE_MODE = "Type";
    /**
     * These are the last coordinates whose geocode result was accepted. They stay at 0 until then,
     * so the select button saves nothing.
     */
    private double latitude = 0, longitude = 0;
    private GoogleMap googleMap;
    private TextView addressTv;
    private Button mSelectedBtn;
    /**
     * Set from the TYPE_MODE extra in onCreate, with MODE_FROM as the default; it stays 0 only
     * when there is no intent.
     */
    int mode = 0;
    private ImageView centerPin;
    /**
     * Holds the most recent reverse-geocode task, so that a newer request can cancel it.
     */
    private GeocodeTask geocodeTask;

    private static int LOCATION_PERMISSION_REQUEST_CODE = 102;
    /**
     * Assigned only once permission is granted in goToCurrentLocation, and kept so that onPause
     * can unregister the listener.
     */
    private LocationManager locationManager;
    /**
     * Set once the location permission is refused, so drawMarker on the resume that follows the
     * request does not ask again; the current-location button still asks.
     */
    private boolean locationRefused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address_on_map);
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra(TYPE_MODE, MODE_FROM);
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady arrives later. Until then googleMap is null, which is why the click
            // handler and onResume check it.
            mapFragment.getMapAsync(this);
        }
        addressTv = (TextView) findViewById(R.id.address_tv);
        centerPin = (ImageView) findViewById(R.id.center_pin_img);
        findViewById(R.id.back_img).setOnClickListener(onClick);
        findViewById(R.id.autocomplete_img).setOnClickListener(onClick);
        findViewById(R.id.current_location_btn).setOnClickListener(onClick);
        mSelectedBtn = (Button) findViewById(R.id.select_btn);
        // Only MODE_FROM gets the pickup label; any other mode value shows the drop-off label.
        if (mode == MODE_FROM) {
            mSelectedBtn.setText(getText(R.string.pickup_at));
        } else {
            mSelectedBtn.setText(getText(R.string.drop_off_at));
        }
        mSelectedBtn.setOnClickListener(onClick);
    }


    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.back_img:
                    finish();
                    break;
                case R.id.autocomplete_img:
                    startAutocompletePlace();
                    break;
                case R.id.current_location_btn:
                    // Nothing to move before onMapReady has given the map.
                    if (googleMap != null) {
                        goToCurrentLocation(true);
                        // Geocodes the current camera target at once. If the camera then moves to
                        // the device location, the next geocode cancels this one.
                        onCallReverseGeo();
                    }
                    break;
                case R.id.select_btn:
                    if (mode == MODE_FROM) {
                        // Coordinates are written only when both are above zero, which rules out
                        // the initial 0, 0 before any geocode was accepted. The screen closes in
                        // every case.
                        if (latitude > 0 && longitude > 0) {
                            TaxiApp.getInstance().getTempJob().setFromLatitude(latitude);
                            TaxiApp.getInstance().getTempJob().setFromLongitude(longitude);
                            TaxiApp.getInstance().getTempJob().setFromAddress(addressTv.getText().toString());
                        }
                    } else if (mode == MODE_TO) {
                        if (latitude > 0 && longitude > 0) {
                            TaxiApp.getInstance().getTempJob().setToLatitude(latitude);
                            TaxiApp.getInstance().getTempJob().setToLongitude(longitude);
                            TaxiApp.getInstance().getTempJob().setToAddress(addressTv.getText().toString());
                        }
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * Centers the camera for the current mode. It tries the saved point of that mode first, then,
     * for drop-off only, the saved pickup point, and otherwise the device location. When the saved
     * point already has an address it is shown directly; otherwise it is geocoded.
     */
    private void drawMarker() {
        if (mode == MODE_FROM) {
            centerPin.setImageResource(R.drawable.marker_pickup);
            if (TaxiApp.getInstance().getTempJob().getFromLatitude() > 0 && TaxiApp.getInstance().getTempJob().getFromLongitude() > 0) {
                // Zoom is five below the map's maximum, so a map that reports 21 opens at 16.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TaxiApp.getInstance().getTempJob().getFromLatLng(), googleMap.getMaxZoomLevel() - 5));
                if (TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getFromAddress())) {
                    startGeocodeTask(TaxiApp.getInstance().getTempJob().getFromLatitude(), TaxiApp.getInstance().getTempJob().getFromLongitude());
                } else {
                    setAddress(TaxiApp.getInstance().getTempJob().getFromAddress());
                }
            } else {
                goToCurrentLocation(!locationRefused);
            }
        } else {
            centerPin.setImageResource(R.drawable.marker_drop_off);
            if (TaxiApp.getInstance().getTempJob().getToLatitude() > 0 && TaxiApp.getInstance().getTempJob().getToLongitude() > 0) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TaxiApp.getInstance().getTempJob().getToLatLng(), googleMap.getMaxZoomLevel() - 5));
                if (TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getToAddress())) {
                    startGeocodeTask(TaxiApp.getInstance().getTempJob().getToLatitude(), TaxiApp.getInstance().getTempJob().getToLongitude());
                } else {
                    setAddress(TaxiApp.getInstance().getTempJob().getToAddress());
                }
            }else if (TaxiApp.getInstance().getTempJob().getFromLatitude() > 0 && TaxiApp.getInstance().getTempJob().getFromLongitude() > 0) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TaxiApp.getInstance().getTempJob().getFromLatLng(), googleMap.getMaxZoomLevel() - 5));
                if (TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getFromAddress())) {
                    startGeocodeTask(TaxiApp.getInstance().getTempJob().getFromLatitude(), TaxiApp.getInstance().getTempJob().getFromLongitude());
                } else {
                    setAddress(TaxiApp.getInstance().getTempJob().getFromAddress());
                }
            } else {
                goToCurrentLocation(!locationRefused);
            }
        }
    }

    /**
     * Shows only the text before the first semicolon: "12 Main St;District 1" shows as "12 Main
     * St". A string with no semicolon, or one that starts with it, is shown whole.
     */
    private void setAddress(String address) {
        int startIndex = address.indexOf(";");
        if (startIndex > 0) {
            addressTv.setText(address.substring(0, startIndex));
        } else {
            addressTv.setText(address);
        }
    }

    private void startAutocompletePlace() {
        Intent intent = new Intent(this, SelectAddressActivity.class);
        if (mode == MODE_FROM) {
            // The search screen receives true for pickup and false otherwise. This screen then
            // closes, so the search screen replaces it.
            intent.putExtra("request_from_place", true);
        } else {
            intent.putExtra("request_from_place", false);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            this.googleMap = googleMap;
            // The listener is set before drawMarker moves the camera, so every stop of the camera
            // from here on is geocoded.
            this.googleMap.setOnCameraIdleListener(onCameraIdleListener);
            drawMarker();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on each return, for example from location settings or the permission prompt. The
        // camera is re-centered from the temp job or the current location.
        if (googleMap != null) {
            drawMarker();
        }
    }

    private GoogleMap.OnCameraIdleListener onCameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            // Geocodes the point under the center pin whenever the camera comes to rest.
            onCallReverseGeo();
        }
    };
    private void onCallReverseGeo() {
        startGeocodeTask(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
    }

    private void startGeocodeTask(double lat, double lng) {
        // Cancels an unfinished earlier task, so a result for an older center never overwrites the
        // newer one. A cancelled AsyncTask does not reach onPostExecute.
        if (geocodeTask != null && geocodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                geocodeTask.cancel(true);
            } catch (Exception e) {

            }
        }
        geocodeTask = new GeocodeTask();
        geocodeTask.execute(lat, lng);
    }

    /**
     * Reverse-geocodes one latitude and longitude pair off the main thread. On an accepted result
     * it copies that pair into the activity's latitude and longitude.
     */
    public class GeocodeTask extends AsyncTask<Double, Void, Address> {
        /**
         * The pair being geocoded, kept so that onPostExecute stores the same coordinates the
         * address was found for.
         */
        private double lat, lon;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button stays disabled and the label keeps the loading text until a result passes
            // the check in onPostExecute. A rejected or empty result leaves both as they are.
            mSelectedBtn.setEnabled(false);
            addressTv.setText(getString(R.string.loading));
        }

        @Override
        protected Address doInBackground(Double... params) {
            if (params != null) {
                Geocoder geocoder = new Geocoder(SelectAddressOnMapActivity.this);
                // Expects exactly two values, latitude then longitude, in the order
                // startGeocodeTask passes them.
                lat = params[0];
                lon = params[1];
                try {
                    // Asks for at most one result. Any exception, such as a geocoder I/O failure,
                    // is printed and the task yields null.
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                    if (addresses != null && addresses.size() > 0) {
                        return addresses.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            // Only an address whose country code is VN, in any letter case, is accepted. Anything
            // else, including null, leaves the fields, label and button unchanged.
            super.onPostExecute(address);
            // check address null and country code
            if (address != null && address.getCountryCode() != null && address.getCountryCode().toUpperCase().equals("VN")) {
                if (address != null) {
                    latitude = lat;
                    longitude = lon;
                    mSelectedBtn.setEnabled(true);
                    addressTv.setText(address.getAddressLine(0));
                }
            }
        }
    }

    private LocationListener locationChange = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            DebugLog.d("location Change");
            // Called for each update registered in goToCurrentLocation, so the camera keeps
            // following the device until onPause removes the listener.
            moveCurrentLocation(location);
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
     * Needs fine location permission; without it, the method asks only when requestPermission is
     * true. With permission, it registers updates on GPS and moves to any last known fix at once.
     * With both providers off, it shows the settings dialog instead.
     */
    private void goToCurrentLocation(boolean requestPermission) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetWorkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGpsEnable) {
                DebugLog.d("gps enable");
                // Updates arrive at most about every 1000 ms and after 10 m of movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, locationChange);
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network provider is used only when GPS is off or has no last known fix.
            if (isNetWorkEnable && location == null) {
                DebugLog.d("network enable");
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationChange);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (!isGpsEnable && !isNetWorkEnable) {
                // ko bật cả gps và network
                showGpsEnableDialog();
            } else if (location != null) {
                // If providers are on but there is no last known fix, nothing moves now; the first
                // update through locationChange moves the camera.
                moveCurrentLocation(location);
            }
        } else {
            if (requestPermission) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        }

    }

    /**
     * Animates to the fix at five below the maximum zoom and geocodes the same point.
     */
    private void moveCurrentLocation(Location location) {
        LatLng currentLatlng = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatlng, googleMap.getMaxZoomLevel() - 5));
        startGeocodeTask(currentLatlng.latitude, currentLatlng.longitude);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // locationManager is null if permission was never granted, and then there is nothing to
        // remove.
        if (locationManager != null) {
            locationManager.removeUpdates(locationChange);
        }
    }

    /**
     * The dialog shows only the positive button, which opens location settings. If no activity
     * handles that intent, it falls back to a chooser.
     */
    private void showGpsEnableDialog() {
        TaxiDialog taxiDialog = new TaxiDialog(this, getString(R.string.gps_enable_content), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.positive_btn) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        startActivity(Intent.createChooser(intent, "Settings"));

                    }
                }
            }
        });
        taxiDialog.setTitle(getString(R.string.gps_enable_title));
        taxiDialog.setNegativeVisible(View.GONE);
        taxiDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // A grant calls goToCurrentLocation with false, so a later failure there cannot loop into
        // another prompt. Any other answer to this request code marks the permission refused,
        // including an empty result from a cancelled prompt.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && permissions.length == 1 && android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            goToCurrentLocation(false);
        } else if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            locationRefused = true;
        }
    }
}
