/*
 * Shows the driver assigned to the passenger's current job and tracks that driver on a map until
 * the trip moves on. It reads the driver and job held by TaxiApp, picks the status text and
 * buttons from the job status, and repeats getCurrentDriverLocation on the global timer while
 * visible. Events with notify type 102 redraw the vehicle marker and check whether the vehicle is
 * within 50 metres of the pickup point. Notify type 205 sets status 5 and switches the screen to
 * the destination view. Vehicle marker images come from external storage, then from a URL in the
 * cached vehicle type list, then from a bundled drawable.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.DataService;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.JobStatus;
import com.dorletro.standard.dorletro.passenger.message.EventMessage;
import com.dorletro.standard.dorletro.passenger.message.NotifyMessageType;
import com.dorletro.standard.dorletro.passenger.models.requests.ConfirmPickupRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.LogonRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.VehicleTypeResponse;
import com.dorletro.standard.dorletro.passenger.uis.CancelJobDialog;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DriverAcceptActivity extends BaseActivity implements OnMapReadyCallback{

	/**
	 * Set only in onMapReady; every drawing method checks it or is only reached after it is set.
	 */
	private GoogleMap mGoogleMap;
	/**
	 * Replaced on every location update: the old marker is removed before a new one is added, so
	 * only one vehicle marker is on the map.
	 */
	private Marker mVehicleMarker;
	/**
	 * Pickup and drop-off markers are added once; their non-null state stops showFromToMarker from
	 * adding duplicates.
	 */
	private Marker mFromMarker;
	private Marker mToMarker;

	private TextView mStatusTv;
	private Button mCancelBtn;
	private Button mCallOperatorBtn;
	private CancelJobDialog cancelJobDialog;

	/**
	 * Counts arrival sounds played on this screen; checkVehicleTo stops once it reaches 3, so a
	 * vehicle staying near the pickup point plays the sound at most three times.
	 */
	private int soundVehicleTo = 0;
	/**
	 * Cached marker icon for the job's vehicle type. Null means it has not been loaded yet, and
	 * the bundled car drawable is used until it is set.
	 */
	private Bitmap markerVehicleBm;

	/**
	 * Assigned only when the driver has an image URL, and only then is loadDriverImage started, so
	 * the download callback always finds it set.
	 */
	ImageView mDriverAvatar;
	private ImageButton shareJobBtn;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_accept);

		// The map is delivered asynchronously to onMapReady, so markers cannot be drawn here.
		SupportMapFragment mapFragment =  (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		if (mapFragment != null){
			mapFragment.getMapAsync(this);
		}

		mCancelBtn = (Button) findViewById(R.id.cancel_job_btn);
		mCancelBtn.setOnClickListener(onClick);
		findViewById(R.id.car_current_location_img).setOnClickListener(onClick);
		findViewById(R.id.call_driver_btn).setOnClickListener(onClick);
		mCallOperatorBtn = (Button) findViewById(R.id.call_operator_btn);
		mCallOperatorBtn.setOnClickListener(onClick);
		shareJobBtn = (ImageButton) findViewById(R.id.share_job);
		shareJobBtn.setOnClickListener(onClick);

		//Init Data
		TextView tv = (TextView) findViewById(R.id.driver_name_tv);
		tv.setText(TaxiApp.getInstance().getCurrentDriver().getName());

		tv = (TextView) findViewById(R.id.place_tv);
		tv.setText(TaxiApp.getInstance().getCurrentDriver().getPlate());

		tv = (TextView) findViewById(R.id.taxi_no_tv);
		if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 0){
			tv.setText(TaxiApp.getInstance().getCurrentDriver().getVnVehicleType());
		}else {
			tv.setText(TaxiApp.getInstance().getCurrentDriver().getEnVehicleType());
		}

		mStatusTv = (TextView) findViewById(R.id.status_tv);
		tv = (TextView) findViewById(R.id.total_money_tv);
		// With a discount the amount shown is net of it. For example, an amount of 100000 with a
		// discount of 20000 shows 80000, then 20000 and the promotion code.
		if (TaxiApp.getInstance().getCurrentJob().getDiscount() > 0){
			tv.setText(getString(R.string.total_money_has_promotion_job,
					TaxiUtils.formatIntegerNumber(TaxiApp.getInstance().getCurrentJob().getAmount() - TaxiApp.getInstance().getCurrentJob().getDiscount()), getString(R.string.d),
					TaxiUtils.formatIntegerNumber(TaxiApp.getInstance().getCurrentJob().getDiscount()), getString(R.string.d), TaxiApp.getInstance().getCurrentJob().getPromotionCode()));
		}else {
			tv.setText(getString(R.string.total_money_job, TaxiUtils.formatIntegerNumber(TaxiApp.getInstance().getCurrentJob().getAmount()), getString(R.string.d)));
		}


		if (!TextUtils.isEmpty(TaxiApp.getInstance().getCurrentDriver().getUrlImage())){
			mDriverAvatar = (ImageView) findViewById(R.id.avatar_img);
			loadDriverImage();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Each branch below fixes which of cancel and call-operator is shown, so the right pair
		// stays correct after returning to the screen.
		startBackgroundService();

		if (TaxiApp.getInstance().getCurrentJob().getStatus() == JobStatus.PickedUp){
			mCancelBtn.setVisibility(View.GONE);
			mCallOperatorBtn.setVisibility(View.VISIBLE);
			shareJobBtn.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(TaxiApp.getInstance().getCurrentJob().getToAddress())){
				mStatusTv.setText(getString(R.string.provide_destination));
			}else {
				mStatusTv.setText(getString(R.string.you_going_to, TaxiApp.getInstance().getCurrentJob().getToAddress()));
			}

		}else if (TaxiApp.getInstance().getCurrentJob().getStatus() == JobStatus.Reached ||
				TaxiApp.getInstance().getAppPreferences().getString("vehicle_to", "").equals(TaxiApp.getInstance().getCurrentJob().getId())){
			mStatusTv.setText(getString(R.string.driver_arrive));
			TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.Reached);
			mCancelBtn.setVisibility(View.VISIBLE);
			mCallOperatorBtn.setVisibility(View.GONE);
		}else {
			mCallOperatorBtn.setVisibility(View.GONE);
			mCancelBtn.setVisibility(View.VISIBLE);
			mStatusTv.setText(getString(R.string.driver_going));
		}

		// Started on every resume and stopped in onStop. callbackGlobalTimer runs on each tick and
		// calls getCurrentDriverLocation, which is also called once straight away below.
		startGlobalTimer(10000);

		getCurrentDriverLocation();

	}

	@Override
	public void onEvent(EventMessage event) {
		super.onEvent(event);

		// Events can still arrive while the activity is closing; touching views or the map then is
		// skipped.
		if (isFinishing() || isDestroyed() ){
			return;
		}

		if (event.getNotifyType() == NotifyMessageType.CHANGE_CURRENT_DRIVER_LOCATION){
			// No proximity check once the job has status 5, so the arrival sound and text cannot
			// come back after the switch to the destination view.
			if (TaxiApp.getInstance().getCurrentJob().getStatus() != JobStatus.PickedUp){
				checkVehicleTo();
			}

			//Update marker
			changeVehicleLocation();

		}else if (event.getNotifyType() == NotifyMessageType.PASSENGER_ORDER_START){
			// Mirrors the status 5 branch of onResume, so the screen looks the same whether the
			// change arrives live or is seen on resume.
			TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.PickedUp);
			mCancelBtn.setVisibility(View.GONE);
			mCallOperatorBtn.setVisibility(View.VISIBLE);
			shareJobBtn.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(TaxiApp.getInstance().getCurrentJob().getToAddress())){
				mStatusTv.setText(getString(R.string.provide_destination));
			}else {
				mStatusTv.setText(getString(R.string.you_going_to, TaxiApp.getInstance().getCurrentJob().getToAddress()));
			}
			checkPickup();
		}

	}


	/**
	 * Compares the straight-line distance in metres from the job's pickup coordinates to the
	 * driver's coordinates. At 50 metres or less it counts a play, stores the job id under
	 * vehicle_to, shows the arrival text, sets status 4 and plays the sound. For example, a driver
	 * 40 metres away on three updates plays three times, and later updates return early.
	 */
	private void checkVehicleTo(){
		if (soundVehicleTo >= 3){
			return;
		}

		if (TaxiApp.getInstance().getCurrentDriver() == null){
			return;
		}

		Location fromLocation = new Location("");
		fromLocation.setLatitude(TaxiApp.getInstance().getCurrentJob().getFromLatitude());
		fromLocation.setLongitude(TaxiApp.getInstance().getCurrentJob().getFromLongitude());

		Location vehicleLocation = new Location("");
		vehicleLocation.setLatitude(TaxiApp.getInstance().getCurrentDriver().getLatitude());
		vehicleLocation.setLongitude(TaxiApp.getInstance().getCurrentDriver().getLongitude());

		double dis = fromLocation.distanceTo(vehicleLocation);
		if (dis <= 50.0){
			soundVehicleTo ++;

			TaxiApp.getInstance().getAppPreferences().putString("vehicle_to", TaxiApp.getInstance().getCurrentJob().getId());
			mStatusTv.setText(getString(R.string.driver_arrive));
			TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.Reached);
			playSound();
		}



	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.mGoogleMap = googleMap;
		if (this.mGoogleMap != null){

			// Returning true consumes marker taps, so the map does not run its default tap
			// handling such as moving the camera or opening an info window.
			this.mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					return true;
				}
			});

			//show vehicle and current location
			changeVehicleLocation();

			// Runs after the vehicle marker exists, because zoomMarkerOnMap returns early without
			// it.
			showFromToMarker();
		}
	}

	protected void playSound()
	{
		MediaPlayer mp = MediaPlayer.create(this, R.raw.voice_vehicle_to);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	/**
	 * Nothing is drawn before the map is ready or while the driver has no position. The first call
	 * without a cached icon starts loadVehicleMarker and draws the default car. A later call uses
	 * the bitmap once loading has set it. The marker is rotated to the driver's heading.
	 */
	private void changeVehicleLocation(){
		if (mGoogleMap == null || TaxiApp.getInstance().getCurrentDriver().getLatLng() == null){
			return;
		}

		if (mVehicleMarker != null){
			mVehicleMarker.remove();
		}
		MarkerOptions options;
		if (markerVehicleBm != null){
			options = new MarkerOptions().position(TaxiApp.getInstance().getCurrentDriver().getLatLng()).icon(BitmapDescriptorFactory.fromBitmap(markerVehicleBm)).rotation(TaxiApp.getInstance().getCurrentDriver().getHeading());
		}else {
			loadVehicleMarker();
			options = new MarkerOptions().position(TaxiApp.getInstance().getCurrentDriver().getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car)).rotation(TaxiApp.getInstance().getCurrentDriver().getHeading());
		}

		mVehicleMarker = mGoogleMap.addMarker(options);

		//animate zoom
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mVehicleMarker.getPosition(), mGoogleMap.getMaxZoomLevel()-5);
		mGoogleMap.animateCamera(cameraUpdate);
	}


	private void showFromToMarker(){
		if (TaxiApp.getInstance().getCurrentJob().getFromLatLng() != null && mFromMarker == null){
			MarkerOptions options = new MarkerOptions().position(TaxiApp.getInstance().getCurrentJob().getFromLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pickup));
			mFromMarker = mGoogleMap.addMarker(options);
		}

		if (TaxiApp.getInstance().getCurrentJob().getToLatLng() != null && mToMarker == null){
			MarkerOptions options = new MarkerOptions().position(TaxiApp.getInstance().getCurrentJob().getToLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_drop_off));
			mToMarker = mGoogleMap.addMarker(options);
		}


		zoomMarkerOnMap();
	}


	/**
	 * Fits the camera to the vehicle and one job point: the pickup marker for status 3 and the
	 * drop-off marker otherwise. The result is a bounds area of half the screen width and a third
	 * of its height. For example, a 1080 by 1920 screen gives 540 by 640 pixels with 5 pixels of
	 * padding. Tiny metric values fall back to 200 by 300 with padding 10.
	 */
	private void zoomMarkerOnMap(){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		if (TaxiApp.getInstance().getCurrentJob().getStatus() == JobStatus.Accepted){
			if (mFromMarker != null){
				builder.include(mFromMarker.getPosition());
			}
		}else {
			if (mToMarker != null){
				builder.include(mToMarker.getPosition());
			}
		}

		if (mVehicleMarker != null){
			builder.include(mVehicleMarker.getPosition());
		}else {
			// Without the vehicle marker nothing is zoomed. This also avoids building bounds that
			// may contain no point, which LatLngBounds.Builder.build rejects.
			return;
		}

		LatLngBounds bounds = builder.build();
		CameraUpdate cameraUpdate;

		if (height > 100 && width > 100){
			cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width/2, height/3, 5);
		}else {
			cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 200, 300, 10);
		}

		mGoogleMap.animateCamera(cameraUpdate);


	}


	@Override
	protected void callbackGlobalTimer() {
		DebugLog.d("callbackTimer");
		getCurrentDriverLocation();
	}

	private void showDialogCancelJob(){
		// The dialog is created once and reused; a tap while it is already showing does nothing.
		// The reason chosen in it is passed on to requestCancelJob.
		if (cancelJobDialog == null){
			cancelJobDialog = new CancelJobDialog(this, new CancelJobDialog.CancelListener() {
				@Override
				public void cancelListener(int reasonId, String reason) {
					requestCancelJob(reasonId, reason);
				}
			});
			cancelJobDialog.show();
		}else if (!cancelJobDialog.isShowing()){
			cancelJobDialog.show();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		stopGlobalTimer();
	}

	/**
	 * A stored confirm_pickup value containing this job's id followed by an underscore means the
	 * question is already settled, so it is asked at most once per job. Within 50 metres of the
	 * pickup point the value is stored with the _00 suffix and nothing is asked. Farther away the
	 * passenger is asked to confirm.
	 */
	private void checkPickup(){
		String keyConfirm = TaxiApp.getInstance().getAppPreferences().getString("confirm_pickup", "");
		if (!TextUtils.isEmpty(keyConfirm) && keyConfirm.contains(TaxiApp.getInstance().getCurrentJob().getId()+"_")){
			return;
		}

		if (TaxiApp.getInstance().getCurrentDriver() == null){
			return;
		}

		Location fromLocation = new Location("");
		fromLocation.setLatitude(TaxiApp.getInstance().getCurrentJob().getFromLatitude());
		fromLocation.setLongitude(TaxiApp.getInstance().getCurrentJob().getFromLongitude());

		Location vehicleLocation = new Location("");
		vehicleLocation.setLatitude(TaxiApp.getInstance().getCurrentDriver().getLatitude());
		vehicleLocation.setLongitude(TaxiApp.getInstance().getCurrentDriver().getLongitude());

		double dis = fromLocation.distanceTo(vehicleLocation);
		if (dis > 50.0){
			confirmPickup();
		}else {
			TaxiApp.getInstance().getAppPreferences().putString("confirm_pickup", TaxiApp.getInstance().getCurrentJob().getId()+"_00");
		}
	}

	private void confirmPickup(){
		TaxiDialog dialog = new TaxiDialog(this, getString(R.string.confirm_pickup));
		dialog.setTitleVisible(View.GONE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setNegativeBtnName(getString(R.string.no));
		dialog.setPositiveBtnName(getString(R.string.yes));
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The negative button sends a pickup value of 2, and any other click on the dialog
				// sends 1.
				if (view.getId() == R.id.negative_btn){
					sendConfirmPickupToServer(false);
				}else {
					sendConfirmPickupToServer(true);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Stores the job id with the _50 suffix before sending, so checkPickup will not ask again even
	 * if the request is still being retried. The same choice is resent after a network error and
	 * after any reply other than 1.
	 */
	private void sendConfirmPickupToServer(final boolean isRight){
		TaxiApp.getInstance().getAppPreferences().putString("confirm_pickup", TaxiApp.getInstance().getCurrentJob().getId()+"_50");
		ConfirmPickupRequest request = new ConfirmPickupRequest();
		request.setJobId(TaxiApp.getInstance().getCurrentJob().getId());
		if (isRight){
			request.setPickup(1);
		}else {
			request.setPickup(2);
		}

		RetrofitAdapter.getApi().confirmPickup(request)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Integer>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						DebugLog.e("confirm pickup error: " + e.getMessage());
						sendConfirmPickupToServer(isRight);
					}

					@Override
					public void onNext(Integer integer) {
						//1 ok, anything else is retried
						if (integer != 1){
							DebugLog.e("confirmPickup fail : " + integer);
							sendConfirmPickupToServer(isRight);
						}
					}
				});

		// Dials the fixed number right after sending the request for a "no" answer, without
		// waiting for the server reply.
		if (!isRight){
			callToPhone("020 00 000 000");
		}
	}


	/**
	 * The base URL is the text before Driver in the driver image URL, and the requested file is
	 * the last path segment. For example, a URL ending in img/Driver/a.jpg gives a base ending in
	 * img/ and the name a.jpg; a URL without Driver is not requested. The decoded bitmap goes into
	 * the avatar view and is also stored on the current driver.
	 */
	private void loadDriverImage(){
		int lastIndex = TaxiApp.getInstance().getCurrentDriver().getUrlImage().indexOf("Driver");
		if (lastIndex < 0){
			return;
		}
		String baseUrl = TaxiApp.getInstance().getCurrentDriver().getUrlImage().substring(0, lastIndex);
		Retrofit retrofit = new Retrofit.Builder()
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.baseUrl(baseUrl)
				.build();

		DataService service = retrofit.create(DataService.class);
		String[] urlParts = TaxiApp.getInstance().getCurrentDriver().getUrlImage().split("/");
		service.getImageDriver(urlParts[urlParts.length-1])
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ResponseBody>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						DebugLog.e("Load Tab Image ERROR !!! " + e.getMessage());
					}

					@Override
					public void onNext(ResponseBody responseBody) {
						DebugLog.e("load driver image! : ");
						if (responseBody != null) {
							InputStream istr = responseBody.byteStream();
							Bitmap bitmap = BitmapFactory.decodeStream(istr);
							mDriverAvatar.setImageBitmap(bitmap);
							TaxiApp.getInstance().getCurrentDriver().setAvatarBitmap(bitmap);
							try {
								istr.close();
							}catch (Exception e){
							}
						}
					}
				});

	}


	/**
	 * The file is looked up as m_ followed by the vehicle type id, for example m_7 for type 7. If
	 * the file exists it is decoded now. If there is no file and no marker URL, the bundled car
	 * bitmap is used. Otherwise the image is downloaded and markerVehicleBm is set later in
	 * saveImage, so the caller keeps the default icon for that update.
	 */
	private void loadVehicleMarker(){
		//Check file in app's folder on external storage
		String imagePath = getImagePathInSDCard("m_" + TaxiApp.getInstance().getCurrentJob().getVehicleTypeId());
		if (TextUtils.isEmpty(imagePath)){
			String markerUrl = getMarkerUrl();
			if (TextUtils.isEmpty(markerUrl)){
				markerVehicleBm = BitmapFactory.decodeResource(getResources(),R.drawable.marker_car);
				return;
			}

			// The marker URL must contain Index. The base URL is the text before it, and the
			// request uses the last path segment.
			int lastIndex = markerUrl.indexOf("Index");
			String baseUrl = markerUrl.substring(0, lastIndex);
			Retrofit retrofit = new Retrofit.Builder()
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
					.baseUrl(baseUrl)
					.build();

			DataService service = retrofit.create(DataService.class);
			String[] urlParts = markerUrl.split("/");
			service.getImageVehicleTab(urlParts[urlParts.length-1])
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<ResponseBody>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							DebugLog.e("Load marker Image ERROR !!! " + e.getMessage());
						}

						@Override
						public void onNext(ResponseBody responseBody) {
							saveImage(responseBody);
						}
					});
		}else {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			markerVehicleBm = BitmapFactory.decodeFile(imagePath, bmOptions);
			markerVehicleBm = resizeBitmapForMarker(markerVehicleBm);
		}

	}

	/**
	 * Parses the vehicle type list cached in preferences as JSON and returns the marker URL of the
	 * entry whose id equals the job's vehicle type id. It returns an empty string when the cache
	 * is empty or has no match, which makes loadVehicleMarker use the bundled car icon.
	 */
	private String getMarkerUrl(){
		String vehicleList = TaxiApp.getInstance().getAppPreferences().getVehicleTypeList();
		if (!TextUtils.isEmpty(vehicleList)){
			Type type = new TypeToken<List<VehicleTypeResponse>>(){}.getType();
			List<VehicleTypeResponse> list = new Gson().fromJson(vehicleList, type);

			if (list != null && list.size() > 0){
				for (VehicleTypeResponse vh : list){
					if (vh.getId() == TaxiApp.getInstance().getCurrentJob().getVehicleTypeId()){
						return vh.getMarkerUrl();
					}
				}
			}
		}

		return "";
	}

	/**
	 * Decodes the downloaded body into markerVehicleBm and resizes it; nothing is written to
	 * storage here. Errors are only printed, leaving the cached bitmap as it was or null.
	 */
	private void saveImage(ResponseBody responseBody){
		InputStream istr = null;

		try {
			istr = responseBody.byteStream();
			markerVehicleBm = BitmapFactory.decodeStream(istr);
			markerVehicleBm = resizeBitmapForMarker(markerVehicleBm);
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			try {
				istr.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns the absolute path of the named file in an app folder at the root of external
	 * storage. It returns an empty string when the folder or the file is missing, and
	 * loadVehicleMarker tests for that empty string.
	 */
	private String getImagePathInSDCard(String imgName) {
		String path = "";
		File folderPath = new File(Environment.getExternalStorageDirectory(), "CamPhaPassenger");
		if (!folderPath.exists()) {
			return path;
		}
		File file = new File(folderPath, imgName);
		if (file.exists()) {
			path = file.getAbsolutePath();
		}

		return path;
	}


	/**
	 * Scales only when the image is taller than the dp_30 dimension and wider than dp_16, then
	 * sets it to exactly dp_12 wide and dp_24 high. Any other size is kept unchanged.
	 */
	private Bitmap resizeBitmapForMarker(Bitmap bitmap){
		if (bitmap.getHeight() > (int) getResources().getDimension(R.dimen.dp_30)
				&& bitmap.getWidth() > (int) getResources().getDimension(R.dimen.dp_16)){
			return Bitmap.createScaledBitmap(
					bitmap, (int) getResources().getDimension(R.dimen.dp_12), (int) getResources().getDimension(R.dimen.dp_24), true);
		}else {
			return bitmap;
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.cancel_job_btn){
				// Without a network connection the cancel dialog is not opened, and a snackbar
				// explains why.
				if (!TaxiUtils.isNetworkConnected(DriverAcceptActivity.this)) {
					showSnackbar(getString(R.string.lost_connection_content), 2);
				}else {
					showDialogCancelJob();
				}
			}else if (view.getId() == R.id.car_current_location_img){
				zoomMarkerOnMap();
			}else if (view.getId() == R.id.call_driver_btn){
				if (!TextUtils.isEmpty(TaxiApp.getInstance().getCurrentDriver().getPhone())){
					callToPhone(TaxiApp.getInstance().getCurrentDriver().getPhone());
				}
			}else if (view.getId() == R.id.call_operator_btn){
				// Dials the same fixed number that a "no" pickup answer dials.
				callToPhone("020 00 000 000");
			}else if (view.getId() == R.id.share_job){
				shareTrip();
			}

		}
	};

	/**
	 * Reuses the share URL cached on TaxiApp. Otherwise it fetches a job token, caches it on
	 * TaxiApp so later shares skip the request, and then shares it. An empty or failed response
	 * shares nothing and only logs.
	 */
	public void shareTrip() {
		String jobToken = TaxiApp.getInstance().getShareJobUrl();
		if (!TextUtils.isEmpty(jobToken)) {
			shareLink(jobToken);
		} else {
			RequestMode request = new RequestMode(new LogonRequest());
			RetrofitAdapter.getApi().getJobToken(request)
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<DataResponse>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							DebugLog.e("ShareTrip error: " + e.getMessage());
						}

						@Override
						public void onNext(DataResponse dataResponse) {
							if (dataResponse != null && !TextUtils.isEmpty(dataResponse.getData())) {
								TaxiApp.getInstance().setShareJobUrl(dataResponse.getData());
								shareLink(dataResponse.getData());
							}
						}
					});

		}
	}

	/**
	 * Opens the system chooser with the URL as plain text; the chooser title is the share_trip
	 * string formatted with the app name.
	 */
	public void shareLink(String urlShare) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, urlShare);
		startActivity(Intent.createChooser(shareIntent, String.format(getString(R.string.share_trip),getString(R.string.app_name))));
	}


	/**
	 * Left empty without calling super, so the back button never closes this screen.
	 */
	@Override
	public void onBackPressed() {

	}
}
