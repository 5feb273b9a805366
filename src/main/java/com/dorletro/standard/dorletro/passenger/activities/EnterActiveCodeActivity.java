/*
 * Runs the activation-code step of phone registration. Four single-character fields are joined
 * into one code, which is posted to the server, and the reply decides whether the passenger goes
 * on to create a profile or is logged straight in. The activity is the text watcher for all four
 * fields, so typing or deleting moves focus between them. One click listener routes the next,
 * resend and back buttons; resend starts a countdown that re-requests a code part way through and
 * re-enables the button when it ends. Network replies reach the main thread through RxJava
 * observers, and failures are shown in a one-button dialog.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.SendActiveCodeRequest;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.RegisterPhoneResponse;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EnterActiveCodeActivity extends BaseActivity implements TextWatcher {
    /**
     * Taken from the launching intent and forwarded unchanged in the activation request; either is
     * null if the extra was not supplied.
     */
    private String userName, email;
    private TextView mNextTv;
    private TextView mTitleTv;
    private TextView mResendCodeTv;
    private TextView mResendTimerTv;
    /**
     * Built on the first resend and reused by later ones; cancelled in onPause.
     */
    private CountDownTimer countDownTimer;
    private EditText mCodeEdt1;
    private EditText mCodeEdt2;
    private EditText mCodeEdt3;
    private EditText mCodeEdt4;
    /**
     * Last assembled code. It must be set before every sendActiveCode call, because that method
     * reads this field rather than taking a parameter.
     */
    private String code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_active_code);
        userName = getIntent().getStringExtra("user_name");
        email = getIntent().getStringExtra("email");
        findViewById(R.id.back_img).setOnClickListener(onClick);
        mNextTv = findViewById(R.id.next_tv);
        mNextTv.setOnClickListener(onClick);
        mTitleTv = findViewById(R.id.auth_tv);
        String registeredPhone = TaxiApp.getInstance().getAppPreferences().getRegisteredPhone();
        // The registered phone from preferences is inserted into a string resource and rendered
        // with Html.fromHtml, so markup in the resource takes effect.
        mTitleTv.setText(Html.fromHtml(getString(R.string.please_authenticate, registeredPhone)));
        mResendCodeTv = findViewById(R.id.resent_active_code_tv);
        mResendCodeTv.setOnClickListener(onClick);
        mResendTimerTv = findViewById(R.id.time_to_resend_tv);
        // Stays hidden until a resend starts the countdown.
        mResendTimerTv.setVisibility(View.GONE);
        mCodeEdt1 = findViewById(R.id.code_1_edt);
        // The same watcher instance serves all four fields, and beforeTextChanged acts on
        // whichever view has focus rather than on the text argument.
        mCodeEdt1.addTextChangedListener(this);
        mCodeEdt2 = findViewById(R.id.code_2_edt);
        mCodeEdt2.addTextChangedListener(this);
        mCodeEdt3 = findViewById(R.id.code_3_edt);
        mCodeEdt3.addTextChangedListener(this);
        mCodeEdt4 = findViewById(R.id.code_4_edt);
        mCodeEdt4.addTextChangedListener(this);
    }


    // Moves focus to the next code field on input and to the previous one on deletion
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        final EditText et = (EditText) getCurrentFocus();
        if (et != null) {
            // after == 1 is a single character about to be inserted, and after == 0 is a deletion.
            // The edit still lands in the current field; only focus moves, so the next keystroke
            // goes to the neighbour. Pasting several characters moves nothing.
            if (after == 1) {
                View next = et.focusSearch(View.FOCUS_RIGHT);
                if (next != null) next.requestFocus();
            } else if (after == 0) {
                View previous = et.focusSearch(View.FOCUS_LEFT);
                if (previous != null) previous.requestFocus();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void resendCode() {
        // Disabled so a second press cannot start another countdown while one is running.
        mResendCodeTv.setEnabled(false);
        mResendTimerTv.setVisibility(View.VISIBLE);
        mResendTimerTv.setText(Html.fromHtml(getString(R.string.time_to_resend_auth, 15)));
        if (countDownTimer == null) {
            // 15 seconds in total with one-second ticks.
            countDownTimer = new CountDownTimer(15 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, e.g. 12400 ms remaining shows 12.
                    final long second = millisUntilFinished / 1000;
                    mResendTimerTv.setText(Html.fromHtml(getString(R.string.time_to_resend_auth, second)));
                    // The actual code request is sent from the tick whose whole seconds equal 10,
                    // about five seconds after the press; the button press itself sends nothing.
                    if (second == 10) {
                        sendRequestCodeAgain();
                    }
                }

                @Override
                public void onFinish() {
                    // Runs only when the countdown completes, which makes resend available again.
                    mResendCodeTv.setEnabled(true);
                    mResendTimerTv.setVisibility(View.GONE);
                }
            };
        }
        countDownTimer.start();
    }

    private void sendRequestCodeAgain() {

        String deviceId = TaxiApp.getInstance().getAppPreferences().getDeviceId();
        String phone = TaxiApp.getInstance().getAppPreferences().getRegisteredPhone();
        // Registers the stored device id and phone again with two empty extra fields through the
        // register endpoint. Only the state is checked: success changes nothing on screen, and
        // anything but state 1 or a transport error shows the server-error dialog.
        RegisterPhoneRequest data = new RegisterPhoneRequest(deviceId, phone, "", "");
        RequestMode requestMode = new RequestMode(data);
        RetrofitAdapter.getApi().passengerRegister(requestMode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showDialog(getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        logResponse("", dataResponse);
                        if (dataResponse == null || (dataResponse.getState() != ResponseServerCode.SUCCESS)) {
                            showDialog(getString(R.string.error_server));
                        }
                    }
                });
    }

    private void sendActiveCode() {
        // Offline input is stopped before any request is built; a snackbar is shown instead of the
        // dialog.
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content), 2);
            return;
        }
        SendActiveCodeRequest data = new SendActiveCodeRequest(code, userName, email);
        RequestMode requestMode = new RequestMode(data);
        RetrofitAdapter.getApi().sendActiveCode(requestMode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("error: " + e.getMessage());
                        showDialog(getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        logResponse("sendActiveCode", dataResponse);
                        // A missing reply or any state other than 1 counts as a server failure. A
                        // successful reply with no data means the code was rejected.
                        if (dataResponse == null || dataResponse.getState() != ResponseServerCode.SUCCESS) {
                            showDialog(getString(R.string.error_server));
                        } else {
                            RegisterPhoneResponse data = dataResponse.getData(RegisterPhoneResponse.class);
                            if (data == null) {
                                showDialog(getString(R.string.invalid_active_code));
                            } else if (TextUtils.isEmpty(data.getName())) {
                                if (TaxiApp.getInstance().isHideInfo() != data.isHideInfo()) {
                                    TaxiApp.getInstance().setHideInfo(data.isHideInfo());
                                }
                                TaxiApp.getInstance().setToken(data.getToken());
                                TaxiApp.getInstance().getAppPreferences().putToken(data.getToken());
                                startActivity(new Intent(EnterActiveCodeActivity.this, CreateProfileActivity.class));
                                finish();
                            } else {
                                // A known passenger gets the same flag and token handling, plus
                                // stored points, email and full name. The passenger is also
                                // subscribed to the "taxi_28" messaging topic.
                                if (TaxiApp.getInstance().isHideInfo() != data.isHideInfo()) {
                                    TaxiApp.getInstance().setHideInfo(data.isHideInfo());
                                }
                                TaxiApp.getInstance().setToken(data.getToken());
                                TaxiApp.getInstance().getAppPreferences().putToken(data.getToken());
                                TaxiApp.getInstance().getAppPreferences().putInt("points", data.getPoints());
                                FirebaseMessaging.getInstance().subscribeToTopic("taxi_28");
                                TaxiApp.getInstance().getAppPreferences().putString("register_email", data.getEmail());
                                TaxiApp.getInstance().getAppPreferences().putString("register_full_name", data.getName());
                                // A job id in the reply means a job is already in progress, so the
                                // background service is started and that job is fetched instead of
                                // opening the main screen.
                                if (!TextUtils.isEmpty(data.getJobId())) {
                                    startBackgroundService();
                                    getCurrentJob();
                                } else {
                                    startMainActivity();
                                }
                            }
                        }
                    }
                });
    }

    private void showDialog(final String message) {
        final TaxiDialog dialog = new TaxiDialog(this,
                message);
        // Only the positive button closes the dialog: outside touches are ignored and the negative
        // button is hidden.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNegativeVisible(View.GONE);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                }
            }
        });
        // Replies arrive asynchronously and can come after the activity has closed; showing a
        // dialog on a window that is gone would throw.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    @Override
    protected void handleDisconnectNetwork() {
        showDisconnectDialog();
    }

    /**
     * activeCode needs at least four characters, or charAt throws. Each append fires the text
     * watcher, so focus walks across the fields. The one-second delay lets the filled fields show
     * before the code is read back and submitted.
     */
    private void setCodeToEdt(String activeCode) {
        mCodeEdt1.append(activeCode.charAt(0) + "");
        mCodeEdt2.append(activeCode.charAt(1) + "");
        mCodeEdt3.append(activeCode.charAt(2) + "");
        mCodeEdt4.append(activeCode.charAt(3) + "");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                code = getCode();
                sendActiveCode();
            }
        }, 1000);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.next_tv) {
                code = getCode();
                // Only an entirely empty code is refused here; a partial one, such as three of
                // four digits, is still sent.
                if (TextUtils.isEmpty(code)) {
                    showDialog(getString(R.string.invalid_active_code));
                } else {
                    sendActiveCode();
                }
            } else if (v.getId() == R.id.resent_active_code_tv) {
                resendCode();
            } else if (v.getId() == R.id.back_img) {
                // Goes back to phone entry explicitly and finishes, so this screen is not left on
                // the back stack.
                startActivity(new Intent(EnterActiveCodeActivity.this, RegisterPhoneNumberActivity.class));
                finish();
            }
        }
    };

    /**
     * Takes the first four characters as the code, e.g. "1234 is your code" gives "1234". Null,
     * empty or shorter text gives "".
     */
    private String parseCode(String smsMessage) {
        if (TextUtils.isEmpty(smsMessage) || smsMessage.length() < 4) {
            return "";
        }
        try {
            return smsMessage.substring(0, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    private String getCode() {
        // Joined in field order, so empty fields add nothing to the result.
        return mCodeEdt1.getText().toString() + mCodeEdt2.getText().toString() + mCodeEdt3.getText().toString() + mCodeEdt4.getText().toString();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops further ticks, so leaving the screen before the tenth second also
        // prevents the code re-request; resend is offered again, as onFinish would.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            mResendCodeTv.setEnabled(true);
            mResendTimerTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing is processed when no permissions were reported.
        if (permissions == null || permissions.length <= 0 || grantResults == null) {
            return;
        }
        for (int grantResult : grantResults) {
        }
    }

    // Hides the soft keyboard when the user touches outside the focused field
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        // WebView input views are excluded, and only release and move events are checked.
        if (view != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            view.getLocationOnScreen(scrcoords);
            // The raw screen point is shifted into the parent's coordinates by adding the view's
            // left/top and subtracting its screen position. Example: view left 20 drawn at screen
            // x 100, raw x 50 gives 50 + 20 - 100 = -30, which is left of 20, so the touch is
            // outside.
            float x = event.getRawX() + view.getLeft() - scrcoords[0];
            float y = event.getRawY() + view.getTop() - scrcoords[1];
            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom())
                ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((this.getWindow().getDecorView().getApplicationWindowToken()), 0);
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(event);
    }

    private void checkPermission() {
        String[] requiredPermission = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
        int hasRequiredPermission = 0;
        for (String permission : requiredPermission) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1. The sum stays 0 only when both
            // SMS permissions are granted; any denial makes it negative and both are requested
            // with code 11.
            hasRequiredPermission += ContextCompat.checkSelfPermission(this, permission);
        }
        if (hasRequiredPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, requiredPermission, 11);
        }
    }
}
