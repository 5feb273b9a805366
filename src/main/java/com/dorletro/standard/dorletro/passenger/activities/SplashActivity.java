/*
 * Shows the logo animation, then, after a one-second timer, checks runtime permissions and the
 * saved login before sending the user on. With a stored token it logs on again through the API,
 * stores the returned state in preferences, and opens either the main screen or the current job.
 * Without a token it opens the login screen. A lost network at each stage shows the disconnect
 * dialog, and dismissing that dialog resumes at checkLogin.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.LogonRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.LogonResponse;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hien thi man hinh cho, kiem tra quyen va dang nhap lai
 *
 */
public class SplashActivity extends BaseActivity {

    private ImageView mLogoImg;
    private Animation  mLogoAnimation;

    /**
     * Started only from onAnimationEnd. It is null when onCreate returned early for lack of
     * network.
     */
    private CountDownTimer timer;
    /** True from the animation's end until the timer finishes, so onRestart can start it again. */
    private boolean timerRunning;
    private final int REQUEST_CODE_PERMISSION = 103;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        applyLanguage();

        if (!TaxiUtils.isNetworkConnected(this)) {
            // Returning here skips the animation and the timer, so the flow goes on only through
            // dismissDisconnectDialog.
            showDisconnectDialog();
            return;
        }
        mLogoImg = (ImageView) findViewById(R.id.logo_img);
        mLogoAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_logo_splash_screen);
        mLogoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               timerRunning = true;
               // The timer is created right after startAnimation, before the animation can end, so
               // it is set by the time this runs.
               timer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLogoImg.startAnimation(mLogoAnimation);
        // Runs for one second with ticks every 500 ms; the ticks are ignored and only onFinish
        // matters.
        timer = new CountDownTimer(1000, 500) {

            public void onTick(long millisUntilFinished) {
                // not using
            }

            public void onFinish() {
                timerRunning = false;
                checkPermission();
            }
        };


    }

    /**
     * Requests fine and coarse location, plus external storage read and write.
     */
    private void checkPermission() {
        String neededPermissions[] = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int result = 0;
        for (String aNeededPermission : neededPermissions) {
            // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0 only
            // when all four are granted. For example, two missing permissions give -2.
            result += ContextCompat.checkSelfPermission(this, aNeededPermission);
        }
        if (result == PackageManager.PERMISSION_GRANTED) {
            checkLogin();
        } else {
            ActivityCompat.requestPermissions(this, neededPermissions, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The same summing rule applies: any denial makes the total negative and the splash
        // closes. Another request code, or arrays of different length, also close it.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults != null && permissions != null && permissions.length == grantResults.length) {
            int result = 0;
            for (int aResult : grantResults) {
                result += aResult;
            }
            if (result == PackageManager.PERMISSION_GRANTED) {
                checkLogin();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void checkLogin() {
        if (!TaxiUtils.isNetworkConnected(this)) {
            showDisconnectDialog();
            return;
        }
        TaxiApp.getInstance().getAppPreferences().putBoolean("load_photo_notification", true);
        // The device's ANDROID_ID is stored as the device id before any logon request is built.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        TaxiApp.getInstance().getAppPreferences().setDeviceId(androidId);
        if (!TextUtils.isEmpty(TaxiApp.getInstance().getAppPreferences().getToken())) {
            logonTask();
        } else {
            // The introduction is flagged to show unless the user logged out earlier, as recorded
            // in is_logout.
            if (!TaxiApp.getInstance().getAppPreferences().getBoolean("is_logout", false)) {
                TaxiApp.getInstance().getAppPreferences().putBoolean("show_introduction_app", true);
            }
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void logonTask() {
        if (!TaxiUtils.isNetworkConnected(this)) {
            showDisconnectDialog();
            return;
        }
        // The request runs on a new thread and the callbacks run on the main thread, so the views
        // and dialogs below can be touched directly.
        RetrofitAdapter.getApi().logon(new RequestMode(new LogonRequest())).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                DebugLog.e("Logon error: " + e.getMessage());
                showDialogRelogon();
            }

            @Override
            public void onNext(DataResponse data) {
                logResponse("logon", data);

                if (data != null && data.getState() == ResponseServerCode.SUCCESS) {
                    LogonResponse response = data.getData(LogonResponse.class);
                    if (response != null) {
                        if (TaxiApp.getInstance().isHideInfo() != response.isHideInfo()) {
                            TaxiApp.getInstance().setHideInfo(response.isHideInfo());
                        }
                        if (response.getNewNotifyCount() > 0) {
                            TaxiApp.getInstance().getAppPreferences().putBoolean("is_new_info_from_operator",true);
                        }
                        // A changed vehicle-type update time clears the cached vehicle type list
                        // and stores the new time; the stored time defaults to 0.
                        if (response.getLastTimeVehicleTypeUpdate() != TaxiApp.getInstance().getAppPreferences().getInt("last_time_v_t_update", 0)) {
                            // xoa danh sach loai xe da luu
                            TaxiApp.getInstance().getAppPreferences().setVehicleTypeList("");
                            TaxiApp.getInstance().getAppPreferences().putInt("last_time_v_t_update", response.getLastTimeVehicleTypeUpdate());
                        }

                        // The returned token replaces the stored one, both in preferences and in
                        // the app object.
                        TaxiApp.getInstance().getAppPreferences().putToken(response.getToken());
                        TaxiApp.getInstance().setToken(response.getToken());
                        TaxiApp.getInstance().getAppPreferences().putInt("points", response.getPoints());
                    }
                    // A non-empty job id means a job is in progress, so the background service
                    // starts and the current job is fetched. Both branches subscribe to the same
                    // messaging topic.
                    if (response != null && !TextUtils.isEmpty(response.getJobId())) {
                        // co jobId nen lay job hien tai
                        startBackgroundService();
                        getCurrentJob();
                        FirebaseMessaging.getInstance().subscribeToTopic("taxi_28");
                    } else {
                        startMainActivity();
                        FirebaseMessaging.getInstance().subscribeToTopic("taxi_28");
                    }
                } else if (data != null && data.getCode() == ResponseServerCode.TOKEN_INVALID) {
                    // An invalid token clears the login state and returns the user to the login
                    // screen.
                    startRegisterPhoneNumber();
                } else {
                    // Any other state, or a null response, offers a retry.
                    showDialogRelogon();
                }
            }
        });
    }

    private void showDialogRelogon() {
        // The positive button retries logonTask; any other button closes the splash.
        TaxiDialog taxiDialog = new TaxiDialog(this, getString(R.string.error_server), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.positive_btn) {
                    logonTask();
                } else {
                    finish();
                }
            }
        });
        taxiDialog.setTitle(getString(R.string.notify));
        taxiDialog.setNegativeBtnName(getString(R.string.no));
        taxiDialog.setNegativeVisible(View.VISIBLE);
        taxiDialog.setPositiveBtnName(getString(R.string.ok));
        // The logon response can arrive while the activity is closing, so the dialog is shown only
        // while the activity is alive.
        if (!isFinishing() && !isDestroyed()) {
            taxiDialog.show();
        }
    }

    private void startRegisterPhoneNumber() {
        TaxiApp.getInstance().getAppPreferences().handleLogout();
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    public void dismissDisconnectDialog() {
        if (disconnectedDialog != null && disconnectedDialog.isShowing()) {
            disconnectedDialog.dismiss();
        }
        // Goes straight to checkLogin, which checks the network again but does not run the
        // permission check.
        checkLogin();
    }

    @Override
    protected void handleDisconnectNetwork() {
        showDisconnectDialog();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops checkPermission from firing in the background. timer is null if onCreate returned
        // early. onRestart starts it again.
        if(timer != null) {
            timer.cancel();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A restarted CountDownTimer runs its full second again before checkPermission.
        if (timerRunning) {
            timer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
