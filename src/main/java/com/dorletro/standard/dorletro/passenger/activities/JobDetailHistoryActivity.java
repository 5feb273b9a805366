/*
 * Shows one finished trip passed in the launching intent: driver details, fare, pickup and
 * drop-off times, remark and the passenger's rating, plus a map with labelled pickup and drop-off
 * markers and the vehicle's recorded route. onCreate reads the HistoryJob and fills the text parts
 * through viewDetail, while the map part waits for onMapReady, which calls viewMap; viewMap starts
 * drawPolyline, whose server response is drawn by drawTrip. Rating runs through showRating,
 * submitRating and back to viewRating, all reading and updating the shared detailJob. The driver
 * photo is fetched on its own by loadDriverImage.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.DataService;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.GetWayPointHistoryRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.UpdateDriverRatingRequest;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.DriverPointHistory;
import com.dorletro.standard.dorletro.passenger.models.responses.HistoryJob;
import com.dorletro.standard.dorletro.passenger.utils.DateUtils;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JobDetailHistoryActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Trip shown by the screen; set once in onCreate and updated in place after a rating is
     * accepted, so viewRating always reads the latest values.
     */
    private HistoryJob detailJob;
    private GoogleMap mGoogleMap;
    private ImageView mDriverAvatar;
    /**
     * Filled by viewMap; both must be non-null for the camera to fit the whole trip, otherwise
     * only the pickup is zoomed to.
     */
    private Marker fromMarker, toMarker;
    /**
     * Built lazily on the first showRating and then reused, so opening it again keeps the stars
     * and text entered before.
     */
    private Dialog mRatingDialog;
    /**
     * Retry budget for drawPolyline shared by all its calls: each failed request retries while the
     * value is above zero and then decrements, so from 3 there are at most three retries, four
     * requests in total.
     */
    private int countLoadTracking = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_job_detail);
        detailJob = (HistoryJob) getIntent().getSerializableExtra("data");
        // Without a job there is nothing to show; returning here also keeps viewDetail from
        // dereferencing a null detailJob.
        if (detailJob == null) {
            finish();
            return;
        }
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (supportMapFragment != null) {
            // The map arrives asynchronously in onMapReady, where the markers and route are drawn.
            supportMapFragment.getMapAsync(this);
        }
        findViewById(R.id.back_img).setOnClickListener(onClick);
        // Text parts are filled right away; mGoogleMap is still unassigned here because only
        // onMapReady sets it.
        viewDetail();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (mGoogleMap != null && detailJob != null) {
            // Returning true consumes every marker tap, so the map's default reaction to marker
            // taps does not run.
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });
            viewMap();
        }
    }

    private void showRating() {
        if (mRatingDialog == null) {
            // Created only on the first call; later calls only show it again.
            mRatingDialog = new Dialog(this, R.style.Theme_Transparent);
            mRatingDialog.setContentView(R.layout.layout_rating_dialog);
            final RatingBar mRatingBar = (RatingBar) mRatingDialog.findViewById(R.id.rating_bar);
            final EditText mCommentEdt = (EditText) mRatingDialog.findViewById(R.id.input_content_edt);
            mRatingDialog.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRatingDialog.dismiss();
                }
            });
            mRatingDialog.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the request, even when offline; the stars are cast
                    // to int, so 3.5 is sent as 3.
                    mRatingDialog.dismiss();
                    submitRating((int) mRatingBar.getRating(), mCommentEdt.getText().toString());
                }
            });
        }
        mRatingDialog.show();
    }

    private void submitRating(final int rating, final String comment) {
        // Offline, a snackbar is shown and nothing is sent; the entered values stay in the reused
        // dialog.
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content), 2);
            return;
        }
        UpdateDriverRatingRequest updateDriverRatingRequest = new UpdateDriverRatingRequest(detailJob.getJobId(), rating, comment);
        RetrofitAdapter.getApi().updateDriverRating(new RequestMode(updateDriverRatingRequest)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, so the rating button stays available for
                        // another try.
                        DebugLog.d("submitRating ERROR: " + e.getMessage());
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        // The response can arrive after the user left; touching views is then
                        // skipped.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Any delivered response counts as accepted: its state is not checked
                        // before the local job is updated and viewRating hides the rating button.
                        detailJob.setDriverRating(rating);
                        detailJob.setComment(comment);
                        viewRating();
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes an open rating dialog when the screen stops so it is not left showing on a
        // stopped activity.
        if (mRatingDialog != null && mRatingDialog.isShowing()) {
            mRatingDialog.dismiss();
        }
    }

    private void viewDetail() {
        // True only if the map became ready before this call; otherwise onMapReady draws it.
        if (mGoogleMap != null) {
            viewMap();
        }
        viewDriverInfo();
        viewMoney();
        viewRating();
        ((TextView) findViewById(R.id.drop_off_time_tv)).setText(DateUtils.getDateByFormat(detailJob.getToTime(), "HH:mm dd/MM/yyyy"));
        LinearLayout mRemarkContainerLl = (LinearLayout) findViewById(R.id.remark_container_ll);
        // An empty or null remark hides the whole remark block rather than showing a blank line.
        if (TextUtils.isEmpty(detailJob.getRemark())){
         mRemarkContainerLl.setVisibility(View.GONE);
        }else {
            ((TextView) findViewById(R.id.remark_tv)).setText(detailJob.getRemark());
        }
    }

    /**
     * A rating above zero means the trip was already rated: the button is hidden and the stars and
     * comment are shown; otherwise the stars are hidden and the button opens the rating dialog
     * through onClick.
     */
    private void viewRating() {
        RatingBar mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        TextView mRatingTv = (TextView) findViewById(R.id.content_rating_tv);
        Button mRatingBtn = (Button) findViewById(R.id.rating_btn);
        if (detailJob.getDriverRating() > 0) {
            mRatingBtn.setVisibility(View.GONE);
            mRatingTv.setText(detailJob.getComment());
            // The stored rating is cast to int, so only whole stars are shown.
            mRatingBar.setRating((int) detailJob.getDriverRating());
            mRatingBar.setVisibility(View.VISIBLE);
        } else {
            mRatingBar.setVisibility(View.GONE);
            mRatingBtn.setOnClickListener(onClick);
        }
    }


    /**
     * Shared by the back button and the rating button, told apart by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_img) {
                finish();
            } else if (v.getId() == R.id.rating_btn) {
                showRating();
            }
        }
    };

    private void viewMoney() {
        TextView mTotalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
        TextView mPromotionInfoTv = (TextView) findViewById(R.id.promotion_info_tv);
        // With a promotion the total is the amount minus the discount, e.g. amount 100000 and
        // promotion 20000 display 80000, and the promotion line shows the discount and code;
        // otherwise the full amount is shown and the promotion line is hidden.
        if (detailJob.getPromotionAmount() > 0) {
            mTotalMoneyTv.setText((TaxiUtils.formatIntegerNumber(detailJob.getAmount() - detailJob.getPromotionAmount()) + getString(R.string.d)));
            mPromotionInfoTv.setText(getString(R.string.promotion_info, TaxiUtils.formatIntegerNumber(detailJob.getPromotionAmount()), detailJob.getPromotionCode()));
        } else {
            mTotalMoneyTv.setText(TaxiUtils.formatIntegerNumber(detailJob.getAmount()) + getString(R.string.d));
            mPromotionInfoTv.setVisibility(View.GONE);
        }
    }

    private void viewDriverInfo() {
        mDriverAvatar = (ImageView) findViewById(R.id.avatar_driver);
        // The photo is requested only when a URL is present; otherwise the image view is left
        // unchanged.
        if (!TextUtils.isEmpty(detailJob.getDriverAvatarUrl())) {
            loadDriverImage();
        }
        ((TextView) findViewById(R.id.driver_name_tv)).setText(detailJob.getDriverName());
        ((TextView) findViewById(R.id.place_tv)).setText(detailJob.getPlate());
        TextView mTaxiNOTv = (TextView) findViewById(R.id.taxi_no_tv);
        // Language 0 selects the Vietnamese vehicle type text and any other value the English one,
        // matching the codes LanguageActivity stores.
        if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 0) {
            mTaxiNOTv.setText(detailJob.getVnVehicleType());
        } else {
            mTaxiNOTv.setText(detailJob.getEnVehicleType());
        }
        ((TextView) findViewById(R.id.time_pickup)).setText(getString(R.string.time_pickup_job, DateUtils.getDateByFormat(detailJob.getFromTime(), "HH:mm dd/MM/yyyy")));
    }

    /**
     * Downloads the driver photo with a Retrofit client built for the host in the avatar URL,
     * separate from RetrofitAdapter's client.
     */
    private void loadDriverImage() {
        String mDriverUrl = detailJob.getDriverAvatarUrl();
        // The base URL is everything before the first "Driver" in the avatar URL and the last path
        // segment is sent as the file name; for a URL ending in "/Driver/abc.jpg" the base ends at
        // the slash before "Driver" and "abc.jpg" is requested. A URL without "Driver" is not
        // requested.
        int end = detailJob.getDriverAvatarUrl().indexOf("Driver");
        if (end < 0) {
            return;
        }
        String baseUrl = mDriverUrl.substring(0, end);
        DataService api = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl).build().create(DataService.class);
        String[] array = detailJob.getDriverAvatarUrl().split("/");
        api.getImageDriver(array[array.length - 1]).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                DebugLog.e("Load Tab Image ERROR !!! " + e.getMessage());
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // decodeStream returns null for data it cannot decode, which clears the avatar;
                // the stream is closed afterwards and a failing close is ignored.
                if (responseBody != null) {
                    InputStream is = responseBody.byteStream();
                    Bitmap bm = BitmapFactory.decodeStream(is);
                    mDriverAvatar.setImageBitmap(bm);
                    try {
                        is.close();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Adds pickup and drop-off markers whose icons carry a short address label, starts loading the
     * route, then moves the camera.
     */
    private void viewMap() {
        Bitmap icon = null;
        MarkerOptions mMarkerFrom = null;
        if (detailJob.getFromLatLng() != null) {
            // The label is the address up to its first comma, e.g. "A, B" becomes "A"; with no
            // comma, or a comma at position 0, the full address is used.
            int index = detailJob.getFromAddress().indexOf(",");
            if (index > 0) {
                icon = createBitmapMarker(R.drawable.marker_pickup, detailJob.getFromAddress().substring(0, index));
            } else {
                icon = createBitmapMarker(R.drawable.marker_pickup, detailJob.getFromAddress());
            }
            // When the labelled bitmap cannot be made, the plain marker drawable is used instead.
            if (icon == null) {
                mMarkerFrom = new MarkerOptions().position(detailJob.getFromLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pickup));
            } else {
                mMarkerFrom = new MarkerOptions().position(detailJob.getFromLatLng()).icon(BitmapDescriptorFactory.fromBitmap(icon));
            }
            fromMarker = mGoogleMap.addMarker(mMarkerFrom);
            // The labelled bitmap is freed once the marker has taken it.
            if (icon != null) {
                icon.recycle();
            }
            fromMarker.showInfoWindow();
        }
        MarkerOptions mMarkerTo = null;
        if (detailJob.getToLatLng() != null) {
            // Same labelling as the pickup marker, with the drop-off drawable.
            int index = detailJob.getToAddress().indexOf(",");
            if (index > 0) {
                icon = createBitmapMarker(R.drawable.marker_drop_off, detailJob.getToAddress().substring(0, index));
            } else {
                icon = createBitmapMarker(R.drawable.marker_drop_off, detailJob.getToAddress());
            }
            if (icon == null) {
                mMarkerTo = new MarkerOptions().position(detailJob.getToLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_drop_off));
            } else {
                mMarkerTo = new MarkerOptions().position(detailJob.getToLatLng()).icon(BitmapDescriptorFactory.fromBitmap(icon));
            }
            toMarker = mGoogleMap.addMarker(mMarkerTo);
            if (icon != null) {
                icon.recycle();
            }
            toMarker.showInfoWindow();
        }
        // The route request starts on every viewMap call, whether or not any marker was added.
        drawPolyline();
        if (fromMarker != null && toMarker != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int mapHeight = getResources().getDimensionPixelOffset(R.dimen.dp_110);
            CameraUpdate cameraUpdate;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(fromMarker.getPosition());
            builder.include(toMarker.getPosition());
            LatLngBounds bounds = builder.build();
            // Both points are fitted into an area as wide as the screen and dp_110 in size with 5
            // px padding; if the reported width is 100 px or less a fixed 200 by 110 area with 10
            // px padding is used.
            if (screenWidth > 100) {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, mapHeight, 5);
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 200, 110, 10);
            }
            mGoogleMap.animateCamera(cameraUpdate);
        } else if (fromMarker != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(fromMarker.getPosition(), 15);
            mGoogleMap.animateCamera(cameraUpdate);
        }

    }

    /**
     * Renders the marker layout off screen: it is inflated into a fresh RelativeLayout, measured
     * with UNSPECIFIED specs so it takes its natural size, laid out at that size and drawn onto an
     * ARGB_8888 bitmap.
     */
    private Bitmap createBitmapMarker(int id, String address) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout view = new RelativeLayout(this);
            inflater.inflate(R.layout.layout_custom_marker_history_detail, view, true);
            ImageView markerImg = (ImageView) view.findViewById(R.id.marker_image);
            markerImg.setBackgroundResource(id);
            TextView addressTv = (TextView) view.findViewById(R.id.address_tv);
            addressTv.setText(address);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the vehicle's tracked points between pickup and drop-off time and draws the trip.
     */
    private void drawPolyline() {
        GetWayPointHistoryRequest getWayPointRequest = new GetWayPointHistoryRequest(detailJob.getVehicleId(), detailJob.getFromTime(), detailJob.getToTime());
        RetrofitAdapter.getApi().getDriverPointHistories(new RequestMode(getWayPointRequest)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                DebugLog.e("loadHistoryDriver error: " + e.getMessage());
                // A finishing screen stops retrying; otherwise countLoadTracking bounds the
                // retries.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (countLoadTracking > 0) {
                    drawPolyline();
                }
                countLoadTracking--;
            }

            @Override
            public void onNext(DataResponse dataResponse) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // State 1 is taken as success; the data is parsed as a list of DriverPointHistory
                // and turned into LatLngs in the order received, which is the order the line joins
                // them.
                if (dataResponse != null && dataResponse.getState() == ResponseServerCode.SUCCESS) {
                    List<DriverPointHistory> mDriverPointHistories = dataResponse
                            .getDataByType(new TypeToken<List<DriverPointHistory>>() {
                            }.getType());
                    if (mDriverPointHistories != null && mDriverPointHistories.size() > 0) {
                        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
                        for (int i = 0; i < mDriverPointHistories.size(); i++) {
                            latLngs.add(mDriverPointHistories.get(i).getLatLng());
                        }
                        drawTrip(latLngs);
                    }
                }
            }
        });
    }

    private void drawTrip(ArrayList<LatLng> mListTracking) {
        if (mListTracking != null && mListTracking.size() > 0) {
            Polyline polyline = mGoogleMap.addPolyline(new PolylineOptions().color(Color.BLUE).width(6));
            polyline.setPoints(mListTracking);
        }
    }

}
