/*
 * Lets the signed-in passenger edit phone, full name and email, and sign out. The form is
 * pre-filled from the app preferences, and one click listener routes back, update and logout taps.
 * Updating runs a fixed validation chain, then sends the three fields on a background thread and
 * writes them back to preferences only when the server answers state 1; any failure opens a retry
 * dialog that can re-send or close the screen. Logout calls the server and, on success, stops the
 * background service, clears the account and restarts at the splash screen in a fresh task.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.requests.UpdateProfileRequest;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateProfileActivity extends BaseActivity {
    private EditText mPhoneEdt;
    private EditText mFullNameEdt;
    private EditText mEmailEdt;
    private ImageView mBackImg;
    private Button mUpdateBtn;
    private TextView mLogoutTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        // phone editText
        mPhoneEdt = (EditText) findViewById(R.id.phone_edt);
        // full name editText
        mFullNameEdt = (EditText) findViewById(R.id.full_name_edt);
        // email editText
        mEmailEdt = (EditText) findViewById(R.id.email_edt);
        // back button
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mBackImg.setOnClickListener(onclick);
        // update button
        mUpdateBtn = (Button) findViewById(R.id.update_btn);
        mUpdateBtn.setOnClickListener(onclick);
        // log out textView
        mLogoutTv = (TextView) findViewById(R.id.logout_tv);
        mLogoutTv.setOnClickListener(onclick);
        // set data
        mPhoneEdt.setText(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone());
        mEmailEdt.setText(TaxiApp.getInstance().getAppPreferences().getString("register_email", ""));
        mFullNameEdt.setText(TaxiApp.getInstance().getAppPreferences().getString("register_full_name", ""));
        // Places the cursor after the pre-filled name so typing appends to it rather than
        // inserting at the start.
        mFullNameEdt.setSelection(mFullNameEdt.getText().length());
    }

    /**
     * Shared by the back image, update button and logout text; it tells them apart by view id, and
     * any other id is ignored.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.back_img) {
                finish();
            } else if (view.getId() == R.id.update_btn) {
                handleNextBtn();
            } else if (view.getId() == R.id.logout_tv) {
                logout();
            }
        }
    };

    /**
     * Validate input and send data
     */
    private void handleNextBtn() {
        // if name is empty
        if (TextUtils.isEmpty(mFullNameEdt.getText().toString())) {
            mFullNameEdt.setError(getString(R.string.input_full_name));
            return;
        }
        // Checks stop at the first failure, so only one field shows an error at a time. The name
        // is tested untrimmed, so a name of only spaces passes, while the phone is trimmed before
        // both the empty and format checks.
        String phoneNumber = mPhoneEdt.getText().toString().trim();
        // if phone number is empty
        if (phoneNumber.length() == 0) {
            mPhoneEdt.setError(getString(R.string.required_phone_number));
            return;
        }
        // if phone number is invalid
        if (!TaxiUtils.isGlobalPhoneNumber(phoneNumber)) {
            mPhoneEdt.setError(getString(R.string.invalid_phone_number));
            return;
        }
        // if email is empty
        if (TextUtils.isEmpty(mEmailEdt.getText().toString())) {
            // An empty email is optional: the dialog asks the user to confirm, Yes sends the
            // profile with an empty email and No only closes the dialog, leaving the form as it
            // is.
            final TaxiDialog dialog = new TaxiDialog(this, getString(R.string.if_not_input_email));
            dialog.setPositiveBtnName(getString(R.string.yes));
            dialog.setNegativeBtnName(getString(R.string.no));
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.positive_btn) {
                        dialog.dismiss();
                        sendProfileToServer();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } else {
            // if email is invalid
            if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEdt.getText().toString()).matches()) {
                // A non-empty email must match the Android EMAIL_ADDRESS pattern; on a mismatch
                // nothing is sent.
                mEmailEdt.setError(getString(R.string.invalid_email));
            } else {
                // upload to server
                sendProfileToServer();
            }
        }
    }

    /**
     * Builds the request from the current field texts rather than from values captured at
     * validation, so the retry dialog can call this again to re-send whatever is on screen.
     * Without a network connection it shows a snackbar and sends nothing.
     */
    private void sendProfileToServer() {
        // check network
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content), 2);
            return;
        }

        // disable button
        mUpdateBtn.setEnabled(false);
        // request object
        final UpdateProfileRequest requestModel = new UpdateProfileRequest(mPhoneEdt.getText().toString().trim(),
                mFullNameEdt.getText().toString(), mEmailEdt.getText().toString());
        // The call runs on a new thread and its results are delivered on the main thread, since
        // the callbacks touch views. The update button stays disabled until onError or onNext
        // enables it again, so repeated taps cannot start a second request meanwhile.
        RetrofitAdapter.getApi().updateProfile(new RequestMode(requestModel))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any transport or parsing failure re-enables the button and
                                // offers the retry dialog; the saved profile is left unchanged.
                                mUpdateBtn.setEnabled(true);
                                showDialog(getString(R.string.error_server));
                            }

                            @Override
                            public void onNext(DataResponse dataResponse) {
                                mUpdateBtn.setEnabled(true);
                                // if have response
                                if (dataResponse != null) {
                                    // success
                                    if (dataResponse.getState() == ResponseServerCode.SUCCESS) {
                                        // Only state 1 counts as success; the request object is
                                        // read back so preferences get exactly the text that was
                                        // sent. Any other state, or a null body, leaves
                                        // preferences untouched and shows the retry dialog.
                                        TaxiApp.getInstance().getAppPreferences().putString("register_email", requestModel.getEmail());
                                        TaxiApp.getInstance().getAppPreferences().putString("register_full_name", requestModel.getName());
                                        TaxiApp.getInstance().getAppPreferences().putString("RegisteredPhone", requestModel.getPhone());
                                        showSnackbar(getString(R.string.update_profile_success), 1);
                                    } else {
                                        showDialog(getString(R.string.update_profile_fail));
                                    }
                                } else {
                                    // fail
                                    showDialog(getString(R.string.update_profile_fail));
                                }
                            }
                        });
    }

    /**
     * show Dialog
     */
    private void showDialog(final String content) {
        // Used for both server errors and rejected updates: Yes calls sendProfileToServer() again,
        // No closes the dialog and finishes the activity.
        final TaxiDialog dialog = new TaxiDialog(this, content);
        // Touching outside does not dismiss it, so the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveBtnName(getString(R.string.yes));
        dialog.setNegativeBtnName(getString(R.string.no));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    sendProfileToServer();
                } else {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        // The response can arrive after the user has left the screen; showing is skipped for a
        // finishing or destroyed activity, whose window can no longer host a dialog.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }


    private void logout() {
        // Disabled while the request is in flight so it cannot be sent twice; both callbacks
        // enable it again.
        mLogoutTv.setEnabled(false);
        RetrofitAdapter.getApi().logout(new TokenRequestModel())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("logout error: " + e.getMessage());
                        showSnackbar(getString(R.string.logout_fail), 2);
                        mLogoutTv.setEnabled(true);
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        mLogoutTv.setEnabled(true);
                        // A null body or any state other than 1 is treated as failure, and the
                        // user stays signed in.
                        if (dataResponse != null && dataResponse.getState() == ResponseServerCode.SUCCESS) {
                            // stop background service
                            stopBackgroundService();
                            // remove account
                            TaxiApp.getInstance().getAppPreferences().handleLogout();
                            // open Splash screen
                            Intent intent = new Intent(UpdateProfileActivity.this, SplashActivity.class);
                            // CLEAR_TASK with NEW_TASK removes every activity in the task before
                            // the splash screen starts, so Back cannot return to a signed-in
                            // screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            showSnackbar(getString(R.string.logout_fail), 2);
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Acts only on up or move events while an EditText has focus, and ignores views whose
        // class is in the android.webkit package.
        if (v != null && ((event.getAction() == MotionEvent.ACTION_UP) || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int[] sourceCoordinates = new int[2];
            v.getLocationOnScreen(sourceCoordinates);
            // Converts the raw screen touch into the focused view's parent coordinates so it can
            // be compared with getLeft() and getRight(). Example: a view with left 20 whose screen
            // x is 50, touched at raw x 40, gives x = 40 + 20 - 50 = 10, which is left of 20, so
            // the touch counts as outside.
            float x = event.getRawX() + v.getLeft() - sourceCoordinates[0];
            float y = event.getRawY() + v.getTop() - sourceCoordinates[1];

            // hide the keyboard when touching outside the focused field
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Only the keyboard is hidden; focus stays on the field.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // closes.
        return super.dispatchTouchEvent(event);
    }
}
