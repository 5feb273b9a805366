/*
 * Shows a searching-for-a-taxi screen while a booking is in flight. When the booking fails, it
 * swaps to a failure panel with a rebook or call button. onCreate either sends a new booking or
 * rebuilds the view from the current job's status. After that, replies from bookVehicle and
 * rebookVehicle, and type-202 events in onEvent, write the status field and the job objects held
 * by TaxiApp. showFailView then turns status into the message and button text. The click listener
 * reads the same status to choose between rebooking and cancelling, so status must be set before
 * the failure panel is shown.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.JobStatus;
import com.dorletro.standard.dorletro.passenger.api.constants.ReasonCancelConstant;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.message.EventMessage;
import com.dorletro.standard.dorletro.passenger.message.NotifyMessageType;
import com.dorletro.standard.dorletro.passenger.models.PendingMessage;
import com.dorletro.standard.dorletro.passenger.models.requests.BookVehicleRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RebookVehicleRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.CreateJobResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.uis.ShimmerFrameLayout;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindingTaxiActivity extends BaseActivity {
    /**
     * Intent boolean extra that defaults to true when absent, so onCreate books a new vehicle
     * unless a caller passes false to restore an existing job.
     */
    public static final String CALL_BOOK_VEHICLE = "call_book_vehicle";
    private ShimmerFrameLayout mShimmerContainer;
    private LinearLayout mFailBookTaxiContainerLl;
    private Button mCancelJobBtn, mRebookBtn;
    private TextView mFailMessageTv;
    /**
     * Values for status. BOOK_ERROR and STOP_BOOKING have no branch of their own in showFailView
     * and fall through to the call-operator message. Any status other than NO_TAXI or
     * DRIVER_NOT_ACCEPT makes the rebook button cancel and dial instead of rebooking.
     */
    private final int BOOK_ERROR = 0;
    private final int NO_TAXI = 1;
    private final int DRIVER_NOT_ACCEPT = 2;
    private final int PROMOTION_CODE_ERROR = 3;
    private final int STOP_BOOKING = 4;

    /**
     * Stays -1 until a failure is recorded; the rebook button treats -1 like the call-operator
     * case.
     */
    private int status = -1;
    /**
     * Created on the first cancel press and reused afterwards; showFailView dismisses it so it
     * cannot stay open over the failure panel.
     */
    private TaxiDialog cancelJobDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_taxi);
        mShimmerContainer = findViewById(R.id.shimmer_frame_layout);
        mShimmerContainer.setBaseAlpha((float) 0.2);

        mFailBookTaxiContainerLl = findViewById(R.id.fail_find_taxi_container_ll);
        mCancelJobBtn = findViewById(R.id.cancel_job_btn);
        mCancelJobBtn.setOnClickListener(onClick);

        findViewById(R.id.close_image).setOnClickListener(onClick);

        mFailMessageTv = findViewById(R.id.message_fail_tv);
        mRebookBtn = findViewById(R.id.rebook_btn);
        mRebookBtn.setOnClickListener(onClick);

        if (getIntent().getBooleanExtra(CALL_BOOK_VEHICLE, true)) {
            bookVehicle();
        } else {
            if (TaxiApp.getInstance().getCurrentJob().getStatus() == JobStatus.Pending) { // thất bại
                // An empty taxi number on the temp job means no driver was chosen, giving NO_TAXI;
                // otherwise the chosen driver did not accept.
                if (TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getTaxiNo())) {
                    status = NO_TAXI;
                } else {
                    status = DRIVER_NOT_ACCEPT;
                }
                // A counter of 2 or more overrides the status with STOP_BOOKING, e.g. counter 2
                // stops booking here, while onEvent needs a counter above 2.
                if (TaxiApp.getInstance().getCurrentJob().getCounter() >= 2) {
                    status = STOP_BOOKING;
                    mRebookBtn.setText(getString(R.string.call_operator));
                }
                showFailView();
            } else if (TaxiApp.getInstance().getCurrentJob().getStatus() == JobStatus.Dispatching) {
                mShimmerContainer.startShimmerAnimation();
                mCancelJobBtn.setVisibility(View.VISIBLE);
                mFailBookTaxiContainerLl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBackgroundService();
    }

    @Override
    public void onEvent(EventMessage event) {
        super.onEvent(event);
        // Events can arrive after the activity has begun to finish; its views are then left
        // untouched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Type 202 marks the job as failed. Status is chosen as in onCreate, and the job status
        // becomes 2 so a later restore shows the failure panel. The pending message's counter is
        // then copied onto the job.
        if (event.getNotifyType() == NotifyMessageType.PASSENGER_ORDER_PENDING) {
            PendingMessage pendingMessage = event.getData(PendingMessage.class);
            if (TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getTaxiNo())) {
                status = NO_TAXI;
            } else {
                status = DRIVER_NOT_ACCEPT;
            }
            TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.Pending);
            if (pendingMessage != null) {
                // Only a counter above 2 stops booking here: counter 3 gives STOP_BOOKING, while
                // counter 2 keeps the rebook option.
                if (pendingMessage.getCounter() > 2) {
                    status = STOP_BOOKING;
                    mRebookBtn.setText(getString(R.string.call_operator));
                }
                TaxiApp.getInstance().getCurrentJob().setCounter(pendingMessage.getCounter());
            }
            showFailView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so the screen can only be left through the cancel button, the close
        // image or the failure panel.
        return;
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirm dialog is offered only once a booking has stored a job id; before that,
            // the cancel button does nothing.
            if (v.getId() == R.id.cancel_job_btn && !TextUtils.isEmpty(TaxiApp.getInstance().getCurrentJob().getId())) {
                showDialogCancelJob();
            } else if (v.getId() == R.id.close_image) {
                // The close image cancels at once, with no confirmation, passing 0 and no message.
                requestCancelJob(ReasonCancelConstant.NONE, null);
            } else if (v.getId() == R.id.rebook_btn) {
                if (status == DRIVER_NOT_ACCEPT) { // đẩy lại cuốc cho các tài xế khác
                    rebookVehicle();
                } else if (status == NO_TAXI) { // ko co tài xế -- đăt lai.
                    rebookVehicle();
                } else { // không thành công --> gọi điện.
                    // Any other status, including -1, cancels the job with 1 and then opens the
                    // dialler.
                    requestCancelJob(1, null);
                    callToPhone("000 00 000 000");
                }
            }
        }
    };

    private void showDialogCancelJob() {
        // The dialog's buttons are wired only once; later presses just re-show it when hidden, so
        // two dialogs never stack.
        if (cancelJobDialog == null) {
            cancelJobDialog = new TaxiDialog(this, getString(R.string.are_you_sure_cancel_trip), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.positive_btn) {
                        // Only the positive button cancels the job; both buttons dismiss the
                        // dialog.
                        requestCancelJob(ReasonCancelConstant.OTHER_REASON, "H\u1ee7y \u0111\u1eb7t xe.");
                    }
                    cancelJobDialog.dismiss();
                }
            });
            cancelJobDialog.setTitle(getString(R.string.cancel_job));
            cancelJobDialog.setNegativeBtnName(getString(R.string.skip_lower_case));
            cancelJobDialog.show();
        } else if (!cancelJobDialog.isShowing()) {
            cancelJobDialog.show();
        }
    }

    private void bookVehicle() {
        // The searching state is shown before the request goes out, so progress is visible while
        // it is in flight.
        mShimmerContainer.startShimmerAnimation();
        mCancelJobBtn.setVisibility(View.VISIBLE);
        mFailBookTaxiContainerLl.setVisibility(View.GONE);
        // The call runs on a new thread and its result is delivered on the main thread, which the
        // view updates in the callbacks require.
        RetrofitAdapter.getApi()
                .bookVehicle(new RequestMode(new BookVehicleRequest()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("CreateJob Error !!! " + e.getMessage());
                        // Transport or parsing failures count as BOOK_ERROR, which shows the
                        // call-operator panel.
                        status = BOOK_ERROR;
                        showFailView();
                    }

                    @Override
                    public void onNext(DataResponse response) {
                        logResponse("bookVehicle", response);
                        DebugLog.e("data: " + response.getData());
                        if (response == null) {
                            showFailView();
                        } else if (response.getState() == ResponseServerCode.SUCCESS) {
                            CreateJobResponse jobResponse = response.getData(CreateJobResponse.class);
                            if (jobResponse != null) {
                                TaxiApp.getInstance().getCurrentJob().setId(jobResponse.getJobId());
                                TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.Dispatching);
                            }
                        } else if (response.getCode() == ResponseServerCode.DRIVER_BUSY) {
                            // Clearing the taxi number and vehicle id makes a later restore in
                            // onCreate also read this failure as NO_TAXI.
                            TaxiApp.getInstance().getTempJob().setTaxiNo("");
                            TaxiApp.getInstance().getTempJob().setVehicleId(0);
                            status = NO_TAXI;
                            showFailView();
                        } else if (response.getCode() == ResponseServerCode.PROMOTION_INVALID) {
                            status = PROMOTION_CODE_ERROR;
                            showFailView();
                        } else if (response.getCode() == ResponseServerCode.TOKEN_INVALID) {
                            // Code 8 only posts event 104 on the bus; this screen keeps its
                            // searching state.
                            EventBus.getDefault().post(new EventMessage(NotifyMessageType.REQUEST_LOGOUT, ""));
                        } else {
                            status = BOOK_ERROR;
                            showFailView();
                        }
                    }
                });
    }

    private void showFailView() {
        // Leaves the searching state by hiding cancel, stopping the shimmer and closing the
        // confirm dialog, then fills the message and button text from status.
        mCancelJobBtn.setVisibility(View.GONE);
        mShimmerContainer.stopShimmerAnimation();
        if (cancelJobDialog != null && cancelJobDialog.isShowing()) {
            cancelJobDialog.dismiss();
        }
        mFailBookTaxiContainerLl.setVisibility(View.VISIBLE);
        if (status == DRIVER_NOT_ACCEPT) { // đẩy lại cuốc cho các tài xế khác
            // The resource takes the taxi number as a format argument and is parsed as HTML, so it
            // can carry markup.
            mFailMessageTv.setText(Html.fromHtml(getString(R.string.order_pending_select_vehicle,
                    TaxiApp.getInstance().getTempJob().getTaxiNo())));
            mRebookBtn.setText(getString(R.string.yes));
        } else if (status == NO_TAXI) { // ko co tài xế -- đăt lai.
            mFailMessageTv.setText(getString(R.string.order_pending));
            mRebookBtn.setText(getString(R.string.rebook_vehicle));
        } else if (status == PROMOTION_CODE_ERROR) {
            mFailMessageTv.setText(Html.fromHtml(getString(R.string.promotion_code_error,
                    TaxiApp.getInstance().getTempJob().getPromotionCode())));
            mRebookBtn.setText(getString(R.string.call_operator));
        } else { // không thành công --> gọi điện.
            mFailMessageTv.setText(getString(R.string.can_not_find_taxi_for_you));
            mRebookBtn.setText(getString(R.string.call_operator));
        }
    }

    /**
     * Offers the existing job again, identified by the current job id. Unlike bookVehicle, it
     * returns early with a snackbar when offline, and the failure panel stays visible.
     */
    public void rebookVehicle() {
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content), 2);
            return;
        }

        mShimmerContainer.startShimmerAnimation();
        mCancelJobBtn.setVisibility(View.VISIBLE);
        mFailBookTaxiContainerLl.setVisibility(View.GONE);

        RetrofitAdapter.getApi()
                .rebookVehicle(new RequestMode(new RebookVehicleRequest(TaxiApp.getInstance().getCurrentJob().getId())))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("Rebook Error !!! " + e.getMessage());
                        status = BOOK_ERROR;
                        showFailView();
                    }

                    @Override
                    public void onNext(DataResponse response) {
                        logResponse("rebookVehicle", response);
                        DebugLog.e("data: " + response.getData());
                        if (response == null) {
                            showFailView();
                        } else {
                            CreateJobResponse jobResponse = response.getData(CreateJobResponse.class);
                            // Success sets status 1 only when the body parses to a
                            // CreateJobResponse; the job id stored by the first booking is kept.
                            if (response.getState() == ResponseServerCode.SUCCESS) {
                                if (jobResponse != null) {
                                    TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.Dispatching);
                                }
                            } else if (response.getCode() == ResponseServerCode.PROMOTION_INVALID) {
                                status = PROMOTION_CODE_ERROR;
                                showFailView();
                            } else if (response.getCode() == ResponseServerCode.StopBooking) {
                                // code 23: the view is left as it is
                            } else if (response.getCode() == ResponseServerCode.TOKEN_INVALID) {
                                // Code 8 calls handleRequestLogout directly here, whereas
                                // bookVehicle posts an event instead.
                                handleRequestLogout();
                            } else {
                                status = BOOK_ERROR;
                                showFailView();
                            }
                        }
                    }
                });
    }
}
