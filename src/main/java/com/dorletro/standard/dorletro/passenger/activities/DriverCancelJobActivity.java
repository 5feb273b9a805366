/*
 * Shows the pickup and destination of TaxiApp's current job and, on opening, sends the server an
 * acknowledgement carrying that job's id. The response is only logged, so the screen looks the
 * same whatever the outcome. Both the back image and the system back key go through onBackPressed,
 * which clears the job and returns to MainActivity.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.requests.ConfirmReceiveCancelRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DriverCancelJobActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_cancel_job);
        ((TextView) findViewById(R.id.to_address_tv)).setText(TaxiApp.getInstance().getCurrentJob().getToAddress());
        ((TextView) findViewById(R.id.from_address_tv)).setText(TaxiApp.getInstance().getCurrentJob().getFromAddress());
        // Routing the back image through onBackPressed makes both exits clear the job the same
        // way.
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        confirmReceiveCancel();

    }

    private void confirmReceiveCancel() {
        // The job id is read at send time, before any back press can reset the job.
        final ConfirmReceiveCancelRequest request = new ConfirmReceiveCancelRequest(TaxiApp.getInstance().getCurrentJob().getId());
        RetrofitAdapter.getApi().confirmReceiveCancelJob(new RequestMode(request))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; there is no retry and no message to the user.
                        DebugLog.d("submitRating ERROR: " + e.getMessage());
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        logResponse("rating", dataResponse);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The job is cleared before MainActivity opens; finish removes this screen so going back
        // from the main screen does not return here, and super.onBackPressed is never called.
        TaxiApp.getInstance().resetJob();
        startActivity(new Intent(DriverCancelJobActivity.this, MainActivity.class));
        finish();

    }
}
