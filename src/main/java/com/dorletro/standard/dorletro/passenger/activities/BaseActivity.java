/*
 * Base activity for the passenger screens. It keeps an EventBus subscription from onCreate to
 * onDestroy and turns server push events into state changes on the TaxiApp singleton. Most event
 * handlers end in getCurrentJob, and the job status that call returns decides which activity opens
 * next, so navigation follows the server's job status rather than the event itself. The class also
 * owns a repeating Timer whose ticks subclasses handle, the disconnect and server-error dialogs,
 * starting and stopping the background service, locale switching and the cancel-job request.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.JobStatus;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.message.EventMessage;
import com.dorletro.standard.dorletro.passenger.message.NotifyMessageType;
import com.dorletro.standard.dorletro.passenger.message.PickupMessage;
import com.dorletro.standard.dorletro.passenger.models.Job;
import com.dorletro.standard.dorletro.passenger.models.requests.CancelJobRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.GetDriverByIdRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.DriverLocationResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.DriverResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.FinishJobInfo;
import com.dorletro.standard.dorletro.passenger.service.BackgroundService;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.uis.TaxiErrorDialog;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseActivity extends AppCompatActivity {


    /**
     * Created lazily by showDisconnectDialog and reused afterwards, so repeated disconnect events
     * never stack dialogs; only dismissDisconnectDialog closes it.
     */
    protected TaxiErrorDialog disconnectedDialog;
    protected TaxiErrorDialog serverErrorDialog;
    /**
     * Null whenever no timer runs; startGlobalTimer creates one only while this is null, and
     * stopGlobalTimer cancels and clears it, so one activity never owns two timers.
     */
    protected Timer globalTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids EventBus's exception on registering the same subscriber twice.
        // Registration lasts until onDestroy, so an activity that is paused or in the back stack
        // still receives and acts on events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts resumed activities across the app. The outgoing activity pauses before the
        // incoming one resumes, so a screen change moves the count 1, 0, 1.
        TaxiApp.ACTIVITY_FOREGROUND_NUMBER++;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the increment in onResume, or the count drifts for the rest of the
        // process.
        TaxiApp.ACTIVITY_FOREGROUND_NUMBER--;

    }

    protected void stopGlobalTimer() {
        if (globalTimer != null) {
            globalTimer.cancel();
        }
        globalTimer = null;
    }

    /**
     * Empty hook for subclasses to override. It runs on the Timer's own background thread, not the
     * main thread, so overrides must post any view work back to the UI thread.
     */
    protected void callbackGlobalTimer() {

    }

    /**
     * The argument goes to Timer.schedule as the period in milliseconds with no initial delay, so
     * startGlobalTimer(1000) runs callbackGlobalTimer at once and then every 1000 ms. A second
     * call while a timer exists is ignored, even with a different period, until stopGlobalTimer
     * clears it.
     */
    protected void startGlobalTimer(int period) {
        if (globalTimer == null) {
            globalTimer = new Timer();
            globalTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    callbackGlobalTimer();
                }
            }, 0, period);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and cancelling the timer before super.onDestroy stop events and ticks from
        // being handled after the activity is torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stopGlobalTimer();
        super.onDestroy();
    }

    public void showDisconnectDialog() {
        if (disconnectedDialog == null) {
            // Empty title. Back and outside touches cannot cancel the dialog and it has no retry
            // button, so it stays up until a connected event (100) calls dismissDisconnectDialog.
            disconnectedDialog = new TaxiErrorDialog(this, "",
                    getString(R.string.lost_connection_content),
                    R.drawable.ic_lose_network_connection);
            disconnectedDialog.setCanceledOnTouchOutside(false);
            disconnectedDialog.setCancelable(false);
            disconnectedDialog.setVisibleRetryBtn(View.GONE);
            disconnectedDialog.show();
        } else {
            if (!disconnectedDialog.isShowing()) {
                disconnectedDialog.show();
            }
        }
    }

    /**
     * Empty hook that every response handler in this class calls with a tag before inspecting the
     * response; subclasses may override it.
     */
    public void logResponse(String tag, DataResponse response) {
    }

    public void dismissDisconnectDialog() {
        if (disconnectedDialog != null && disconnectedDialog.isShowing()) {
            disconnectedDialog.dismiss();
        }
    }

    public void showErrorDialog() {
        // Showing a dialog on a finishing or destroyed window makes Android throw, and this method
        // is reached from asynchronous callbacks that can arrive after the activity has gone.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (serverErrorDialog == null) {
            serverErrorDialog = new TaxiErrorDialog(this,
                    getString(R.string.error_connect_server_title), getString(R.string.error_connect_server_content),
                    R.drawable.ic_error_connect_to_server);
            serverErrorDialog.setCanceledOnTouchOutside(false);
            serverErrorDialog.setCancelable(false);
            serverErrorDialog.setVisibleRetryBtn(View.VISIBLE);
            // Retry is the only way out of this non-cancelable dialog. It dismisses the dialog and
            // re-runs getCurrentJob, whose failure brings the same dialog back, so the user can
            // retry until the server answers.
            serverErrorDialog.setOnClickRetryBtn(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleRetryClickErrorDialog();
                }
            });
            serverErrorDialog.show();
        } else {
            if (!serverErrorDialog.isShowing()) {
                serverErrorDialog.show();
            }
        }
    }

    private void handleRetryClickErrorDialog() {
        dismissErrorDialog();
        getCurrentJob();
    }

    public void dismissErrorDialog() {
        if (serverErrorDialog != null && serverErrorDialog.isShowing()) {
            serverErrorDialog.dismiss();
        }
    }

    protected void handleDisconnectNetwork() {

    }

    @Subscribe
    public void onEvent(EventMessage message) {
        // Notify types arrive over the push channel. Type 102, which getCurrentDriverLocation
        // posts, falls to default with any other unlisted type and is ignored here.
        switch (message.getNotifyType()) {
            // connected to server
            case NotifyMessageType.NETWORK_CONNECTED:
                // The background service is started only when a token exists, so a reconnect
                // without a session does not start it.
                if (!TextUtils.isEmpty(TaxiApp.getInstance().getToken()))
                    startBackgroundService();
                dismissDisconnectDialog();
                break;
            // disconnected from server
            case NotifyMessageType.NETWORK_DISCONNECTED:
                // Empty in this class; subclasses decide how to react to the lost connection.
                handleDisconnectNetwork();
                break;
            // driver accepted the job
            case NotifyMessageType.PASSENGER_ORDER_DRIVER_ACCEPT:
                handleDriverAcceptJob(message);
                break;
            // driver picked up the passenger
            case NotifyMessageType.PASSENGER_ORDER_START:
                // getClass().toString() yields "class " followed by the full class name, so this
                // compares the running activity with DriverAcceptActivity and skips the base
                // pickup handling only on that screen.
                if (!getContext().getClass().toString().equals("class " + DriverAcceptActivity.class.getName())) {
                    handleDriverPickupJob(message);
                }
                break;
            // job completed
            case NotifyMessageType.PASSENGER_ORDER_FINISH:
                // Points are stored first, then getCurrentJob asks the server for the job state
                // and moves to the matching screen.
                handleFinishJob(message);
                getCurrentJob();
                break;
            // logout requested / session expired
            case NotifyMessageType.REQUEST_LOGOUT:
            // Both types lead to the same session-timeout dialog.
            case NotifyMessageType.ACCOUNT_BLOCKED:
                DebugLog.e("tcp request_logout!");
                handleRequestLogout();
                break;
            // job cancelled by driver or system
            case NotifyMessageType.DRIVER_CANCEL_JOB:
            // Both types set the current job's status to 7 and open DriverCancelJobActivity, the
            // same screen getCurrentJob picks for statuses 7 and 9.
            case NotifyMessageType.OPERATOR_CANCEL_JOB:
                handleDriverCancelJob();
                break;
            default:
                break;

        }
    }

    protected void handleDriverCancelJob() {
        // Expects TaxiApp to hold a current job; with none, this line throws NullPointerException.
        TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.Canceled);
        startActivity(new Intent(this, DriverCancelJobActivity.class));
        finish();
    }

    protected void handleRequestLogout() {
        // Only the positive button is offered, and nothing happens until the user taps it.
        // Confirming stops the background service, clears the saved session through handleLogout
        // and restarts at SplashActivity.
        TaxiDialog dialog = new TaxiDialog(this, getString(R.string.session_timeout), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopBackgroundService();
                TaxiApp.getInstance().getAppPreferences().handleLogout();
                startActivity(new Intent(getContext(), SplashActivity.class));
                finish();
            }
        });
        dialog.setNegativeVisible(View.GONE);
        dialog.setPositiveBtnName(getString(R.string.ok));
        // The dialog is built even while the activity is closing, but it is shown only on a live
        // window, for the same reason as in showErrorDialog.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    protected void handleFinishJob(EventMessage message) {
        // When TaxiUtils.getEntity returns null, the stored points keep their old value.
        FinishJobInfo finishJobInfo = TaxiUtils.getEntity(message.getMessage(), FinishJobInfo.class);
        if (finishJobInfo != null) {
            TaxiApp.getInstance().getAppPreferences().putInt("points", finishJobInfo.getPoints());
        }
    }

    public void showSnackbar(String message, int type) {
        // Anchored to the content root, so it works with any subclass layout.
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);

        // Type 1 gives a blue bar and every other value gives red; requestCancelJob passes 1 for
        // success and 2 for failure.
        if (type == 1) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        }

        snackbar.show();
    }

    protected void handleDriverAcceptJob(EventMessage message) {
        // The driver is stored before getCurrentJob runs because that call's route for statuses 3,
        // 4 and 5 reaches handleDriverAccept, which reads the current driver.
        DriverResponse driverResponse = TaxiUtils.getEntity(message.getMessage(), DriverResponse.class);
        if (driverResponse != null) {
            TaxiApp.getInstance().setCurrentDriver(driverResponse);
            getCurrentJob();
        }
    }

    private void handleDriverPickupJob(EventMessage message) {
        Gson gson = new Gson();
        // Gson returns null for a null or empty message, and the share URL then keeps its old
        // value; getCurrentJob runs either way.
        PickupMessage pickupMessage = gson.fromJson(message.getMessage(), PickupMessage.class);
        if (pickupMessage != null) {
            TaxiApp.getInstance().setShareJobUrl(pickupMessage.getShareToken());
        }
        getCurrentJob();
    }

    /**
     * Fetches the passenger's active job and picks the next screen from its status. The request
     * runs on a new thread and the result is delivered on the main thread, so the handlers may
     * start activities and show dialogs; every branch that navigates also finishes this activity.
     */
    protected void getCurrentJob() {
        TokenRequestModel requestModel = new TokenRequestModel();
        RetrofitAdapter.getApi().
                getCurrentJobs(requestModel).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any transport or parsing failure ends in the server-error dialog, whose
                        // retry calls getCurrentJob again.
                        DebugLog.e("getCurrentJob ERROR: " + e.getMessage());
                        showErrorDialog();
                    }

                    @Override
                    public void onNext(DataResponse response) {
                        logResponse("GetCurrentJob", response);
                        // Only state 1 carries a job; code 8 leads to the session-timeout dialog,
                        // and any other answer leads to MainActivity.
                        if (response != null && response.getState() == ResponseServerCode.SUCCESS) {
                            Job currentJob = response.getData(Job.class);
                            if (currentJob != null) {
                                DebugLog.e("Status: " + currentJob.getStatus());
                                // Statuses 3, 4 and 5 share DriverAcceptActivity. When that screen
                                // is already running, the job is stored and nothing else happens,
                                // so it is not restarted.
                                if (currentJob.getStatus() == JobStatus.PickedUp ||
                                        currentJob.getStatus() == JobStatus.Accepted ||
                                        currentJob.getStatus() == JobStatus.Reached) {
                                    TaxiApp.getInstance().setCurrentJob(currentJob);
                                    if (!getContext().getClass().toString().equals("class " + DriverAcceptActivity.class.getName())) {
                                        handleDriverAccept();
                                    }
                                } else if (currentJob.getStatus() == JobStatus.Dispatching || currentJob.getStatus() == JobStatus.Pending) {
                                    // On FindingTaxiActivity itself, status 1 or 2 changes nothing:
                                    // the search goes on. Elsewhere the job is copied into the
                                    // temp job before that screen starts.
                                    if (!getContext().getClass().toString().equals("class " + FindingTaxiActivity.class.getName())) {
                                        TaxiApp.getInstance().setCurrentJob(currentJob);
                                        convertJobToLocalJobTemp(currentJob);
                                        Intent i = new Intent(getContext(), FindingTaxiActivity.class);
                                        i.putExtra("call_book_vehicle", false);
                                        startActivity(i);
                                        finish();
                                    }
                                } else if (currentJob.getStatus() == JobStatus.Finished) {
                                    // On FinishJobActivity itself, status 6 changes nothing, so
                                    // repeated refreshes there do not restart it.
                                    if (!getContext().getClass().toString().equals("class " + FinishJobActivity.class.getName())) {
                                        TaxiApp.getInstance().setCurrentJob(currentJob);
                                        Intent i = new Intent(getContext(), FinishJobActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                } else if (currentJob.getStatus() == JobStatus.Canceled || currentJob.getStatus() == JobStatus.DriverCancel) {
                                    // handleDriverCancelJob then overwrites the stored status with
                                    // 7, so a 9 from the server is kept locally as 7.
                                    if (!getContext().getClass().toString().equals("class " + DriverCancelJobActivity.class.getName())) {
                                        TaxiApp.getInstance().setCurrentJob(currentJob);
                                        handleDriverCancelJob();
                                    }
                                } else {
                                    // Any other status, including unknown values, returns to the
                                    // main screen.
                                    startMainActivity();
                                }
                            } else {
                                // A successful response without a job means none is active.
                                startMainActivity();
                            }
                        } else if (response != null && response.getCode() == ResponseServerCode.TOKEN_INVALID) {
                            handleRequestLogout();
                        } else {
                            startMainActivity();
                        }
                    }
                });
    }

    /**
     * Copies the server job's booking fields (promotion, remark, vehicle, taxi number, pickup and
     * destination with coordinates, amount) into the app's temp job and leaves its other fields
     * untouched.
     */
    private void convertJobToLocalJobTemp(Job job) {
        TaxiApp.getInstance().getTempJob().setPromotionCode(job.getPromotionCode());
        TaxiApp.getInstance().getTempJob().setPromotionId(job.getPromotionId());
        TaxiApp.getInstance().getTempJob().setRemark(job.getRemark());
        TaxiApp.getInstance().getTempJob().setVehicleId(job.getVehicleId());
        TaxiApp.getInstance().getTempJob().setTaxiNo(job.getTaxiNo());

        TaxiApp.getInstance().getTempJob().setFromAddress(job.getFromAddress());
        TaxiApp.getInstance().getTempJob().setFromLatitude(job.getFromLatitude());
        TaxiApp.getInstance().getTempJob().setFromLongitude(job.getFromLongitude());

        TaxiApp.getInstance().getTempJob().setToAddress(job.getToAddress());
        TaxiApp.getInstance().getTempJob().setToLatitude(job.getToLatitude());
        TaxiApp.getInstance().getTempJob().setToLongitude(job.getToLongitude());

        TaxiApp.getInstance().getTempJob().setAmount(job.getAmount());
    }


    public void handleDriverAccept() {
        // An empty plate is read as driver details that no accept event (203) filled in, so they
        // are rebuilt from the current job. Both the current driver and the current job must be
        // non-null here.
        if (TextUtils.isEmpty(TaxiApp.getInstance().getCurrentDriver().getPlate())) {
            TaxiApp.getInstance().getCurrentDriver().setName(TaxiApp.getInstance().getCurrentJob().getDriverName());
            TaxiApp.getInstance().getCurrentDriver().setPhone(TaxiApp.getInstance().getCurrentJob().getDriverPhone());
            TaxiApp.getInstance().getCurrentDriver().setTaxiNo(TaxiApp.getInstance().getCurrentJob().getTaxiNo());
            TaxiApp.getInstance().getCurrentDriver().setUrlImage(TaxiApp.getInstance().getCurrentJob().getDriverAvatarUrl());
            TaxiApp.getInstance().getCurrentDriver().setPlate(TaxiApp.getInstance().getCurrentJob().getPlate());
            TaxiApp.getInstance().getCurrentDriver().setEnVehicleType(TaxiApp.getInstance().getCurrentJob().getEnVehicleType());
            TaxiApp.getInstance().getCurrentDriver().setVnVehicleType(TaxiApp.getInstance().getCurrentJob().getVnVehicleType());
            TaxiApp.getInstance().getCurrentDriver().setVehicleId(TaxiApp.getInstance().getCurrentJob().getVehicleId());
            TaxiApp.getInstance().getCurrentDriver().setX(TaxiApp.getInstance().getCurrentJob().getVehicleX());
            TaxiApp.getInstance().getCurrentDriver().setY(TaxiApp.getInstance().getCurrentJob().getVehicleY());
        }
        Intent intent = new Intent(this, DriverAcceptActivity.class);
        // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, so the
        // accept screen shows even if the device was asleep. It is released once that screen is
        // started; ON_AFTER_RELEASE keeps the screen on a while longer.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE), "MyWakeLock");

        wakeLock.acquire();

        // REORDER_TO_FRONT brings an existing DriverAcceptActivity in the task forward instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SCREEN_ON);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intent);
        wakeLock.release();
        finish();
    }

    public void getCurrentDriverLocation() {
        // Without a current job there is nothing to track. The vehicle id comes from the current
        // driver, which must be non-null.
        if (TaxiApp.getInstance().getCurrentJob() == null)
            return;
        GetDriverByIdRequest requestModel = new GetDriverByIdRequest(TaxiApp.getInstance().getCurrentDriver().getVehicleId());
        RetrofitAdapter.getApi().
                getDriverLocationById(new RequestMode(requestModel)).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("getLocationDriver ERROR: " + e.getMessage());
                    }

                    @Override
                    public void onNext(DataResponse response) {
                        logResponse("getVehicleLocation", response);
                        if (response != null && response.getState() == ResponseServerCode.SUCCESS) {
                            DriverLocationResponse driverLocationResponse = response.getData(DriverLocationResponse.class);
                            if (driverLocationResponse != null) {
                                // Fields are updated and the 102 event is posted only when the GPS
                                // time differs from the stored one, so polling an unchanged fix
                                // posts nothing. Errors are only logged, and the next call simply
                                // tries again.
                                if (driverLocationResponse.getGpsTime()
                                        != TaxiApp.getInstance().getCurrentDriver().getGpsTime()) {
                                    TaxiApp.getInstance().getCurrentDriver().setX(driverLocationResponse.getX());
                                    TaxiApp.getInstance().getCurrentDriver().setY(driverLocationResponse.getY());
                                    TaxiApp.getInstance().getCurrentDriver().setGpsTime(driverLocationResponse.getGpsTime());
                                    TaxiApp.getInstance().getCurrentDriver().setHeading(driverLocationResponse.getHeading());
                                    TaxiApp.getInstance().getCurrentDriver().setSpeed(driverLocationResponse.getSpeed());
                                    EventMessage message = new EventMessage();
                                    // driver location changed
                                    message.setNotifyType(NotifyMessageType.CHANGE_CURRENT_DRIVER_LOCATION);
                                    // Posted from the main thread, so subscribers with EventBus's
                                    // default delivery also run there; BaseActivity's own onEvent
                                    // ignores 102.
                                    EventBus.getDefault().post(message);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Ensures the background service runs and clears the is_logout flag before MainActivity opens.
     */
    protected void startMainActivity() {
        startBackgroundService();
        TaxiApp.getInstance().getAppPreferences().putBoolean("is_logout", false);
        startActivity(new Intent(BaseActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Returns the activity itself. The class-name checks and the intents built inside anonymous
     * listeners use it, because there "this" would mean the listener.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Picks the UI language from the stored preference. A negative value means none is stored, so
     * the system locale decides: Vietnamese stores 0, and anything else stores 1 and uses English.
     * A stored 1 gives English and 0 gives Vietnamese, while any other value keeps the starting
     * "vi".
     */
    protected void applyLanguage() {
        Locale locale = Locale.getDefault();
        String lang = "vi";
        if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() < 0) {
            if (locale != null) {
                if ("vi".equalsIgnoreCase(locale.getLanguage())) {
                    lang = "vi";
                    TaxiApp.getInstance().getAppPreferences().setDefaultLanguage(0);
                } else {
                    lang = "en";
                    TaxiApp.getInstance().getAppPreferences().setDefaultLanguage(1);
                }
            }
        } else if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 1) {
            lang = "en";
        } else if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 0) {
            lang = "vi";
        }
        // The default locale and the base context's resources are updated only when the current
        // locale's display name differs from the chosen code.
        if (!locale.getDisplayName().equalsIgnoreCase(lang)) {
            locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    protected void startBackgroundService() {
        // Checking the running-service list first keeps an already running service from receiving
        // another start.
        if (!isBackgroundServiceRunning(BackgroundService.class.getName())) {
            Intent serviceIntent = new Intent(getApplicationContext(), BackgroundService.class);
            startService(serviceIntent);
        }
    }

    protected void stopBackgroundService() {
        if (isBackgroundServiceRunning(BackgroundService.class.getName())) {
            Intent serviceIntent = new Intent(this, BackgroundService.class);
            stopService(serviceIntent);
        }
    }

    /**
     * Compares the full class name with each entry ActivityManager reports and returns true on the
     * first match.
     */
    protected boolean isBackgroundServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    protected void callToPhone(String phoneNumber) {
        // Keeps digits only, so "(090) 12-34" becomes "0901234" and a leading plus sign is dropped
        // too. ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        String fixPhone = phoneNumber.replaceAll("[^\\d]", "");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fixPhone));
        startActivity(intent);
    }

    /**
     * Needs a current job in TaxiApp, whose id is sent with the reason id and text.
     */
    protected void requestCancelJob(int reasonId, String reason) {
        CancelJobRequest requestModel = new CancelJobRequest(TaxiApp.getInstance().getCurrentJob().getId(),
                reasonId, reason);
        RetrofitAdapter.getApi().
                cancelJob(new RequestMode(requestModel)).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure snackbar is skipped once the activity is closing.
                        if (!isFinishing() && !isDestroyed())
                            showSnackbar(getString(R.string.cancel_job_fail), 2);
                        DebugLog.e("CancelJob Error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(DataResponse response) {
                        logResponse("CancelJob", response);
                        if (isFinishing() || isDestroyed())
                            return;
                        // On success the job is reset and MainActivity starts with CLEAR_TASK,
                        // which removes every activity in the task, so back cannot return to the
                        // cancelled job.
                        if (response != null && response.getState() == ResponseServerCode.SUCCESS) {
                            showSnackbar(getString(R.string.cancel_job_success), 1);
                            TaxiApp.getInstance().resetJob();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            showSnackbar(getString(R.string.cancel_job_fail), 2);
                        }
                    }
                });
    }
}
