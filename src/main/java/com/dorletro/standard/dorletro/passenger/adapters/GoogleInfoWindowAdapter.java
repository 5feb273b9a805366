package com.dorletro.standard.dorletro.passenger.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.DataService;
import com.dorletro.standard.dorletro.passenger.models.Vehicle;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fills the map info window for markers tagged with a Vehicle. One inflated view is reused for
 * every marker, and the driver avatar is downloaded into it.
 */
public class GoogleInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private View infoContentView;
    private Marker lastMarker;
    private Context context;
    private ImageView mAvatarImg;
    private int vehicleId;

    public GoogleInfoWindowAdapter(Context context) {
        this.context = context;
        this.infoContentView = LayoutInflater.from(context).inflate(R.layout.layout_info_map, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, so the map then asks
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The views are filled only when a different marker opens. Re-showing the same marker, as
        // onNext does after the avatar arrives, returns the view unchanged so the loaded image
        // stays.
        if (lastMarker == null || !lastMarker.getId().equals(marker.getId())) {
            lastMarker = marker;
            if (marker.getTag() instanceof Vehicle) {
                Vehicle vehicle = (Vehicle) marker.getTag();
                ((TextView) infoContentView.findViewById(R.id.driver_name_tv)).setText(vehicle.getTaxiNo());
                ((TextView) infoContentView.findViewById(R.id.place_tv)).setText(vehicle.getPlate());


                mAvatarImg = (ImageView) infoContentView.findViewById(R.id.avatar_driver_img);

                // A new download starts only when the vehicle id changes. vehicleId starts at 0.
                if (vehicle.getId() != vehicleId) {
                    // The grey placeholder covers the previous driver's photo while the new one
                    // loads.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_grey_avatar);
                    mAvatarImg.setImageBitmap(bitmap);

                    vehicleId = vehicle.getId();
                    loadDriverImage(vehicle.getDriverAvatarUrl());
                }
            }
        }
        return infoContentView;
    }

    /**
     * The base URL is everything before the first "Driver" in the URL. The file name is the last
     * path segment. For ".../img/Driver/x.png" the base is ".../img/" and the file is "x.png".
     * Retrofit needs the base to end in "/". A URL without "Driver", or an empty one, is not
     * requested and the placeholder stays.
     */
    private void loadDriverImage(String urlImage) {
        int last = urlImage.indexOf("Driver");
        if (last < 0) {
            return;
        }
        // The vehicle this download is for; another vehicle's window may open before it ends.
        final int forVehicleId = vehicleId;
        String urlAvatar = urlImage.substring(0, last);
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(urlAvatar)
                .build();

        DataService dataService = retrofit.create(DataService.class);

        String[] split = urlImage.split("/");
        String filename = split[split.length - 1];

        // The download runs on a new thread. Results come back on the main thread because they
        // touch views.
        dataService.getImageDriver(filename).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                DebugLog.e("Load Tab Image ERROR !!! " + e.getMessage());

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (responseBody == null || forVehicleId != vehicleId) {
                    return;
                }
                try {
                    InputStream inputStream = responseBody.byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    if (mAvatarImg != null) {
                        mAvatarImg.setImageBitmap(bitmap);
                    }
                   // The map draws the info window as a still image, so it must be shown again
                   // before the new avatar appears; a window closed meanwhile stays closed.
                   if(lastMarker!=null && lastMarker.isInfoWindowShown()){
                       lastMarker.showInfoWindow();
                   }
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
