/*
 * Lets the passenger pick a pickup or destination address, either from a server-provided history
 * list or from Google Places autocomplete predictions, and writes the chosen coordinates and
 * address into the temporary job held by TaxiApp before closing. The boolean intent extra decides
 * whether the "from" or "to" fields of that job are filled. Typing in the input box triggers an
 * autocomplete request on every change. Results are copied into mResultList, which the list
 * adapter shows and the click handler indexes by position. Picking a prediction needs a second
 * Places lookup by id to obtain coordinates. The map icon hands off to SelectAddressOnMapActivity
 * instead.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.gson.reflect.TypeToken;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.adapters.HistoryAddressAdapter;
import com.dorletro.standard.dorletro.passenger.adapters.PlaceAutocompleteAdapter;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.HistoryAddressResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectAddressActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Intent extra key read in onCreate; true means the pickup address is being chosen, and a
     * missing extra defaults to false, meaning the destination.
     */
    public static final String REQUEST_FROM_PLACE = "request_from_place";
    protected GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mAdapter;
    private ListView mAddressListView;
    private EditText mInputAddressEdt;
    /**
     * Frozen copy of the latest autocomplete predictions; its indexes must match the rows shown by
     * mAdapter, because autocompleteItemClick looks items up by list position.
     */
    private ArrayList<AutocompletePrediction> mResultList;
    private boolean isRequestFromPlace;
    private ListView mHistoryListView;
    private HistoryAddressAdapter historyAdapter;
    /**
     * Stays null until the history request succeeds; rows can only be clicked once the adapter has
     * been given this same list.
     */
    private List<HistoryAddressResponse> historyList;
    /**
     * Copies the tapped history entry's coordinates and label into the temp job, then closes the
     * screen so the caller sees the updated job.
     */
    private AdapterView.OnItemClickListener historyItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HistoryAddressResponse item = historyList.get(position);
            if (isRequestFromPlace) {
                TaxiApp.getInstance().getTempJob().setFromLatitude(item.getLatitude());
                TaxiApp.getInstance().getTempJob().setFromLongitude(item.getLongitude());
                // With a name the stored label is "name;address", for example name "Airport" and
                // address "Truong Son" give "Airport;Truong Son"; without a name only the address
                // is stored.
                if (!TextUtils.isEmpty(item.getName())) {
                    TaxiApp.getInstance().getTempJob().setFromAddress(item.getName() + ";" + item.getAddress());
                } else {
                    TaxiApp.getInstance().getTempJob().setFromAddress(item.getAddress());
                }
            } else {
                TaxiApp.getInstance().getTempJob().setToLatitude(item.getLatitude());
                TaxiApp.getInstance().getTempJob().setToLongitude(item.getLongitude());
                if (!TextUtils.isEmpty(item.getName())) {
                    TaxiApp.getInstance().getTempJob().setToAddress(item.getName() + ";" + item.getAddress());
                } else {
                    TaxiApp.getInstance().getTempJob().setToAddress(item.getAddress());
                }
            }
            finish();
        }
    };
    /**
     * Predictions carry only a place id and text, so a second Places request by id is needed to
     * get coordinates; the screen closes only when that request reports success.
     */
    private AdapterView.OnItemClickListener autocompleteItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final AutocompletePrediction item = mResultList.get(position);
            final String placeId = item.getPlaceId();
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                @Override
                public void onResult(@NonNull PlaceBuffer places) {
                    // On a failed lookup nothing is written and the screen stays open, so the user
                    // can pick again.
                    if (places.getStatus().isSuccess()) {
                        if (isRequestFromPlace) {
                            TaxiApp.getInstance().getTempJob().setFromLatitude(places.get(0).getLatLng().latitude);
                            TaxiApp.getInstance().getTempJob().setFromLongitude(places.get(0).getLatLng().longitude);
                            if (!TextUtils.isEmpty(places.get(0).getName())) {
                                String name = places.get(0).getName().toString();
                                // If the address already contains the name, only the address is
                                // stored to avoid repeating it; for name "Central Park" and
                                // address "Central Park, 1 Main St" the label is just the address,
                                // otherwise it becomes "name;address".
                                if (places.get(0).getAddress().toString().contains(name)) {
                                    TaxiApp.getInstance().getTempJob().setFromAddress(places.get(0).getAddress().toString());
                                } else {
                                    TaxiApp.getInstance().getTempJob().setFromAddress(places.get(0).getName().toString() + ";" + places.get(0).getAddress().toString());
                                }
                            } else {
                                TaxiApp.getInstance().getTempJob().setFromAddress(places.get(0).getAddress().toString());
                            }
                        } else {
                            TaxiApp.getInstance().getTempJob().setToLatitude(places.get(0).getLatLng().latitude);
                            TaxiApp.getInstance().getTempJob().setToLongitude(places.get(0).getLatLng().longitude);
                            if (!TextUtils.isEmpty(places.get(0).getName())) {
                                String name = places.get(0).getName().toString();
                                if (places.get(0).getAddress().toString().contains(name)) {
                                    TaxiApp.getInstance().getTempJob().setToAddress(places.get(0).getAddress().toString());
                                } else {
                                    TaxiApp.getInstance().getTempJob().setToAddress(places.get(0).getName().toString() + ";" + places.get(0).getAddress().toString());
                                }
                            } else {
                                TaxiApp.getInstance().getTempJob().setToAddress(places.get(0).getAddress().toString());
                            }
                        }
                        finish();
                    }
                    // The buffer is released whatever the status, once all fields have been read
                    // from places.get(0), so no place data is touched after this line.
                    places.release();
                }
            });
        }
    };
    /**
     * Back closes the screen without changing the temp job; the map icon opens map-based selection
     * for the same address slot.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_img) {
                finish();
            } else if (v.getId() == R.id.show_map_img) {
                Intent intent = new Intent(SelectAddressActivity.this, SelectAddressOnMapActivity.class);
                if (isRequestFromPlace) {
                    // The map screen receives 1 when choosing the pickup and 2 when choosing the
                    // destination, mirroring isRequestFromPlace.
                    intent.putExtra("Type", SelectAddressOnMapActivity.MODE_FROM);
                } else {
                    intent.putExtra("Type", SelectAddressOnMapActivity.MODE_TO);
                }
                startActivity(intent);
                // This screen is finished, so the map screen replaces it rather than sitting on
                // top of it.
                finish();
            }
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change to the text sends a new autocomplete request; clearing the box hides the
            // prediction list instead of querying with an empty string.
            if (s.length() > 0) {
                getAutocomplete(s.toString());
            } else {
                mAddressListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        // The client is tied to this activity's lifecycle with client id 0, and connection
        // failures are reported to onConnectionFailed below.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,
                        0,
                        this)
                .addApi(Places.GEO_DATA_API)
                .build();

        // Read before init so the input hint and both click handlers see the correct pickup or
        // destination mode.
        isRequestFromPlace = getIntent().getBooleanExtra(REQUEST_FROM_PLACE, false);

        init();
    }

    private void init() {
        findViewById(R.id.back_img).setOnClickListener(onClick);
        findViewById(R.id.show_map_img).setOnClickListener(onClick);

        mInputAddressEdt = findViewById(R.id.input_address_autocomplete);
        mInputAddressEdt.addTextChangedListener(textWatcher);
        if (isRequestFromPlace) {
            mInputAddressEdt.setHint(getString(R.string.input_from_address));
        } else {
            mInputAddressEdt.setHint(getString(R.string.input_to_address));
        }

        mAddressListView = findViewById(R.id.address_list_view);
        mAdapter = new PlaceAutocompleteAdapter();
        mAddressListView.setAdapter(mAdapter);
        mAddressListView.setOnItemClickListener(autocompleteItemClick);

        historyAdapter = new HistoryAddressAdapter();
        mHistoryListView = findViewById(R.id.history_address_list_view);
        mHistoryListView.setAdapter(historyAdapter);
        mHistoryListView.setOnItemClickListener(historyItemClick);
        // History loads asynchronously; until it arrives the history list shows whatever the
        // adapter holds by default.
        loadHistoryAddressList();
    }


    private void loadHistoryAddressList() {
        TokenRequestModel requestModel = new TokenRequestModel();
        // The request runs on a new background thread and results are delivered on the main
        // thread, so the adapter can be updated directly in onNext.
        RetrofitAdapter.getApi().getHistoryAddressList(requestModel).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the history list simply stays as it was.
                DebugLog.e("loadHistoryAddressList error: " + e.getMessage());
            }

            @Override
            public void onNext(final DataResponse data) {
                // The response can arrive after the user has left; returning here avoids updating
                // views of a closing or destroyed activity.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                logResponse("getAddress", data);
                // Only a state of 1 is treated as success; the payload is then converted into a
                // list of history entries through the Gson type token.
                if (data != null && data.getState() == ResponseServerCode.SUCCESS) {
                    final List<HistoryAddressResponse> list = data.getDataByType(new TypeToken<List<HistoryAddressResponse>>() {
                    }.getType());
                    if (list != null) {
                        historyList = list;
                        historyAdapter.setList(historyList);
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        DebugLog.e("onConnectionFailed: " + connectionResult.getErrorCode());
    }

    private void getAutocomplete(CharSequence constraint) {
        // While the client is not connected, typing sends no request and the previous predictions
        // stay on screen.
        if (mGoogleApiClient.isConnected()) {
            // Predictions are limited to Vietnam by the country filter and biased by the bounds
            // that TaxiApp supplies.
            AutocompleteFilter filter = new AutocompleteFilter.Builder().setTypeFilter(1005)
                    .setTypeFilter(11).setCountry("VN").build();
            PendingResult<AutocompletePredictionBuffer> result =
                    Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                            TaxiApp.getInstance().getLatLngBounds(), filter);
            result.setResultCallback(new ResultCallbacks<AutocompletePredictionBuffer>() {
                @Override
                public void onSuccess(@NonNull AutocompletePredictionBuffer autocompletePredictions) {
                    // Results arriving while the activity is finishing are dropped without
                    // touching the views; their buffer is still released.
                    if (isFinishing()) {
                        autocompletePredictions.release();
                        return;
                    }
                    mAddressListView.setVisibility(View.VISIBLE);
                    // Copies the predictions out of the buffer and closes it, so the list stays
                    // usable after the buffer is gone; it also replaces the list that
                    // autocompleteItemClick indexes into.
                    mResultList = DataBufferUtils.freezeAndClose(autocompletePredictions);
                    mAdapter.setmResultList(mResultList);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(@NonNull Status status) {
                    DebugLog.e("onFailure: " + status.getStatusMessage());
                    if (isFinishing()) {
                        return;
                    }
                    // A failed query hides the list, so stale predictions from an earlier query
                    // cannot be tapped.
                    mAddressListView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check guards against onStop running when onCreate did not get as far as
        // building the client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }
}
