/*
 * Submits the scheduled ride held in TaxiApp's temp job as soon as the screen opens, then shows a
 * result panel whose message and buttons depend on the outcome. bookVehicleScheduler builds the
 * request and sends it on a new thread, with the response delivered on the main thread to
 * showSchedulerResult. That method stores the status in a field, which the shared click listener
 * reads later. After success the right button returns to MainActivity; after failure it retries
 * the booking, and the left button, shown only then, abandons the job.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.BookScheduleRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookSchedulerVehicleActivity extends BaseActivity {
    private RelativeLayout mResultSchedulerContainerRl;
    private TextView mMessageTv;
    private Button mRightBtn, mLeftBtn;
    /**
     * Last status passed to showSchedulerResult; it stays 0 until the first result, and the click
     * listener treats 0 like a failure, so a right-button press then resubmits.
     */
    private int resultStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_scheduler_vehicle);
        mResultSchedulerContainerRl = (RelativeLayout) findViewById(R.id.result_scheduler_container);
        mMessageTv = (TextView) findViewById(R.id.message_scheduler_tv);
        // The result panel stays hidden until the server answers.
        mResultSchedulerContainerRl.setVisibility(View.GONE);

        mRightBtn = (Button) findViewById(R.id.right_btn);
        mRightBtn.setOnClickListener(onClick);

        mLeftBtn = (Button) findViewById(R.id.left_button);
        mLeftBtn.setOnClickListener(onClick);
        bookVehicleScheduler();
    }

    private void bookVehicleScheduler() {
        // Hiding again matters on a retry, so the previous message does not stay visible while the
        // new request is in flight.
        mResultSchedulerContainerRl.setVisibility(View.GONE);
        // Coordinates are sent as integer micro-degrees: multiplying by 1E6 and casting truncates
        // toward zero, so a longitude of 106.660172 becomes 106660172.
        final BookScheduleRequest rq = new BookScheduleRequest(
                TaxiApp.getInstance().getTempJob().getSchedulerTime(),
                (int) (1E6 * TaxiApp.getInstance().getTempJob().getFromLongitude()),
                (int) (1E6 * TaxiApp.getInstance().getTempJob().getFromLatitude()),
                TaxiApp.getInstance().getTempJob().getFromAddress(),
                (int) (1E6 * TaxiApp.getInstance().getTempJob().getToLongitude()),
                (int) (1E6 * TaxiApp.getInstance().getTempJob().getToLatitude()),
                TaxiApp.getInstance().getTempJob().getToAddress(),
                TaxiApp.getInstance().getTempJob().getRemark(),
                TaxiApp.getInstance().getTempJob().getPromotionCode(),
                TaxiApp.getInstance().getTempJob().getPromotionId(),
                TaxiApp.getInstance().getTempJob().getVehicleTypeId(),
                TaxiApp.getInstance().getTempJob().getAmount(),
                TaxiApp.getInstance().getTempJob().isRemoveSchedule());
        // subscribeOn keeps the network call off the UI thread; observeOn brings the callbacks
        // back to the main thread so they can touch views.
        RetrofitAdapter.getApi().bookVehicleBySchedule(new RequestMode(rq))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {


                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("book scheduler fail: " + e.getMessage());
                        // Any transport error is shown as status 3, the failure case with both
                        // retry and leave options.
                        showSchedulerResult(3);

                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        if (dataResponse != null) {
                            DebugLog.e("Schedule booking: " + dataResponse.getState() + " : " + dataResponse.getCode());
                        }
                        // State 1 is passed through and code 20 is the invalid schedule time;
                        // every other answer, and a null response, is shown as failure 3.
                        if (dataResponse != null && dataResponse.getState() == ResponseServerCode.SUCCESS) {
                            showSchedulerResult(dataResponse.getState());
                        } else if (dataResponse != null && dataResponse.getCode() == ResponseServerCode.SCHEDULER_TIME_INVALID) {
                            showSchedulerResult(2);
                        } else {
                            showSchedulerResult(3);
                        }
                    }


                });
    }

    /**
     * @param resultStatus: 1 booked, 2 invalid schedule time, otherwise failed
     */
    private void showSchedulerResult(int resultStatus) {
        this.resultStatus = resultStatus;
        if (resultStatus == 1) {

            mLeftBtn.setVisibility(View.GONE);
            mMessageTv.setText(getString(R.string.book_schedule_success));
            // Clearing the job here means the next booking starts empty; the right-button handler
            // resets it again before leaving.
            TaxiApp.getInstance().resetJob();

        } else if (resultStatus == 2) {
            mLeftBtn.setVisibility(View.GONE);
            mMessageTv.setText(getString(R.string.time_scheduler_error));
        } else {
            // The left button is shown only on failure, so the user can abandon the job instead of
            // retrying.
            mLeftBtn.setVisibility(View.VISIBLE);
            mMessageTv.setText(getString(R.string.book_scheduler_fail));
        }
        mResultSchedulerContainerRl.setVisibility(View.VISIBLE);

    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.right_btn) {
                // Status 1 or 2 never retries: the job is cleared, MainActivity opens, and finish
                // removes this screen from the back stack.
                if (resultStatus == 1 || resultStatus == 2) {
                    TaxiApp.getInstance().resetJob();
                    startActivity(new Intent(BookSchedulerVehicleActivity.this, MainActivity.class));
                    finish();
                } else {
                    // Any other status resubmits the same temp job, which is still intact because
                    // resetJob runs only on success or when leaving.
                    bookVehicleScheduler();
                }
            } else if (view.getId() == R.id.left_button) {
                // Leaving discards the pending job before returning to MainActivity.
                TaxiApp.getInstance().resetJob();
                startActivity(new Intent(BookSchedulerVehicleActivity.this, MainActivity.class));
                finish();
            }
        }
    };


}
