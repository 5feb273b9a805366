/*
 * Drives a map-based booking screen: vehicle-type tabs come from a list cached in preferences or
 * fetched from the server, pickup and drop-off markers are drawn from the app-wide temp job, and
 * nearby vehicles of the selected type are drawn and refreshed by a periodic timer. Tab and marker
 * images are downloaded once, saved to external storage and kept resized in memory by file name. A
 * drop-off triggers a fare request for every type, and each fare is stored on its tab view.
 * Booking checks with the server, copies the choices into the temp job and opens a scheduling or
 * vehicle-finding screen. Coordinates at or below zero count as unset.
 */
package com.dorletro.standard.dorletro.passenger.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.activities.BookSchedulerVehicleActivity;
import com.dorletro.standard.dorletro.passenger.activities.FindingTaxiActivity;
import com.dorletro.standard.dorletro.passenger.activities.SelectAddressActivity;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.adapters.GoogleInfoWindowAdapter;
import com.dorletro.standard.dorletro.passenger.api.DataService;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.maps.LocationTracking;
import com.dorletro.standard.dorletro.passenger.materialintro.animation.MaterialIntroListener;
import com.dorletro.standard.dorletro.passenger.materialintro.shape.Focus;
import com.dorletro.standard.dorletro.passenger.materialintro.shape.FocusGravity;
import com.dorletro.standard.dorletro.passenger.materialintro.shape.ShapeType;
import com.dorletro.standard.dorletro.passenger.materialintro.view.MaterialIntroView;
import com.dorletro.standard.dorletro.passenger.models.Vehicle;
import com.dorletro.standard.dorletro.passenger.models.requests.AmountAllVehicleTypesRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.GetVehiclesByRadiusRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.responses.AdsInformation;
import com.dorletro.standard.dorletro.passenger.models.responses.AmountAllVehicleTypesResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.PromotionResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.SchedulerResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.VehicleTypeResponse;
import com.dorletro.standard.dorletro.passenger.uis.InputTextDialog;
import com.dorletro.standard.dorletro.passenger.uis.PromotionCodeDialog;
import com.dorletro.standard.dorletro.passenger.uis.RemoveScheduleJobDialog;
import com.dorletro.standard.dorletro.passenger.uis.SchedulerDialog;
import com.dorletro.standard.dorletro.passenger.uis.SlidingImageDialog;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the map-ready callback to receive the map asynchronously and the camera-idle callback
 * to publish the visible region; most map work waits until mGoogleMap has been set by onMapReady.
 */
public class BookVehicleFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {
    /**
     * Request code passed to requestPermissions from the tracking listener and matched in
     * onRequestPermissionsResult; both places must use this same value.
     */
    protected static int LOCATION_PERMISSION_REQUEST_CODE = 102;

    protected TextView mFromAddressTv;
    protected TextView mToAddressTv;
    protected LinearLayout mClearToAddress;
    protected TextView mRemarkTv;
    protected TextView mPromotionCodeTv;
    protected TextView mScheduleTimeTv;

    protected Button mBookVehicleBtn;

    /**
     * Chosen booking time in epoch milliseconds from the scheduler dialog; 0 means book now, and
     * bookTaxiHandle routes to the scheduling screen only when it is above 0.
     */
    protected long schedulerTime;
    /**
     * Id of the promotion picked in the promotion dialog, or 0 for none; only a value above 0
     * copies the code and id into the temp job at booking.
     */
    protected int promotionIdSelected;

    protected TabLayout mTabLayout;

    protected GoogleMap mGoogleMap;
    private LocationManager locationManager;
    /**
     * Latest position from location tracking; while it is null, goToCurrentPosition falls back to
     * the provider's last known location.
     */
    protected Location currentLocation;
    private View mRootView;
    private LinearLayout mContainerAdvanceLl;

    /**
     * In-memory cache of decoded, resized vehicle images keyed by image file name; tab images and
     * map markers both read it, and a marker is looked up under "m_" followed by the vehicle type
     * id.
     */
    private HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();
    /**
     * Set while an intro step is being built and shown, and cleared at the end of each step's
     * click callback; showIntroduction starts only while it is null, and viewFromMarker hides the
     * pickup marker while it is set.
     */
    public MaterialIntroView.Builder builder;
    private Marker mFromMarker;
    private Marker mToMarker;
    /**
     * Vehicle whose info window the passenger opened; its taxi number and id go into the temp job
     * at booking, and it survives a marker refresh only if a vehicle with the same id comes back.
     */
    private Vehicle vehicleSelected;
    private ImageView mWaitingImg;
    /**
     * The reverse geocode lookup currently running for the pickup point, kept so that a newer
     * lookup, or a retry, can replace and cancel it.
     */
    private GeocodeTask geocodeTask;
    private ImageView mShowHideImg;
    /**
     * True while the options card is slid into view; it starts true but initView hides the card at
     * once, so the first state the passenger sees is hidden.
     */
    private boolean isAdvanceCardShowing = true;
    /**
     * Last non-empty nearby vehicle list drawn on the map; it is cleared on an empty result or a
     * request error.
     */
    private List<Vehicle> vehicleList;
    private HashMap<String, Marker> markerHashMap; // hashMap for marker, using key is the markerId

    /**
     * Inflates the layout and wires the views before returning it. While the first-run
     * introduction is still pending, the notification photos are not loaded here; the intro's
     * final step loads them instead if their flag is still set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_book_vehicle, container, false);
        initView();
        if (!TaxiApp.getInstance().getAppPreferences().getBoolean("show_introduction_app", false)) {
            loadPhotoOfNotify();
        }
        return mRootView;
    }

    /**
     * Looks up every view once and attaches the shared click listener. getMapAsync calls
     * onMapReady later, so nothing here can use mGoogleMap yet. The tabs may be built before or
     * after the map is ready, which is why setupTabSeats and viewFromMarker each check for the
     * other before loading nearby vehicles.
     */
    protected void initView() {
        mWaitingImg = (ImageView) mRootView.findViewById(R.id.waiting_background_img);
        // The waiting image covers the screen until onResume fades it out.
        mWaitingImg.setVisibility(View.VISIBLE);

        // Set up tab layout
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tab_layout);
        loadVehicleTab();

        // Without the map fragment, onMapReady never runs and every map-dependent step stays
        // skipped.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        mContainerAdvanceLl = (LinearLayout) mRootView.findViewById(R.id.advance_container);
        mShowHideImg = (ImageView) mRootView.findViewById(R.id.show_hide_img);
        mShowHideImg.setOnClickListener(onClickListener);
        hideChooseAdvance();

        mFromAddressTv = (TextView) mRootView.findViewById(R.id.from_address_tv);
        mFromAddressTv.setOnClickListener(onClickListener);
        mToAddressTv = (TextView) mRootView.findViewById(R.id.to_address_tv);
        mToAddressTv.setOnClickListener(onClickListener);
        mClearToAddress = (LinearLayout) mRootView.findViewById(R.id.clear_to_address_ll);
        // The drop-off clear button stays hidden until viewToMarker shows a chosen destination.
        mClearToAddress.setVisibility(View.GONE);
        mClearToAddress.setOnClickListener(onClickListener);

        mRemarkTv = (TextView) mRootView.findViewById(R.id.remark_tv);
        mRemarkTv.setOnClickListener(onClickListener);
        mScheduleTimeTv = (TextView) mRootView.findViewById(R.id.scheduler_tv);
        mScheduleTimeTv.setOnClickListener(onClickListener);
        mPromotionCodeTv = (TextView) mRootView.findViewById(R.id.promotion_tv);
        mPromotionCodeTv.setOnClickListener(onClickListener);

        mRootView.findViewById(R.id.container_current).setOnClickListener(onClickListener);

        mBookVehicleBtn = (Button) mRootView.findViewById(R.id.book_car_btn);
        mBookVehicleBtn.setOnClickListener(onClickListener);
    }

    /**
     * Fades the waiting image to full transparency over 1000 ms on the UI thread; the view stays
     * VISIBLE, only its alpha changes, and this runs on every resume.
     */
    private void hideWaitingBg() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWaitingImg.animate().alpha(0f).setDuration(1000);
            }
        });
    }

    /**
     * Builds the tabs from the JSON list cached in preferences, or fetches the list when the cache
     * is empty. A fresh fetch first deletes the image folder, so images for the new list are
     * downloaded again instead of being read from old files. On success the list is saved back as
     * JSON; a failed request or an empty list clears the cache and shows a dialog whose positive
     * button calls this method again.
     */
    private void loadVehicleTab() {
        String vehicleTabStr = TaxiApp.getInstance().getAppPreferences().getVehicleTypeList();
        if (TextUtils.isEmpty(vehicleTabStr)) {
            deleteImageFolder();
            RetrofitAdapter.getApi().getVehicleTypes(new TokenRequestModel())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.e("onError: " + e.getMessage());
                        }

                        @Override
                        public void onNext(DataResponse data) {
                            if (data != null && data.getState() == ResponseServerCode.SUCCESS) {
                                List<VehicleTypeResponse> vehicleList = data.getDataByType(new TypeToken<List<VehicleTypeResponse>>() {
                                }.getType());
                                // An empty list is handled exactly like a failed request: cache
                                // cleared, retry dialog shown.
                                if (vehicleList != null && vehicleList.size() > 0) {
                                    setupTabSeats(vehicleList);
                                    TaxiApp.getInstance().getAppPreferences().setVehicleTypeList(new Gson().toJson(vehicleList));
                                } else {
                                    TaxiApp.getInstance().getAppPreferences().setVehicleTypeList("");
                                    showDialogLoadFailVehicleType();
                                }
                            } else {
                                TaxiApp.getInstance().getAppPreferences().setVehicleTypeList("");
                                showDialogLoadFailVehicleType();
                            }
                        }
                    });
        } else {
            Type type = new TypeToken<List<VehicleTypeResponse>>() {
            }.getType();
            List<VehicleTypeResponse> typeList = new Gson().fromJson(vehicleTabStr, type);
            // A cached string that parses to null or an empty list is wiped, so a retry from the
            // dialog takes the network path.
            if (typeList != null && typeList.size() > 0) {
                setupTabSeats(typeList);
            } else {
                TaxiApp.getInstance().getAppPreferences().setVehicleTypeList("");
                showDialogLoadFailVehicleType();
            }
        }
    }

    /**
     * Retry dialog for the vehicle types; it cannot be dismissed by an outside touch, and any
     * button other than the positive one finishes the activity. It is shown only while the
     * fragment is visible.
     */
    private void showDialogLoadFailVehicleType() {
        TaxiDialog dialog = new TaxiDialog(getContext(), getString(R.string.error_load_vehicle_type));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.positive_btn) {
                    loadVehicleTab();
                } else {
                    getActivity().finish();
                }
            }
        });
        if (isVisible()) dialog.show();
    }

    /**
     * Retry dialog for fares: the positive button requests them again, and any other button drops
     * the destination through clearToAddressClick. Unlike the vehicle-type dialog, it does not
     * disable cancelling on outside touch.
     */
    private void showDialogLoadFailAmount() {
        TaxiDialog dialog = new TaxiDialog(getContext(), getString(R.string.error_load_amount_for_all_vehicle));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.positive_btn) {
                    loadAmountAllVehicleType();
                } else {
                    clearToAddressClick();
                }
            }
        });
        if (isVisible()) dialog.show();
    }

    /**
     * Creates one tab per vehicle type, scrollable when there are more than three, so four types
     * scroll while three share the width. Each tab's custom view carries its VehicleTypeResponse
     * as the plain tag and a fare under amount_set_tag, which getVehicleTypeId, getAmount and
     * setAmountForTabLayout read back. All three images of every type are requested up front, so
     * tab switches and vehicle markers can use the cache.
     */
    public void setupTabSeats(final List<VehicleTypeResponse> vehicleList) {
        int size = vehicleList.size();
        if (size > 3) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Tabs are added empty first, and their custom views are attached by position in the
        // second loop.
        for (int i = 0; i < size; i++) {
            mTabLayout.addTab(mTabLayout.newTab());
        }

        for (int i = 0; i < size; i++) {
            VehicleTypeResponse vehicle = vehicleList.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_tab_seat, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_tab_img);

            //load image
            if (i == 0) {
                // Tab 0 starts selected, so its view gets the selected image; the other two calls
                // pass a null view and only fill the cache.
                loadVehicleImage(imageView, vehicle.getVehicleSelectedUrl(), vehicle.getImageSelectedName());
                loadVehicleImage(null, vehicle.getMarkerUrl(), vehicle.getMarkerName());
                loadVehicleImage(null, vehicle.getVehicleImageUrl(), vehicle.getImageName());
            } else {
                // Other tabs show the normal image, and the selected and marker images are fetched
                // into the cache for later use.
                loadVehicleImage(imageView, vehicle.getVehicleImageUrl(), vehicle.getImageName());
                loadVehicleImage(null, vehicle.getVehicleSelectedUrl(), vehicle.getImageSelectedName());
                loadVehicleImage(null, vehicle.getMarkerUrl(), vehicle.getMarkerName());
            }

            TextView tvName = (TextView) view.findViewById(R.id.item_tab_name_tv);
            // Language setting 0 shows getVehicleNameVn; any other value shows getVehicleNameEn.
            if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 0) {
                tvName.setText(vehicle.getVehicleNameVn());
            } else {
                tvName.setText(vehicle.getVehicleNameEn());
            }

            TextView tvMoney = (TextView) view.findViewById(R.id.item_tab_money_tv);
            tvMoney.setText("");
            tvMoney.setVisibility(View.GONE);
            // No price yet, as for a type the server did not price.
            view.setTag(R.string.amount_set_tag, 0);

            // Selected colours for tab 0 are applied by hand, because the listener that styles
            // selected tabs is attached only after the initial selection below.
            if (i == 0) {
                tvMoney.setTextColor(getResources().getColor(R.color.blue));
                tvName.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            view.setTag(vehicle);
            mTabLayout.getTabAt(i).setCustomView(view);
        }
        // This selection happens before setOnTabSelectedListener, so it fires no callback; nearby
        // vehicles for tab 0 are therefore loaded explicitly just below when the map is already
        // ready.
        mTabLayout.getTabAt(0).select();

        DebugLog.e("Finish SetupTab");
        if (mGoogleMap != null) {
            DebugLog.e("Load Vehicle 1");
            loadVehiclesByRadius();
        }

        // From here on, each tab change by the passenger restyles the old and new tabs, swaps
        // their images and reloads nearby vehicles of the new type.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();

                // text
                TextView tvName = (TextView) view.findViewById(R.id.item_tab_name_tv);
                tvName.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                TextView tvMoney = (TextView) view.findViewById(R.id.item_tab_money_tv);
                tvMoney.setTextColor(getResources().getColor(R.color.blue));

                // image
                ImageView imageView = (ImageView) view.findViewById(R.id.item_tab_img);
                VehicleTypeResponse vehicle = (VehicleTypeResponse) view.getTag();
                // The cached bitmap is used when present; otherwise it is fetched, and the fetch
                // sets this view itself when the image arrives.
                if (bitmapHashMap.get(vehicle.getImageSelectedName()) != null) {
                    imageView.setImageBitmap(bitmapHashMap.get(vehicle.getImageSelectedName()));
                } else {
                    loadVehicleImage(imageView, vehicle.getVehicleSelectedUrl(), vehicle.getImageSelectedName());
                }

                DebugLog.e("Load Vehicle 2");
                // loadVehiclesByRadius reads the type id of the newly selected tab, so the markers
                // switch to vehicles of that type.
                loadVehiclesByRadius();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();

                // text
                TextView tvName = (TextView) view.findViewById(R.id.item_tab_name_tv);
                tvName.setTextColor(getResources().getColor(R.color.color_text_black));
                TextView tvMoney = (TextView) view.findViewById(R.id.item_tab_money_tv);
                tvMoney.setTextColor(getResources().getColor(R.color.color_tab_money_text));

                // image
                ImageView imageView = (ImageView) view.findViewById(R.id.item_tab_img);
                VehicleTypeResponse vehicle = (VehicleTypeResponse) view.getTag();
                if (bitmapHashMap.get(vehicle.getImageName()) != null) {
                    imageView.setImageBitmap(bitmapHashMap.get(vehicle.getImageName()));
                } else {
                    loadVehicleImage(imageView, vehicle.getVehicleImageUrl(), vehicle.getImageName());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Returns the absolute path of the named image inside the CamPhaPassenger folder on external
     * storage, or an empty string when the folder or the file is missing; callers treat the empty
     * string as not downloaded yet.
     */
    private String getImagePathInSDCard(String image) {
        File mFolder = new File(Environment.getExternalStorageDirectory(), "CamPhaPassenger");
        if (!mFolder.exists()) {
            return "";
        } else {
            File file = new File(mFolder, image);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * Loads one image into the cache and, when a view is given, into that view. An empty url does
     * nothing. With no file on disk, the url must contain "Index": the Retrofit base url is the
     * text before its first occurrence, and the last "/" segment is requested through
     * getImageVehicleTab, so for A + "Index/x/s_1.png" the base is A and the name is "s_1.png".
     * saveImage caches the result under image, not under that name.
     */
    private void loadVehicleImage(final ImageView imageView, String url, String image) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String path = getImagePathInSDCard(image);
        if (TextUtils.isEmpty(path)) {
            String url_domain = url.substring(0, url.indexOf("Index"));
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(url_domain)
                    .build();
            DataService service = retrofit.create(DataService.class);
            String fileName = url.split("/")[url.split("/").length - 1];
            service.getImageVehicleTab(fileName)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.e("Load Tab Image " + image + " ERROR !!! " + e.getMessage());
                        }

                        @Override
                        public void onNext(ResponseBody body) {
                            saveImage(body, imageView, image);
                        }
                    });
        } else {
            // A file already on disk is decoded as ARGB_8888, resized by the same rules as a fresh
            // download, cached and shown without any network call.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            bitmap = resizeBitmapForMarker(bitmap, image);
            bitmapHashMap.put(image, bitmap);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Shrinks images by a substring in the file name, checked in order: "m_" only when height
     * exceeds dp_30 and width exceeds dp_16, then to dp_12 wide by dp_24 tall; "d_" when height
     * exceeds dp_30, to a dp_30 square; "s_" when height exceeds dp_40, to a dp_40 square. A small
     * "m_" image falls through to the "d_" and "s_" tests. getDimension returns pixels for the
     * current density. Any other name returns the bitmap unchanged.
     */
    private Bitmap resizeBitmapForMarker(Bitmap bitmap, String fileName) {
        // CONTROL MARKER -------------------------
        if (fileName.contains("m_") && bitmap.getHeight() > (int) getResources().getDimension(R.dimen.dp_30) &&
                bitmap.getWidth() > (int) getResources().getDimension(R.dimen.dp_16)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.dp_12), (int) getResources().getDimension(R.dimen.dp_24), true);
            // CONTROL DRIVER AVATAR -------------------------
        } else if (fileName.contains("d_")) {
            if (bitmap.getHeight() > (int) getResources().getDimension(R.dimen.dp_30)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.dp_30), (int) getResources().getDimension(R.dimen.dp_30), true);
            }
            // CONTROL TAB VEHICLE IMAGE SELECTED SIZE -------------------------
        } else if (fileName.contains("s_")) {
            if (bitmap.getHeight() > (int) getResources().getDimension(R.dimen.dp_40)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.dp_40), (int) getResources().getDimension(R.dimen.dp_40), true);
            }
        }

        return bitmap;
    }

    /**
     * Deletes the plain files in the image folder and then the folder itself. Subfolders are left
     * alone, and File.delete does not remove a folder that still has entries. Errors are only
     * logged, so the tab fetch that follows still runs.
     */
    private void deleteImageFolder() {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "CamPhaPassenger");
            if (file.isDirectory()) {
                File[] fileArr = file.listFiles();
                for (File f : fileArr) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e("Delete Image Folder Fail: " + e.getMessage());
        }
    }

    /**
     * Runs on the main thread from the download observer. It decodes the response body, caches and
     * shows the resized copy, then writes the full-size bitmap into the image folder as PNG, so
     * the next start finds it through getImagePathInSDCard. PNG is lossless, so the quality
     * argument of 90 has no effect. Any exception is only printed.
     */
    private void saveImage(ResponseBody body, ImageView imageView, String image) {
        File mFolder = new File(Environment.getExternalStorageDirectory(), "CamPhaPassenger");
        // The folder may have been removed by deleteImageFolder, so it is recreated before any
        // file is written.
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        Bitmap bmp = null;
        InputStream inputStream = null;
        FileOutputStream fOutputStream = null;
        try {
            inputStream = body.byteStream();
            bmp = BitmapFactory.decodeStream(inputStream);
            // the resized copy is cached, the original is written to disk
            bitmapHashMap.put(image, resizeBitmapForMarker(bmp, image));
            if (imageView != null) {
                imageView.setImageBitmap(bitmapHashMap.get(image));
            }

            File f = new File(mFolder, image);
            if (!f.exists()) {
                f.createNewFile();
            }

            ByteArrayOutputStream b = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 90, b);
            fOutputStream = new FileOutputStream(f);
            fOutputStream.write(b.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
                fOutputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the information images once per setting of the load_photo_notification flag. The flag
     * is cleared before the request is sent, so a failed request is not repeated, and errors are
     * ignored. Nothing appears when the response is null or carries no items.
     */
    private void loadPhotoOfNotify() {
        if (!TaxiApp.getInstance().getAppPreferences().getBoolean("load_photo_notification", false)) {
            return;
        }
        TaxiApp.getInstance().getAppPreferences().putBoolean("load_photo_notification", false);
        RetrofitAdapter.getApi().loadInformation(new TokenRequestModel()).
                subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(DataResponse data) {
                        if (data != null) {
                            List<AdsInformation> list = data.getDataByType(new TypeToken<List<AdsInformation>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                new SlidingImageDialog(getContext(), list).show();
                            }
                        }
                    }
                });
    }

    /**
     * Centres the screen on the passenger. Without the map nothing happens; with GPS off only the
     * settings dialog appears; with no position yet the last known location is used. With a
     * position the booking button is enabled: a set drop-off frames both markers, otherwise the
     * pickup moves to the position with an empty address, so viewFromMarker geocodes it anew.
     */
    private void goToCurrentPosition() {
        if (mGoogleMap == null) return;
        if (!isGPSEnable()) {
            showGpsEnableDialog();
        } else {
            if (currentLocation == null) {
                getLastLocation();
            } else {
                mBookVehicleBtn.setEnabled(true);
                if (TaxiApp.getInstance().getTempJob().getToLatitude() > 0 && TaxiApp.getInstance().getTempJob().getToLongitude() > 0) {
                    zoomTwoMarker(null);
                } else {
                    TaxiApp.getInstance().getTempJob().setFromLatitude(currentLocation.getLatitude());
                    TaxiApp.getInstance().getTempJob().setFromLongitude(currentLocation.getLongitude());
                    TaxiApp.getInstance().getTempJob().setFromAddress("");
                    viewFromMarker();
                }
            }
        }
    }

    /**
     * Toggles the options card based on the current isAdvanceCardShowing value.
     */
    protected void showHideAdvanceCard() {
        if (!isAdvanceCardShowing) {
            showChooseAdvance();
        } else {
            hideChooseAdvance();
        }
    }

    /**
     * Map callback requested by initView through getMapAsync. It stores the map, then configures
     * listeners and the location layer. A pending first-run flag starts the introduction tour
     * here, only once the map exists.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            DebugLog.d("Map == null");
            return;
        }
        DebugLog.e("onMapReady");
        mGoogleMap = googleMap;
        setupMapWithPermission();
        if (TaxiApp.getInstance().getAppPreferences().getBoolean("show_introduction_app", false)) {
            showIntroduction();
        }
    }

    /**
     * Publishes the visible region to the app-wide TaxiApp object each time the camera stops; this
     * listener is registered only after mGoogleMap is set, so the map is never null here.
     */
    @Override
    public void onCameraIdle() {
        TaxiApp.getInstance().setLatLngBounds(mGoogleMap.getProjection().getVisibleRegion().latLngBounds);
    }

    /**
     * Starts the periodic timer, whose callbackGlobalTimer refreshes nearby vehicles, and starts
     * location tracking. The markers are redrawn from the temp job as it stands on return, a
     * stored promotion code is shown and opens the options card, and a stored vehicle type id
     * selects the matching tab once.
     */
    @Override
    public void onResume() {
        super.onResume();
        startGlobalTimer(60000);
        startLocationTracking();
        if (mGoogleMap != null) {
            viewFromMarker();
            viewToMarker();
        }
        if (!TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getPromotionCode())) {
            mPromotionCodeTv.setText(TaxiApp.getInstance().getTempJob().getPromotionCode());
            if (!isAdvanceCardShowing) {
                showChooseAdvance();
            }
        }

        // Needs tabs to exist; when they are not built yet, the id is kept for a later resume.
        // Resetting it to 0 afterwards keeps later resumes from reselecting the tab.
        if (TaxiApp.getInstance().getTempJob().getVehicleTypeId() > 0 && mTabLayout != null && mTabLayout.getTabCount() > 0) {
            setTabSelectedFromFavorite();
            TaxiApp.getInstance().getTempJob().setVehicleTypeId(0);
        }

        hideWaitingBg();
    }

    /**
     * Stops the refresh timer so no vehicle requests are sent while the screen is in the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopGlobalTimer();
        // unregister for location tracking before leaving this screen
        if (LocationTracking.getInstance().isConnected()) {
            DebugLog.e("unregisterLocationTracking");
            LocationTracking.getInstance().unregisterLocationTracking();
        }
    }

    @Override
    public void onDestroy() {
        bitmapHashMap = null;
        super.onDestroy();
    }

    /**
     * Register for location updates unless tracking is already connected.
     */
    protected void startLocationTracking() {
        // The GPS dialog only prompts; registration below goes ahead even with GPS off. Each
        // update is stored and moves the pickup only while the temp job has no pickup, so a pickup
        // the passenger chose is never overwritten by movement.
        DebugLog.e("StartLocationTracking");
        if (!isGPSEnable()) {
            showGpsEnableDialog();
        }
        if (!LocationTracking.getInstance().isConnected()) {
            LocationTracking.getInstance().registerLocationTracking(getContext(), new LocationTracking.LocationChangeListener() {
                @Override
                public void onLocationChange(Location location) {
                    // Updates that arrive before the map is ready are dropped entirely, including
                    // storing the location.
                    if (location == null || mGoogleMap == null) {
                        return;
                    }
                    currentLocation = location;
                    if (TaxiApp.getInstance().getTempJob().getFromLatitude() <= 0 || TaxiApp.getInstance().getTempJob().getFromLongitude() <= 0) {
                        goToCurrentPosition();
                    }
                }

                @Override
                public void onRequestPermission() {
                    // Ask for the location permissions; the answer comes to this fragment
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            LOCATION_PERMISSION_REQUEST_CODE);
                }

                // A failed connection is ignored; the next onResume tries to register again
                // because tracking is still not connected.
                @Override
                public void onConnectFail() {
                }
            });
        }
    }

    /**
     * Timer tick from BaseFragment; vehicles are refreshed only once the map exists.
     */
    @Override
    protected void callbackGlobalTimer() {
        if (mGoogleMap != null) {
            DebugLog.e("Load Vehicle 3");
            loadVehiclesByRadius();
        }
    }

    /**
     * Selects the first tab whose vehicle type id matches the temp job's; with no match the
     * current selection stays. Selecting a different tab fires the tab listener, which reloads
     * nearby vehicles.
     */
    private void setTabSelectedFromFavorite() {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View view = mTabLayout.getTabAt(i).getCustomView();
            VehicleTypeResponse vehicle = (VehicleTypeResponse) view.getTag();
            if (vehicle.getId() == TaxiApp.getInstance().getTempJob().getVehicleTypeId()) {

                mTabLayout.getTabAt(i).select();
                break;
            }
        }
    }

    /**
     * One listener serves every clickable view on the screen, switching on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The same address screen serves both ends of the trip; the request_from_place
                // extra marks a pickup choice, and the drop-off opens it without extras.
                case R.id.from_address_tv:
                    Intent intent = new Intent(getActivity(), SelectAddressActivity.class);
                    intent.putExtra("request_from_place", true);
                    startActivity(intent);
                    break;
                case R.id.to_address_tv:
                    startActivity(new Intent(getActivity(), SelectAddressActivity.class));
                    break;
                case R.id.clear_to_address_ll:
                    clearToAddressClick();
                    break;
                case R.id.container_current:
                    goToCurrentPosition();
                    break;
                case R.id.remark_tv:
                    showDialogRemark();
                    break;
                case R.id.scheduler_tv:
                    // Scheduling and promotions both need a destination, judged by whether the
                    // drop-off text is empty; without one a blue snackbar explains why nothing
                    // opened.
                    if (!TextUtils.isEmpty(mToAddressTv.getText().toString())) {
                        showSchedulerDialog();
                    } else {
                        Snackbar snackbar = Snackbar.make(mRootView, getString(R.string.choose_destination_to_schedule), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue));
                        snackbar.show();
                    }
                    break;
                case R.id.promotion_tv:
                    if (!TextUtils.isEmpty(mToAddressTv.getText().toString())) {
                        showPromotionDialog();
                    } else {
                        Snackbar snackbar = Snackbar.make(mRootView, getString(R.string.choose_destination_to_use_promotion), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue));
                        snackbar.show();
                    }
                    break;
                case R.id.show_hide_img:
                    showHideAdvanceCard();
                    break;
                case R.id.book_car_btn:
                    // The button text doubles as its state: setAmountForTabLayout sets
                    // book_vehicle or update once fares exist, and choose_your_drop_off otherwise,
                    // so any other text opens address selection instead of booking.
                    if (mBookVehicleBtn.getText().equals(getString(R.string.book_vehicle)) ||
                            mBookVehicleBtn.getText().equals(getString(R.string.update))) {
                        prepareBooking();
                    } else {
                        startActivity(new Intent(getActivity(), SelectAddressActivity.class));
                    }
                    break;
            }
        }
    };

    /**
     * Only vehicle markers carry a Vehicle tag; pickup and drop-off markers have none, so tapping
     * them does nothing. Returning true consumes the tap, so the map skips its default of moving
     * the camera and opening the info window.
     */
    private GoogleMap.OnMarkerClickListener onMarkerClick = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.getTag() != null) {
                marker.showInfoWindow();
                vehicleSelected = (Vehicle) marker.getTag();
            }
            return true;
        }
    };
    /**
     * Tapping the open info window deselects the vehicle, so booking no longer names a specific
     * taxi.
     */
    private GoogleMap.OnInfoWindowClickListener onInfoWindowClick = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            vehicleSelected = null;
            marker.hideInfoWindow();
        }
    };

    /**
     * Advances the intro tour one step per click, keyed by the usage id of the step just closed:
     * centre pin, address card, vehicle tabs, a sample vehicle marker, book button, menu. Any
     * other id ends the tour by hiding the sample marker and centre pin, redrawing the pickup
     * marker and loading notification photos if their flag is set. builder is cleared at the end
     * of every callback, including right after a new step was shown.
     */
    private MaterialIntroListener materialIntroListener = new MaterialIntroListener() {
        @Override
        public void onUserClicked(String materialIntroViewId) {
            if (getString(R.string.intro_center_pin).equals(materialIntroViewId)) {
                showIntro(R.layout.layout_material_intro_to_from_address,
                        mRootView.findViewById(R.id.address_card_view), getString(R.string.intro_to_address), getString(R.string.intro_to_address),
                        getString(R.string.intro_content_to_address), FocusGravity.CENTER, Focus.NORMAL, ShapeType.RECTANGLE);
            } else if (getString(R.string.intro_to_address).equals(materialIntroViewId)) {
                showIntro(R.layout.layout_material_intro_tab_vehicle,
                        mRootView.findViewById(R.id.tab_layout), getString(R.string.intro_tab_vehicle), getString(R.string.intro_tab_vehicle),
                        getString(R.string.intro_content_tab_vehicle), FocusGravity.LEFT, Focus.NORMAL, ShapeType.RECTANGLE);
            } else if (getString(R.string.intro_tab_vehicle).equals(materialIntroViewId)) {
                // The sample vehicle container is visible only from the driver step onward and is
                // hidden again when the tour ends.
                mRootView.findViewById(R.id.marker_vehicle_container).setVisibility(View.VISIBLE);
                showIntro(R.layout.layout_materialintro_choose_driver,
                        mRootView.findViewById(R.id.marker_car_center), getString(R.string.intro_driver), getString(R.string.intro_driver),
                        getString(R.string.intro_content_driver), FocusGravity.CENTER, Focus.NORMAL, ShapeType.CIRCLE);
            } else if (getString(R.string.intro_driver).equals(materialIntroViewId)) {
                showIntro(R.layout.layout_materialintro_book_vehicle,
                        mBookVehicleBtn, getString(R.string.intro_book_vehicle), getString(R.string.intro_book_vehicle),
                        getString(R.string.intro_content_book_vehicle), FocusGravity.CENTER, Focus.NORMAL, ShapeType.RECTANGLE);
            } else if (getString(R.string.intro_book_vehicle).equals(materialIntroViewId)) {
                showIntro(R.layout.layout_materialintro_menu,
                        mRootView.findViewById(R.id.menu_intro), getString(R.string.intro_menu), getString(R.string.intro_menu),
                        getString(R.string.intro_content_menu), FocusGravity.CENTER, Focus.NORMAL, ShapeType.CIRCLE);
            } else {
                mRootView.findViewById(R.id.marker_vehicle_container).setVisibility(View.GONE);
                if (mGoogleMap != null)
                    viewFromMarker();
                mRootView.findViewById(R.id.center_pin).setVisibility(View.GONE);
                if (TaxiApp.getInstance().getAppPreferences().getBoolean("load_photo_notification", false)) {
                    loadPhotoOfNotify();
                }
            }
            builder = null;
        }
    };

    /**
     * Clears the first-run flag up front, so the tour runs only once even if it is left early. The
     * pickup marker is removed so the centre pin stands alone as the first step's target; nothing
     * happens while a builder already exists.
     */
    public void showIntroduction() {
        TaxiApp.getInstance().getAppPreferences().putBoolean("show_introduction_app", false);
        if (builder == null) {
            if (mFromMarker != null) mFromMarker.remove();
            View centerPin = mRootView.findViewById(R.id.center_pin);
            centerPin.setVisibility(View.VISIBLE);
            showIntro(R.layout.layout_materialintro_center_pin, centerPin, getString(R.string.intro_center_pin), getString(R.string.intro_center_pin),
                    getString(R.string.intro_content_center_pin), FocusGravity.CENTER, Focus.MINIMUM, ShapeType.CIRCLE);
        }
    }

    /**
     * Builds and shows one intro step with a 10 ms delay, fade and dot animations and the shared
     * listener; performClick(false) keeps the step's click from reaching the target view. The
     * usage id passed here is what the listener receives when choosing the next step.
     */
    private void showIntro(int layoutResId, View targetView, String usageId, String titleText, String infoText,
                           FocusGravity focusGravity, Focus focusType, ShapeType shapeType) {
        builder = new MaterialIntroView.Builder(getActivity(), layoutResId);
        builder.setFocusGravity(focusGravity)
                .setFocusType(focusType)
                .setDelayMillis(10)
                .setMaskColor(getResources().getColor(R.color.color_bg_introduction))
                .enableFadeAnimation(true)
                .setListener(materialIntroListener)
                .performClick(false)
                .setShape(shapeType)
                .setTitleText(titleText)
                .setInfoText(infoText)
                .enableDotAnimation(true)
                .setTarget(targetView)
                .setUsageId(usageId)
                .show();
    }

    /**
     * Redraws the pickup marker from the temp job. A set pickup gets its address text, marker and
     * camera move, and nearby vehicles load once tabs exist. A pickup with either coordinate
     * exactly zero is filled from the last known location, which calls back here when one exists;
     * negative coordinates with neither being zero reach neither branch. While the intro tour
     * runs, the new marker is removed again.
     */
    protected void viewFromMarker() {
        if (mFromMarker != null) {
            mFromMarker.remove();
        }
        if (TaxiApp.getInstance().getTempJob().getFromLatitude() > 0 && TaxiApp.getInstance().getTempJob().getFromLongitude() > 0) {
            if (TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getFromAddress())) {
                startGeocodeTask(TaxiApp.getInstance().getTempJob().getFromLatitude(), TaxiApp.getInstance().getTempJob().getFromLongitude());
            } else {
                String fromAddress = TaxiApp.getInstance().getTempJob().getFromAddress();
                // Only the text before the first ";" is shown, so "A;B" shows "A"; a ";" at index
                // 0, or none at all, shows the whole string.
                int splitIndex = fromAddress.indexOf(";");
                if (splitIndex > 0) {
                    mFromAddressTv.setText(fromAddress.substring(0, splitIndex));
                } else {
                    mFromAddressTv.setText(fromAddress);
                }
            }

            MarkerOptions markerOptions = new MarkerOptions().position(TaxiApp.getInstance().getTempJob().getFromLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pickup));
            mFromMarker = mGoogleMap.addMarker(markerOptions);
            if (mToMarker != null) {
                zoomTwoMarker(null);
            } else {
                // Maximum zoom minus 6 means that, for a map whose maximum zoom is 21, the pickup
                // is shown at zoom 15.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mFromMarker.getPosition(), mGoogleMap.getMaxZoomLevel() - 6.0f));
            }
            if (mTabLayout != null) {
                loadVehiclesByRadius();
            }
        } else if (TaxiApp.getInstance().getTempJob().getFromLatitude() == 0 || TaxiApp.getInstance().getTempJob().getFromLongitude() == 0) {
            getLastLocation();
        }

        if (builder != null && mFromMarker != null) {
            mFromMarker.remove();
        }
    }

    /**
     * Redraws the drop-off marker from the temp job. With both coordinates above zero it frames
     * both markers, shows the address before any ";", reveals the clear button, opens the options
     * card and requests fares for every type. Otherwise the text and fares are cleared, which also
     * resets the booking button to choose_your_drop_off.
     */
    protected void viewToMarker() {
        if (mToMarker != null) {
            mToMarker.remove();
        }
        if (TaxiApp.getInstance().getTempJob().getToLatitude() > 0 && TaxiApp.getInstance().getTempJob().getToLongitude() > 0) {
            MarkerOptions markerOptions = new MarkerOptions().position(TaxiApp.getInstance().getTempJob().getToLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_drop_off));
            mToMarker = mGoogleMap.addMarker(markerOptions);
            zoomTwoMarker(null);

            String toAddress = TaxiApp.getInstance().getTempJob().getToAddress();
            int splitIndex = toAddress.indexOf(";");
            if (splitIndex > 0) {
                mToAddressTv.setText(toAddress.substring(0, splitIndex));
            } else {
                mToAddressTv.setText(toAddress);
            }
            mClearToAddress.setVisibility(View.VISIBLE);
            if (!isAdvanceCardShowing) {
                showChooseAdvance();
            }
            // call amount
            loadAmountAllVehicleType();
        } else {
            mToAddressTv.setText("");
            mClearToAddress.setVisibility(View.GONE);
            setAmountForTabLayout(null);
        }
    }

    /**
     * Moves the camera to fit the pickup, the drop-off and an optional extra point. With nothing
     * to fit it returns; with only the pickup it zooms to maximum minus 6, as viewFromMarker does.
     * Otherwise the bounds fit a box a third of the screen wide and a quarter high with 5 px
     * padding, so a 1080 by 1920 screen gives 360 by 480. Screens not above 100 px each way get a
     * fixed 200 by 300 box with 10 px padding.
     */
    private void zoomTwoMarker(LatLng latLng) {
        if (mFromMarker == null && latLng == null && mToMarker == null) {
            DebugLog.d("zoomTwoMarker null all");
            return;
        }
        if (latLng == null && mToMarker == null && mFromMarker != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mFromMarker.getPosition(), mGoogleMap.getMaxZoomLevel() - 6.0f));
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int height = dm.heightPixels;
        final int width = dm.widthPixels;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (mFromMarker != null) {
            builder.include(mFromMarker.getPosition());
        }
        if (mToMarker != null) {
            builder.include(mToMarker.getPosition());
        }
        if (latLng != null) {
            builder.include(latLng);
        }

        LatLngBounds bounds = builder.build();
        CameraUpdate cu;
        if (height > 100 && width > 100) {
            cu = CameraUpdateFactory.newLatLngBounds(bounds, width / 3, height / 4, 5);
        } else {
            cu = CameraUpdateFactory.newLatLngBounds(bounds, 200, 300, 10);
        }
        mGoogleMap.animateCamera(cu);
    }

    /**
     * Asks the server whether a booking may go ahead before anything is saved. Success books at
     * once; a refusal carrying a SchedulerResponse offers to remove the scheduled booking; any
     * other refusal or a network error shows a failure snackbar. Results that arrive while the
     * fragment is not visible are ignored.
     */
    private void prepareBooking() {
        RetrofitAdapter.getApi().prepareBooking(new TokenRequestModel()).
                subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("prepare booking error: " + e.getMessage());
                        if (isVisible()) {
                            showSnackbar(getString(R.string.book_vehicle_fail), 2);
                        }
                    }

                    @Override
                    public void onNext(DataResponse data) {
                        if (!isVisible()) return;
                        if (data.getState() == ResponseServerCode.SUCCESS) {
                            bookTaxiHandle();
                        } else {
                            // a scheduled booking may have to be removed first
                            SchedulerResponse scheduledBookings = data.getData(SchedulerResponse.class);
                            if (scheduledBookings != null) {
                                showDialogRequestRemoveScheduled(scheduledBookings);
                            } else {
                                showSnackbar(getString(R.string.book_vehicle_fail), 2);
                            }
                        }
                    }
                });
    }

    /**
     * Only the positive button proceeds: it marks the temp job to remove the scheduled booking and
     * then books; any other choice leaves the booking unsent.
     */
    private void showDialogRequestRemoveScheduled(SchedulerResponse scheduledBookings) {
        new RemoveScheduleJobDialog(getContext(), scheduledBookings, new RemoveScheduleJobDialog.Listener() {
            @Override
            public void onListener(int requestCode) {
                if (R.id.positive_btn == requestCode) {
                    TaxiApp.getInstance().getTempJob().setRemoveSchedule(true);

                    bookTaxiHandle();
                }
            }
        }).show();
    }

    /**
     * Copies the screen's choices into the temp job and leaves for the next screen. Type id and
     * fare come from the selected tab, the remark only when non-empty, the taxi only when one was
     * picked on the map, the promotion only when its id is above 0. These copies happen before the
     * network check, so an offline attempt still updates the temp job. Both routes finish this
     * activity.
     */
    protected void bookTaxiHandle() {
        TaxiApp.getInstance().getTempJob().setVehicleTypeId(getVehicleTypeId());
        TaxiApp.getInstance().getTempJob().setAmount(getAmount());

        // save remark
        if (!TextUtils.isEmpty(mRemarkTv.getText()))
            TaxiApp.getInstance().getTempJob().setRemark(mRemarkTv.getText().toString());

        // save taxi selected
        if (vehicleSelected != null) {
            TaxiApp.getInstance().getTempJob().setTaxiNo(vehicleSelected.getTaxiNo());
            TaxiApp.getInstance().getTempJob().setVehicleId(vehicleSelected.getId());
        }

        if (promotionIdSelected > 0) {
            TaxiApp.getInstance().getTempJob().setPromotionCode(mPromotionCodeTv.getText().toString());
            TaxiApp.getInstance().getTempJob().setPromotionId(promotionIdSelected);
        }

        if (!TaxiUtils.isNetworkConnected(getContext())) {
            showSnackbar(getString(R.string.lost_connection_content), 2);
            return;
        }

        // navigation to appropriate screen
        if (schedulerTime > 0) {
            TaxiApp.getInstance().getTempJob().setSchedulerTime(schedulerTime);

            startActivity(new Intent(getContext(), BookSchedulerVehicleActivity.class));
            getActivity().finish();
        } else {
            Intent intent = new Intent(getContext(), FindingTaxiActivity.class);
            intent.putExtra("call_book_vehicle", true);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Lazily obtains the LocationManager, which getLastLocation shares, and reports only the GPS
     * provider; network location alone counts as disabled here.
     */
    private boolean isGPSEnable() {
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * GET LAST LOCATION
     */
    private void getLastLocation() {
        // check gps permission
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
            // Without either location permission nothing is done; the permission request itself
            // comes from the tracking listener.
            return;
        }

        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }

        // GPS is tried first and the network provider only when GPS gave nothing. With both
        // providers off the settings dialog appears; with a provider on but no cached position
        // nothing changes. A found location becomes the pickup with an empty address, and
        // viewFromMarker then geocodes and draws it.
        Location location = null;
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (isNetworkEnabled && location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (!isGPSEnabled && !isNetworkEnabled) {
            showGpsEnableDialog();
        } else {
            if (location != null) {
                DebugLog.e("getLastLocation != null : " + location.getLatitude() + ", " + location.getLongitude());
                TaxiApp.getInstance().getTempJob().setFromLatitude(location.getLatitude());
                TaxiApp.getInstance().getTempJob().setFromLongitude(location.getLongitude());
                TaxiApp.getInstance().getTempJob().setFromAddress("");
                viewFromMarker();
            }
        }
    }

    /**
     * GoogleMap has to be ready before call this method
     */
    private void setupMapWithPermission() {
        // Must run after the map is set. Vehicle taps are handled only when the app does not hide
        // info, so otherwise no vehicle can be selected. The zoom cap equals the map's own
        // maximum, and the my-location layer turns on when either location permission is granted.
        if (mGoogleMap == null) {
            return;
        }
        mGoogleMap.setOnCameraIdleListener(this);
        if (!TaxiApp.getInstance().isHideInfo()) {
            mGoogleMap.setOnMarkerClickListener(onMarkerClick);
            mGoogleMap.setOnInfoWindowClickListener(onInfoWindowClick);
        }

        mGoogleMap.setMaxZoomPreference(mGoogleMap.getMaxZoomLevel());
        mGoogleMap.setInfoWindowAdapter(new GoogleInfoWindowAdapter(getContext()));

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * The GPS prompt has no negative button and ignores outside touches; the positive button opens
     * location settings, falling back to a chooser when no activity takes the settings intent
     * directly. A new dialog is built on every call.
     */
    private void showGpsEnableDialog() {
        TaxiDialog gpsDialog = new TaxiDialog(getContext(), getString(R.string.gps_enable_content), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.positive_btn) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        //if Setting Activity not found
                        ex.printStackTrace();
                        startActivity(Intent.createChooser(intent, "Settings"));
                    }
                }
            }
        });
        gpsDialog.setTitle(getString(R.string.gps_enable_title));
        gpsDialog.setNegativeVisible(View.GONE);
        gpsDialog.setCanceledOnTouchOutside(false);
        gpsDialog.show();
    }

    /**
     * Removes the destination from the screen and from the temp job; zero coordinates are what the
     * rest of the code treats as unset. Fares are cleared, which sets the button to
     * choose_your_drop_off once more, and the camera refits, which with no drop-off zooms onto the
     * pickup alone.
     */
    private void clearToAddressClick() {
        mToAddressTv.setText("");
        mClearToAddress.setVisibility(View.GONE);
        if (isAdvanceCardShowing) {
            hideChooseAdvance();
        }
        mBookVehicleBtn.setText(getString(R.string.choose_your_drop_off));
        TaxiApp.getInstance().getTempJob().setToAddress("");
        TaxiApp.getInstance().getTempJob().setToLatitude(0);
        TaxiApp.getInstance().getTempJob().setToLongitude(0);

        if (mToMarker != null) {
            mToMarker.remove();
            mToMarker = null;
        }
        // setAmount for Tabs
        setAmountForTabLayout(null);
        zoomTwoMarker(null);
    }

    /**
     * Slides the options card back to its resting position over 500 ms and rotates the toggle
     * arrow to 180 degrees.
     */
    private void showChooseAdvance() {
        isAdvanceCardShowing = true;
        mContainerAdvanceLl.animate().translationY(0).setDuration(500).start();
        ObjectAnimator.ofFloat(mShowHideImg, "rotation", 180.0f).start();
    }

    /**
     * Slides the card up by dp_72 in pixels over 500 ms and turns the arrow back to 0 degrees; the
     * flag changes at once, before the animation ends.
     */
    private void hideChooseAdvance() {
        isAdvanceCardShowing = false;
        mContainerAdvanceLl.animate().translationY(-getResources().getDimension(R.dimen.dp_72)).setDuration(500).start();
        ObjectAnimator.ofFloat(mShowHideImg, "rotation", 0.0f).start();
    }

    /**
     * Reads the type id from the selected tab's tag; it needs at least one tab, which
     * loadVehiclesByRadius checks before calling it.
     */
    protected int getVehicleTypeId() {
        View view = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getCustomView();
        VehicleTypeResponse obj = (VehicleTypeResponse) view.getTag();
        return obj.getId();
    }

    /**
     * Returns the fare stored under amount_set_tag on the selected tab: the server's amount after
     * setAmountForTabLayout, or 0 for a type that was not priced or before any fare arrived.
     */
    protected int getAmount() {
        View view = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getCustomView();
        return (int) view.getTag(R.string.amount_set_tag);
    }

    /**
     * Requests vehicles of the selected type around the pickup. Nothing is sent without a pickup
     * above zero or without tabs. Coordinates travel as integer millionths of a degree, truncated,
     * so 21.0123456 becomes 21012345. A successful response redraws the vehicles.
     */
    public void loadVehiclesByRadius() {
        if (TaxiApp.getInstance().getTempJob().getFromLatitude() <= 0 || TaxiApp.getInstance().getTempJob().getFromLongitude() <= 0) {
            return;
        }
        if (mTabLayout.getTabCount() <= 0) {
            return;
        }
        int fromLat = (int) (TaxiApp.getInstance().getTempJob().getFromLatitude() * 1E06);
        int fromLong = (int) (TaxiApp.getInstance().getTempJob().getFromLongitude() * 1E06);
        GetVehiclesByRadiusRequest data = new GetVehiclesByRadiusRequest(fromLat, fromLong, getVehicleTypeId());
        RequestMode request = new RequestMode(data);
        // Load vehiclesList available
        RetrofitAdapter.getApi().getVehiclesByRadius(request).
                subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed refresh removes all vehicle markers and the selection instead
                        // of leaving old positions on the map.
                        if (vehicleList != null) vehicleList.clear();
                        clearAllVehicleMarker();
                        vehicleSelected = null;
                    }

                    @Override
                    public void onNext(DataResponse data) {
                        DebugLog.e("LoadVehicleByRadius: " + data.getState() + ": " + data.getData());
                        if (data != null && data.getState() == ResponseServerCode.SUCCESS) {
                            List<Vehicle> listVehicle = data.getDataByType(new TypeToken<List<Vehicle>>() {
                            }.getType());
                            addVehicleToMap(listVehicle);
                        }
                    }
                });

    }

    /**
     * Replaces all vehicle markers with the new list. Each marker is rotated by the vehicle's
     * heading and uses the cached "m_" plus type id bitmap; when that bitmap is missing, the
     * default icon is used and one marker reload is started per call, not per vehicle. Markers are
     * indexed by marker id for clearAllVehicleMarker. The selected vehicle keeps its info window
     * only if its id comes back; otherwise the selection is dropped.
     */
    private void addVehicleToMap(List<Vehicle> listVehicle) {
        if (mGoogleMap == null) return;
        clearAllVehicleMarker();
        if (listVehicle != null && listVehicle.size() > 0) {
            this.vehicleList = listVehicle;
            if (markerHashMap == null) markerHashMap = new HashMap<>();
            Marker mMarker;
            boolean isReload = false;
            boolean isShowInfo = false;
            for (Vehicle v : listVehicle) {
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(v.getLatitude(), v.getLongitude()))
                        .rotation(v.getHeading());

                if (bitmapHashMap.get("m_" + v.getVehicleTypeId()) != null) {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapHashMap.get("m_" + v.getVehicleTypeId())));
                } else {
                    if (!isReload) {
                        reloadMarker("m_" + v.getVehicleTypeId());
                        isReload = true;
                    }
                }
                mMarker = mGoogleMap.addMarker(markerOptions);
                mMarker.setTag(v);
                markerHashMap.put(mMarker.getId(), mMarker);

                if (vehicleSelected != null && vehicleSelected.getId() == v.getId()) {
                    // Open InfoWindow
                    mMarker.showInfoWindow();
                    isShowInfo = true;
                }
            }
            if (!isShowInfo) {
                vehicleSelected = null;
            }
        } else {
            // An empty result leaves no vehicle markers and clears the remembered list, while the
            // selection stays as it was.
            if (vehicleList != null) vehicleList.clear();
        }
    }

    /**
     * Finds the marker image named fileName in the cached type list and downloads it into the
     * cache, so a later refresh can use it. A cached list that is empty or parses to null or empty
     * finishes the activity, and a name matching no type does nothing.
     */
    private void reloadMarker(String fileName) {
        String vehicleTabStr = TaxiApp.getInstance().getAppPreferences().getVehicleTypeList();
        if (TextUtils.isEmpty(vehicleTabStr)) {
            getActivity().finish();
        } else {
            Type type = new TypeToken<List<VehicleTypeResponse>>() {
            }.getType();
            List<VehicleTypeResponse> typeList = new Gson().fromJson(vehicleTabStr, type);
            if (typeList != null && typeList.size() > 0) {
                for (VehicleTypeResponse v : typeList) {
                    if (v.getMarkerName().equals(fileName)) {
                        loadVehicleImage(null, v.getMarkerUrl(), v.getMarkerName());
                    }
                }
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Asks for the fare of every type between pickup and drop-off, sending all four coordinates as
     * truncated millionths of a degree. Success fills the tabs; an error or an unsuccessful state
     * opens the retry dialog.
     */
    protected void loadAmountAllVehicleType() {
        final int fromAddressLat = (int) (TaxiApp.getInstance().getTempJob().getFromLatitude() * 1E06);
        final int fromAddressLong = (int) (TaxiApp.getInstance().getTempJob().getFromLongitude() * 1E06);
        final int toAddressLat = (int) (TaxiApp.getInstance().getTempJob().getToLatitude() * 1E06);
        final int toAddressLong = (int) (TaxiApp.getInstance().getTempJob().getToLongitude() * 1E06);

        AmountAllVehicleTypesRequest data = new AmountAllVehicleTypesRequest(fromAddressLat, fromAddressLong, toAddressLat, toAddressLong);
        RequestMode request = new RequestMode(data);
        RetrofitAdapter.getApi().getAmountByVehicleTypes(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("loadAmount Error: " + e.getMessage());
                        showDialogLoadFailAmount();
                    }

                    @Override
                    public void onNext(DataResponse data) {
                        if (data != null && data.getState() == ResponseServerCode.SUCCESS) {
                            List<AmountAllVehicleTypesResponse> listAmount = data.getDataByType(new TypeToken<List<AmountAllVehicleTypesResponse>>() {
                            }.getType());
                            setAmountForTabLayout(listAmount);
                        } else {
                            showDialogLoadFailAmount();
                        }
                    }
                });
    }

    /**
     * Sets the booking button and each tab's fare. No fares gives choose_your_drop_off; with
     * fares, update when the temp job has a scheduler id, book_vehicle otherwise. Each tab shows
     * the first fare whose type id matches, formatted and followed by the d string, and stores it
     * for getAmount. Tabs without a fare hide the text and store 0: types 1, 2 and 3 with fares
     * for 1 and 3 leave tab 2 hidden at 0.
     */
    protected void setAmountForTabLayout(List<AmountAllVehicleTypesResponse> listAmount) {
        if (listAmount == null || listAmount.size() == 0) {
            mBookVehicleBtn.setText(getString(R.string.choose_your_drop_off));
        } else {
            if (!TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getSchedulerId())) {
                mBookVehicleBtn.setText(getString(R.string.update));
            } else {
                mBookVehicleBtn.setText(getString(R.string.book_vehicle));
            }
        }

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            boolean isFind = false;
            View view = mTabLayout.getTabAt(i).getCustomView();
            TextView tvMoney = (TextView) view.findViewById(R.id.item_tab_money_tv);
            VehicleTypeResponse vehicle = (VehicleTypeResponse) view.getTag();
            if (listAmount != null && listAmount.size() > 0) {
                for (AmountAllVehicleTypesResponse amount : listAmount) {
                    if (amount.getVehicleTypeId() == vehicle.getId()) {
                        tvMoney.setVisibility(View.VISIBLE);
                        tvMoney.setText(TaxiUtils.formatIntegerNumber(amount.getAmount()) + getString(R.string.d));
                        view.setTag(R.string.amount_set_tag, amount.getAmount());
                        isFind = true;
                        break;
                    }
                }

                if (!isFind) {
                    tvMoney.setText("");
                    tvMoney.setVisibility(View.GONE);
                    view.setTag(R.string.amount_set_tag, 0);
                }
            } else {
                tvMoney.setText("");
                tvMoney.setVisibility(View.GONE);
                view.setTag(R.string.amount_set_tag, 0);
            }

        }
    }

    /**
     * Removes every vehicle marker from the map and empties the index; pickup and drop-off markers
     * are not in it and stay.
     */
    private void clearAllVehicleMarker() {
        if (markerHashMap != null && markerHashMap.size() > 0) {
            for (String key : markerHashMap.keySet()) {
                Marker marker = markerHashMap.get(key);
                marker.remove();
            }
            markerHashMap.clear();
        }
    }

    /**
     * Starts a fresh reverse geocode for the pickup, cancelling any lookup still running;
     * AsyncTask does not call onPostExecute for a cancelled task, so an outdated result cannot
     * overwrite a newer one.
     */
    private void startGeocodeTask(double latitude, double longitude) {
        if (geocodeTask != null && (!geocodeTask.isCancelled())) {
            geocodeTask.cancel(true);
        }
        geocodeTask = new GeocodeTask();
        geocodeTask.execute(latitude, longitude);
    }

    /**
     * Reverse geocodes a point on a background thread and retries when no address comes back.
     * Parameters are latitude, longitude and an optional remaining count, 5 when omitted. A failed
     * run with count c starts another with c - 1 while c is at least 0, so one call makes up to
     * seven attempts, counts 5 down to -1, before the address is cleared.
     */
    public class GeocodeTask extends AsyncTask<Double, Void, Address> {

        private double latitude;
        private double longitude;
        /**
         * Retries left, held as a double because it travels among the Double parameters.
         */
        private double count;

        @Override
        protected Address doInBackground(Double... params) {
            if (params != null) {
                latitude = params[0];
                longitude = params[1];
                if (params.length == 3) {
                    count = params[2];
                } else {
                    count = 5;
                }
                try {
                    // Only the first result is requested; any exception from the geocoder is
                    // printed and treated as no address, which leads to a retry.
                    Geocoder geocoder = new Geocoder(getActivity());
                    List<Address> list = geocoder.getFromLocation(params[0], params[1], 1);
                    if (list != null && list.size() > 0) {
                        return list.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address currentAddress) {
            super.onPostExecute(currentAddress);
            // The first address line becomes both the pickup text and the temp job's pickup
            // address, so later redraws skip the lookup.
            if (currentAddress != null) {
                mFromAddressTv.setText(currentAddress.getAddressLine(0));
                TaxiApp.getInstance().getTempJob().setFromAddress(currentAddress.getAddressLine(0));
            } else {
                if (count >= 0) {
                    DebugLog.d("address = null ; count : " + count);
                    // Kept as the running lookup, so a new pickup cancels the retry too.
                    geocodeTask = new GeocodeTask();
                    geocodeTask.execute(latitude, longitude, count - 1);
                } else {
                    // Once the count is below 0, the text and stored address are emptied, so the
                    // next viewFromMarker starts a new lookup.
                    mFromAddressTv.setText("");
                    TaxiApp.getInstance().getTempJob().setFromAddress("");
                }
            }
        }
    }

    /**
     * Handle permission result based on the request code.
     *
     * @see ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The first permission asked is fine location, and the result counts as granted only when
        // that one is.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && permissions.length > 0) {
            // Granted fine location calls startLocationTracking again, which registers only when
            // tracking is not already connected; any other result shows a snackbar asking for the
            // permission.
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationTracking();
            } else {
                showPopupRequestPermission();
            }
        }
    }

    private void showPopupRequestPermission() {
        Snackbar snackbar = Snackbar.make(mRootView, getString(R.string.grant_permission_gps), Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.blue));
        snackbar.show();
    }

    /**
     * Edits the remark in a dialog pre-filled with the current text and limited to 45 characters.
     * Only the positive button saves, every button closes, and the text reaches the temp job only
     * at booking, and only when non-empty.
     */
    private void showDialogRemark() {
        final InputTextDialog remarkDialog = new InputTextDialog(getContext(), getString(R.string.remark_title_dialog), mRemarkTv.getText().toString());
        remarkDialog.setMaxLengthTextForContent(45);
        remarkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.positive_btn) {
                    mRemarkTv.setText(remarkDialog.getContent());
                }
                remarkDialog.dismiss();
            }
        });
        remarkDialog.show();
    }

    /**
     * Opens the time picker at the current schedulerTime. Any button takes the dialog's selected
     * time: above 0 it is shown as "HH:mm dd/MM" in the default time zone and locale; 0 clears the
     * text and means book now.
     */
    protected void showSchedulerDialog() {
        final SchedulerDialog dialog = new SchedulerDialog(getContext(), schedulerTime);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                schedulerTime = dialog.getTimeSelected();
                if (schedulerTime > 0) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(schedulerTime);
                    mScheduleTimeTv.setText(dateFormat.format(cal.getTimeInMillis()));
                } else {
                    mScheduleTimeTv.setText("");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the promotion picker with the code shown now. A picked promotion with id above 0 sets
     * the code text and promotionIdSelected; any other pick clears both, so no promotion goes into
     * the temp job at booking.
     */
    private void showPromotionDialog() {
        PromotionCodeDialog promotionCodeDialog = new PromotionCodeDialog(getContext(), mPromotionCodeTv.getText().toString(), new PromotionCodeDialog.PromotionSelectListener() {
            @Override
            public void itemSelect(PromotionResponse promotion) {
                if (promotion.getId() > 0) {
                    mPromotionCodeTv.setText(promotion.getCode());
                    promotionIdSelected = promotion.getId();
                } else {
                    mPromotionCodeTv.setText("");
                    promotionIdSelected = 0;
                }
            }
        });
        promotionCodeDialog.show();
    }

}
