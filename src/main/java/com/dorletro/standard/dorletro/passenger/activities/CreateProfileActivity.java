/*
 * Collects a full name and an optional email, validates them, and sends them, with the phone
 * number stored in preferences, as a profile update. On success it saves the name and email
 * locally, subscribes to a messaging topic and moves on to the invite-code dialog; on failure a
 * dialog offers a retry or closes the screen. That second flow, showDialogInputDriverCode then
 * sendDriverCodeInvited, sends a code typed into the dialog and goes to the main screen on
 * acceptance or when the user declines. dispatchTouchEvent hides the soft keyboard when a touch
 * lands outside the focused field.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.ConfirmInvitedRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.UpdateProfileRequest;
import com.dorletro.standard.dorletro.passenger.models.responses.ConfirmInvitedResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.uis.ConfirmInvitedDialog;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateProfileActivity extends BaseActivity {

    private EditText mFullNameEdt, mEmailEdt;
    private Button mUpdateBtn;
    /**
     * Kept as a field so the async observer callbacks can update this dialog's error state and
     * buttons after the response arrives.
     */
    private ConfirmInvitedDialog invitedDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        mFullNameEdt = (EditText) findViewById(R.id.full_name_edt);
        mEmailEdt = (EditText) findViewById(R.id.email_edt);
        mUpdateBtn = (Button) findViewById(R.id.update_btn);
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNextBtn();
            }
        });
    }

    private void showDialogInputDriverCode() {
        invitedDialog = new ConfirmInvitedDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button sends the entered code; any other button skips straight to
                // the main screen without one.
                if (view.getId() == R.id.positive_btn) {
                    sendDriverCodeInvited(invitedDialog.getContent());

                } else {
                    startMainActivity();
                }
            }
        });
        // Showing a dialog on a finishing or destroyed activity fails because its window is gone,
        // so the dialog is shown only while the activity is alive.
        if (!isDestroyed() && !isFinishing()) {
            invitedDialog.show();
        }


    }

    private void sendDriverCodeInvited(String driverCode) {

        final ConfirmInvitedRequest request = new ConfirmInvitedRequest(driverCode);
        // Unlike the other calls, the request is passed directly rather than wrapped in
        // RequestMode.
        RetrofitAdapter.getApi().confirmInvited(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ConfirmInvitedResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same liveness guard, because the error can arrive after the user has
                        // left the screen.
                        if (!isFinishing() && !isDestroyed()) {
                            invitedDialog.setServerErrorVisible(View.VISIBLE);
                            invitedDialog.setPositiveClickable(true);
                        }
                    }

                    @Override
                    public void onNext(ConfirmInvitedResponse confirmInvitedResponse) {
                        // The positive button is re-enabled in every outcome, so the user can
                        // correct a rejected code and resend it.
                        invitedDialog.setPositiveClickable(true);
                        if (confirmInvitedResponse != null) {
                            // State 1 accepts the code; any other state shows the driver-code
                            // error, and a null response shows the server error.
                            if (confirmInvitedResponse.getState() == ResponseServerCode.SUCCESS) {
                                invitedDialog.dismiss();
                                startMainActivity();
                            } else {
                                invitedDialog.setErrorContent(getString(R.string.driver_code_error));
                            }
                        } else {
                            invitedDialog.setServerErrorVisible(View.VISIBLE);
                        }
                    }
                });
    }

    private void handleNextBtn() {
        // Checks run in order: the name is required, an empty email asks for confirmation, and
        // only a non-empty email is format-checked.
        if (TextUtils.isEmpty(mFullNameEdt.getText().toString())) {
            mFullNameEdt.setError(getString(R.string.input_full_name));
            return;
        }
        if (TextUtils.isEmpty(mEmailEdt.getText().toString())) {
            // Returning after showing this dialog skips the format check, so choosing yes sends
            // the profile with an empty email.
            final TaxiDialog dialog = new TaxiDialog(this, getString(R.string.if_not_input_email));
            dialog.setPositiveBtnName(getString(R.string.yes));
            dialog.setNegativeBtnName(getString(R.string.no));
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.positive_btn) {
                        dialog.dismiss();
                        sendProfileToServer();
                    } else {
                        dialog.dismiss();

                    }
                }
            });
            dialog.show();
            return;

        }
        // For example, "abc@" fails the pattern and blocks submission, with the error shown on the
        // field.
        if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEdt.getText().toString()).matches()) {
            mEmailEdt.setError(getString(R.string.invalid_email));
            return;
        }

        sendProfileToServer();
    }

    private void sendProfileToServer() {
        // The offline check comes before the button is disabled, so the button stays usable when
        // there is no connection.
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content), 2);
            return;
        }
        // Disabled to prevent duplicate submissions while the request is in flight; both callbacks
        // re-enable it.
        mUpdateBtn.setEnabled(false);
        // The field text is read once here; on success the stored values come from this request,
        // so later edits to the fields do not change what is saved.
        final UpdateProfileRequest request = new UpdateProfileRequest(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone(), mFullNameEdt.getText().toString(), mEmailEdt.getText().toString());

        RetrofitAdapter.getApi().updateProfile(new RequestMode(request))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdateBtn.setEnabled(true);
                        showDialog(getString(R.string.error_server));
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        logResponse("updateProfile", dataResponse);
                        mUpdateBtn.setEnabled(true);
                        // Only state 1 counts as success; a null response or any other state shows
                        // the failure dialog.
                        if (dataResponse != null && dataResponse.getState() == ResponseServerCode.SUCCESS) {

                            TaxiApp.getInstance().getAppPreferences().putString("register_email", request.getEmail());
                            TaxiApp.getInstance().getAppPreferences().putString("register_full_name", request.getName());
                            // The topic name is passed as it stands; the subscription happens only
                            // after a successful update.
                            FirebaseMessaging.getInstance().subscribeToTopic("taxi_28");
                            showDialogInputDriverCode();
                        } else showDialog(getString(R.string.update_profile_fail));
                    }
                });
    }

    /**
     * The error dialog's positive button calls sendProfileToServer directly, so a retry skips
     * handleNextBtn's validation and uses the fields as they stand; the negative button closes the
     * screen.
     */
    private void showDialog(String content) {
        final TaxiDialog dialog = new TaxiDialog(this, content);
        // Outside touches cannot dismiss the dialog, so the user must choose retry or close.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveBtnName(getString(R.string.yes));
        dialog.setNegativeBtnName(getString(R.string.no));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    sendProfileToServer();
                } else {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        if (!isFinishing() && !isDestroyed())
            dialog.show();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_UP and ACTION_MOVE on a focused EditText are examined; WebView-owned inputs
        // are excluded by class name.
        View view = getCurrentFocus();
        if (view != null
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
                && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            view.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into the view's parent space: for a parent at screen
            // x 100 and a view with left 20 (screen x 120), a touch at raw x 110 gives 110+20-120
            // = 10, which is below 20, so it is outside.
            float x = event.getRawX() + view.getLeft() - scrcoords[0];
            float y = event.getRawY() + view.getTop() - scrcoords[1];

            // Hide the keyboard when touching outside the focused input
            if (x < view.getLeft() || x > view.getRight() || y < view.getTop()
                    || y > view.getBottom()) {

                InputMethodManager imm = (InputMethodManager) getSystemService(CreateProfileActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow((CreateProfileActivity.this
                        .getWindow().getDecorView().getApplicationWindowToken()), 0);
            }
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(event);
    }
}
