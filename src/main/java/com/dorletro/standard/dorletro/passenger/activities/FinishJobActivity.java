/*
 * Shows the trip summary after a ride ends and collects the passenger's rating. onCreate fills the
 * views from the current job held by TaxiApp. It loads the driver's avatar over the network only
 * when no bitmap is already held, and shows the fare before and after discount. The rating button
 * sends the stars and message; whether that request succeeds or fails, finishJob resets the job
 * and opens MainActivity. That is the only way off the screen, since back is ignored, and touches
 * outside a focused text field hide the keyboard.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.DataService;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.UpdateDriverRatingRequest;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FinishJobActivity extends BaseActivity {
    private ImageView mDriverAvatar;
    private EditText mMessageEdt;
    private RatingBar mRatingBar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_job);

        TextView placeTv = findViewById(R.id.place_tv);
        placeTv.setText(TaxiApp.getInstance().getCurrentJob().getPlate());

        TextView vehicleTypeTv = findViewById(R.id.taxi_no_tv);
        // Language 0 selects the Vietnamese vehicle type name; any other value uses the English
        // one.
        if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 0) {
            vehicleTypeTv.setText(TaxiApp.getInstance().getCurrentJob().getVnVehicleType());
        } else {
            vehicleTypeTv.setText(TaxiApp.getInstance().getCurrentJob().getEnVehicleType());
        }

        TextView driverNameTv = findViewById(R.id.driver_name_tv);
        driverNameTv.setText(TaxiApp.getInstance().getCurrentJob().getDriverName());

        TextView driverPhoneTv = findViewById(R.id.driver_phone_tv);
        driverPhoneTv.setText(TaxiApp.getInstance().getCurrentJob().getDriverPhone());

        mDriverAvatar = findViewById(R.id.driver_avatar_img);
        // A bitmap already held for the current driver is reused. Otherwise the avatar is fetched
        // only when the job has a URL, and if both are missing the image keeps its layout default.
        if (TaxiApp.getInstance().getCurrentDriver().getAvatarBitmap() != null) {
            mDriverAvatar.setImageBitmap(TaxiApp.getInstance().getCurrentDriver().getAvatarBitmap());
        } else {
            if (!TextUtils.isEmpty(TaxiApp.getInstance().getCurrentJob().getDriverAvatarUrl())) {
                loadDriverImage();
            }
        }

        mMessageEdt = findViewById(R.id.message_edt);
        mRatingBar = findViewById(R.id.rating_bar);

        findViewById(R.id.rating_btn).setOnClickListener(onClick);

        TextView fromAddressTv = findViewById(R.id.from_address_tv);
        if (!TextUtils.isEmpty(TaxiApp.getInstance().getCurrentJob().getFromAddress())) {
            fromAddressTv.setText(TaxiApp.getInstance().getCurrentJob().getFromAddress());
        }

        TextView toAddressTv = findViewById(R.id.to_address_tv);
        if (!TextUtils.isEmpty(TaxiApp.getInstance().getCurrentJob().getToAddress())) {
            toAddressTv.setText(TaxiApp.getInstance().getCurrentJob().getToAddress());
        }

        TextView totalMoneyTv = findViewById(R.id.total_money_tv);
        totalMoneyTv.setText(TaxiUtils.formatIntegerNumber(TaxiApp.getInstance().getCurrentJob().getAmount()) + " " + getString(R.string.d));

        TextView promotionAmountTv = findViewById(R.id.promotion_amount_tv);
        TextView realMoneyTv = findViewById(R.id.real_money_tv);
        // With a positive discount, the amount paid is amount minus discount. For example, amount
        // 50000 with discount 10000 shows 10000 as the promotion and 40000 as paid, each passed
        // through formatIntegerNumber. Otherwise the promotion shows a literal 0 and the full
        // amount is shown.
        if (TaxiApp.getInstance().getCurrentJob().getDiscount() > 0) {
            promotionAmountTv.setText(TaxiUtils.formatIntegerNumber(TaxiApp.getInstance().getCurrentJob().getDiscount()) + " " + getString(R.string.d));
            realMoneyTv.setText(TaxiUtils.formatIntegerNumber(TaxiApp.getInstance().getCurrentJob().getAmount() - TaxiApp.getInstance().getCurrentJob().getDiscount()) + " " + getString(R.string.d));
        } else {
            promotionAmountTv.setText("0 " + getString(R.string.d));
            realMoneyTv.setText(TaxiUtils.formatIntegerNumber(TaxiApp.getInstance().getCurrentJob().getAmount()) + " " + getString(R.string.d));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the rating button is the only way to leave this screen.
        return;
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rating_btn) {
                submitRating();
            }
        }
    };

    /**
     * Builds a one-off Retrofit client whose base URL is the avatar URL up to the first "Driver",
     * then requests the last path segment. For example, host/path/Driver/a.jpg gives base
     * host/path/ and requests a.jpg. A URL without "Driver" is not requested and the avatar stays
     * as it is.
     */
    private void loadDriverImage() {
        String avatarUrl = TaxiApp.getInstance().getCurrentJob().getDriverAvatarUrl();
        int index = avatarUrl.indexOf("Driver");
        if (index < 0) {
            return;
        }
        String mainDomain = avatarUrl.substring(0, index);

        Retrofit noAuthRetrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(mainDomain)
                .build();
        DataService dataService = noAuthRetrofit.create(DataService.class);

        String[] avatarParts = TaxiApp.getInstance().getCurrentJob().getDriverAvatarUrl().split("/");
        String avatar = avatarParts[avatarParts.length - 1];
        dataService.getImageDriver(avatar)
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
                            InputStream inputStream = responseBody.byteStream();
                            // The decoded bitmap is set directly; decodeStream returns null for
                            // data it cannot decode, which leaves the image view empty.
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            mDriverAvatar.setImageBitmap(bitmap);
                            // The stream is closed after decoding, and any failure to close it is
                            // ignored.
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    private void submitRating() {
        // Without a connection, a snackbar is shown and the user stays on this screen to try
        // again.
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content), 2);
            return;
        }
        // One rating a job: both answers below finish the job and leave this screen.
        findViewById(R.id.rating_btn).setEnabled(false);

        // The rating bar's float value is truncated to an int, so 3.5 stars is sent as 3.
        UpdateDriverRatingRequest request = new UpdateDriverRatingRequest(TaxiApp.getInstance().getCurrentJob().getId(),
                (int) mRatingBar.getRating(), mMessageEdt.getText().toString());

        RetrofitAdapter.getApi()
                .updateDriverRating(new RequestMode(request))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.d("submitRating ERROR: " + e.getMessage());
                        // A failed upload still finishes the job, so a network error does not keep
                        // the user on this screen.
                        finishJob();
                    }

                    @Override
                    public void onNext(DataResponse response) {
                        logResponse("rating", response);
                        finishJob();

                    }
                });
    }

    private void finishJob() {
        // The shared job is reset before MainActivity starts, and finish closes this screen so
        // back cannot return to it.
        TaxiApp.getInstance().resetJob();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        if (view != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            view.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into the view's parent coordinates by adding the view's
            // left or top and subtracting its on-screen origin. For example, raw x 500, left 20
            // and screen x 40 give 480, which is then tested against left and right.
            float x = event.getRawX() + view.getLeft() - scrcoords[0];
            float y = event.getRawY() + view.getTop() - scrcoords[1];
            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom())
                ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((this.getWindow().getDecorView().getApplicationWindowToken()), 0);
        }
        return super.dispatchTouchEvent(event);
    }
}
