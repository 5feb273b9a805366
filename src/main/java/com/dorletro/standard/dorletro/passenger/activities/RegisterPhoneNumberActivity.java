/*
 * The phone step of registration. LoginActivity opens it, with the user_name and email extras
 * after a Google or Facebook sign-in and without them for the phone row, and the code screen's
 * back opens it again. The phone is checked for being empty and then by
 * TaxiUtils.isGlobalPhoneNumber; a good one is sent with Register. On success the phone is stored
 * as the registered phone and the answer's token kept in TaxiApp, both of which
 * EnterActiveCodeActivity reads, and the code screen opens with the same extras in place of this
 * one. Failures show in the same one-button dialog as the code screen.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.RegisterPhoneResponse;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterPhoneNumberActivity extends BaseActivity {
    /**
     * From the launching intent; null without a Google or Facebook sign-in.
     */
    private String userName, email;
    private EditText mPhoneEdt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone_number);
        userName = getIntent().getStringExtra("user_name");
        email = getIntent().getStringExtra("email");
        mPhoneEdt = (EditText) findViewById(R.id.phone_number_edt);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.next_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNextBtn();
            }
        });
    }

    private void handleNextBtn() {
        String phone = mPhoneEdt.getText().toString().trim();
        if (phone.length() == 0) {
            mPhoneEdt.setError(getString(R.string.required_phone_number));
            return;
        }
        if (!TaxiUtils.isGlobalPhoneNumber(phone)) {
            mPhoneEdt.setError(getString(R.string.invalid_phone_number));
            return;
        }
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content), 2);
            return;
        }
        register(phone);
    }

    private void register(final String phone) {
        String deviceId = TaxiApp.getInstance().getAppPreferences().getDeviceId();
        RegisterPhoneRequest data = new RegisterPhoneRequest(deviceId, phone,
                userName == null ? "" : userName, email == null ? "" : email);
        RetrofitAdapter.getApi().passengerRegister(new RequestMode(data))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("Register error: " + e.getMessage());
                        showDialog(getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        logResponse("Register", dataResponse);
                        if (dataResponse == null || dataResponse.getState() != ResponseServerCode.SUCCESS) {
                            showDialog(getString(R.string.error_server));
                            return;
                        }
                        // The code screen shows the registered phone, sends ActivateCode with the
                        // token kept here and asks Register again with the phone and device id.
                        RegisterPhoneResponse response = dataResponse.getData(RegisterPhoneResponse.class);
                        if (response != null && !TextUtils.isEmpty(response.getToken())) {
                            TaxiApp.getInstance().setToken(response.getToken());
                        }
                        TaxiApp.getInstance().getAppPreferences().setRegisteredPhone(phone);
                        Intent intent = new Intent(RegisterPhoneNumberActivity.this, EnterActiveCodeActivity.class);
                        intent.putExtra("user_name", userName);
                        intent.putExtra("email", email);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    private void showDialog(final String message) {
        final TaxiDialog dialog = new TaxiDialog(this, message);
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
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }
}
