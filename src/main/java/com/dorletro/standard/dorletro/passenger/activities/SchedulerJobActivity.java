/*
 * Lists the passenger's scheduled trips (GetSchedules) through SchedulerJobAdapter. A tap on a
 * trip opens SchedulerDialog at the trip's pickup time, and a confirmed new time is sent with
 * UpdateSchedule and shown in the row. A long press starts the adapter's selection mode and shows
 * the remove button; removing asks first, then sends CancelSchedule for each selected trip, one
 * after another, and reloads the list. Back leaves selection mode before it leaves the screen.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.adapters.SchedulerJobAdapter;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.RemoveSchedulerRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.requests.UpdateScheduleRequest;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.SchedulerResponse;
import com.dorletro.standard.dorletro.passenger.uis.SchedulerDialog;
import com.dorletro.standard.dorletro.passenger.uis.TaxiDialog;
import com.dorletro.standard.dorletro.passenger.utils.DateUtils;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Everything hangs on one list, schedulerList, which the adapter reads by position; showList
 * replaces it on each load, so click and selection positions always refer to the rows on screen.
 * Each server call runs on a new thread and reports on the main thread, and most handlers do
 * nothing once the activity is finishing or destroyed. loadSchedules is the only way rows and the
 * message text are refreshed, and a removal ends with it whether it succeeds or fails. A time
 * update instead edits the row's object in place and only redraws.
 */
public class SchedulerJobActivity extends BaseActivity {
    /**
     * Shown at the start of each load and of each removal; only showList hides it again.
     */
    private LinearLayout mLoadingLl;
    /**
     * Shows the empty or error text whenever the list has no rows to show.
     */
    private TextView mMessageTv;
    /**
     * Visible only while the adapter is in selection mode: a long press shows it, and
     * cancelSelection or the adapter's cancelItemLongClick hides it.
     */
    private TextView mRemoveTv;
    private SchedulerJobAdapter adapter;
    /**
     * Starts empty so the adapter has a list before the first answer; showList swaps in a new list
     * object rather than filling this one.
     */
    private List<SchedulerResponse> schedulerList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduler_job);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mLoadingLl = (LinearLayout) findViewById(R.id.loading_ll);
        mMessageTv = (TextView) findViewById(R.id.message_tv);
        mRemoveTv = (TextView) findViewById(R.id.remove_tv);
        mRemoveTv.setVisibility(View.GONE);
        mRemoveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemoveSelected();
            }
        });
        // onItemClick reads schedulerList by the adapter's position, so this field and the
        // adapter's list must be the same object, which showList keeps true.
        adapter = new SchedulerJobAdapter(new SchedulerJobAdapter.Listener() {
            @Override
            public void onItemLongClick(int position) {
                mRemoveTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemClick(int position) {
                showSchedulerDialog(schedulerList.get(position));
            }

            @Override
            public void cancelItemLongClick() {
                mRemoveTv.setVisibility(View.GONE);
            }
        });
        // The adapter draws the empty list until GetSchedules answers.
        adapter.setList(schedulerList);
        ((ListView) findViewById(R.id.scheduler_list_view)).setAdapter(adapter);
        loadSchedules();
    }

    private void loadSchedules() {
        mLoadingLl.setVisibility(View.VISIBLE);
        // Hidden so that the previous empty or error text doesn't stay up during a reload.
        mMessageTv.setVisibility(View.GONE);
        RetrofitAdapter.getApi().getScheduleList(new TokenRequestModel())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("GetSchedules error: " + e.getMessage());
                        // The answer can arrive after the screen has closed, and touching its
                        // views then is skipped.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // The rows are cleared and the text depends on the network state when the
                        // error arrives: server error if connected, lost connection if not.
                        showList(new ArrayList<SchedulerResponse>(), TaxiUtils.isNetworkConnected(SchedulerJobActivity.this)
                                ? getString(R.string.error_server) : getString(R.string.lost_connection_content));
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        logResponse("GetSchedules", dataResponse);
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // A success with null data counts as an empty list and shows the empty
                        // text; any other state clears the rows and shows the server error.
                        if (dataResponse != null && dataResponse.getState() == ResponseServerCode.SUCCESS) {
                            // A TypeToken is used because a generic List type can't be passed as a
                            // plain class.
                            List<SchedulerResponse> list = dataResponse.getDataByType(
                                    new TypeToken<List<SchedulerResponse>>() {
                                    }.getType());
                            showList(list == null ? new ArrayList<SchedulerResponse>() : list,
                                    getString(R.string.scheduler_job_empty));
                        } else {
                            showList(new ArrayList<SchedulerResponse>(), getString(R.string.error_server));
                        }
                    }
                });
    }

    /**
     * The message shows only when the list is empty.
     */
    private void showList(List<SchedulerResponse> list, String message) {
        mLoadingLl.setVisibility(View.GONE);
        // The field is replaced before the adapter so that item clicks index the new rows.
        schedulerList = list;
        adapter.setList(schedulerList);
        adapter.notifyDataSetChanged();
        mMessageTv.setText(message);
        // For example, an empty list shows the message, while three rows hide it even though its
        // text was still set.
        mMessageTv.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showSchedulerDialog(final SchedulerResponse item) {
        // The trip's time is in seconds from the 2010 base; getDateFromInt2010 turns it into a
        // Date whose getTime gives epoch milliseconds, the dialog's starting time.
        final SchedulerDialog dialog = new SchedulerDialog(this, DateUtils.getDateFromInt2010(item.getTime()).getTime());
        // Removing a trip is done by long press here, so the dialog's own delete is hidden.
        dialog.setVisibleDeleteScheduler(View.GONE);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button acts; other clicks on the dialog are ignored here.
                if (view.getId() != R.id.positive_btn) {
                    return;
                }
                // 0 is the dialog's answer for a time less than 15 minutes ahead.
                if (dialog.getTimeSelected() <= 0) {
                    showSnackbar(getString(R.string.time_scheduler_error), 2);
                } else {
                    updateSchedule(item, dialog.getTimeSelected());
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the trip unchanged but for the new pickup time (epoch milliseconds, as BookSchedule
     * takes it). Code 20 means the server refused the time.
     */
    private void updateSchedule(final SchedulerResponse item, final long time) {
        // Every field is copied from the row so that the request differs from the stored trip only
        // in its schedule time.
        UpdateScheduleRequest request = new UpdateScheduleRequest();
        request.setScheduleId(item.getId());
        request.setSchedule(time);
        request.setFromAddress(item.getFromAddress());
        request.setFromX(item.getFromX());
        request.setFromY(item.getFromY());
        request.setToAddress(item.getToAddress());
        request.setToX(item.getToX());
        request.setToY(item.getToY());
        request.setVehicleTypeId(item.getVehicleTypeId());
        request.setAmount(item.getAmount());
        request.setRemark(item.getRemark());
        request.setPromotionCode(item.getPromotionCode());
        request.setPromotionId(item.getPromotionId());
        RetrofitAdapter.getApi().updateSchedule(new RequestMode(request))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("UpdateSchedule error: " + e.getMessage());
                        // On a failed call the row keeps its old time and only the failure
                        // snackbar is shown.
                        if (!isFinishing() && !isDestroyed()) {
                            showSnackbar(getString(R.string.scheduler_job_update_fail), 2);
                        }
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        logResponse("UpdateSchedule", dataResponse);
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (dataResponse != null && dataResponse.getState() == ResponseServerCode.SUCCESS) {
                            // Back to the list's unit: seconds from the 2010 base.
                            item.setTime((int) ((time - DateUtils.getDateFromInt2010(0).getTime()) / 1000));
                            // The row's object was changed in place, so a redraw is enough and no
                            // reload is made; for example, a time of the 2010 base plus 3,600,000
                            // ms is stored as 3600.
                            adapter.notifyDataSetChanged();
                            showSnackbar(getString(R.string.scheduler_job_update_success), 1);
                        } else if (dataResponse != null && dataResponse.getCode() == ResponseServerCode.SCHEDULER_TIME_INVALID) {
                            showSnackbar(getString(R.string.time_scheduler_error), 2);
                        } else {
                            showSnackbar(getString(R.string.scheduler_job_update_fail), 2);
                        }
                    }
                });
    }

    private void confirmRemoveSelected() {
        // The confirmation text is formatted with the number of selected trips, for example 2 when
        // two rows are ticked.
        TaxiDialog dialog = new TaxiDialog(this, getString(R.string.scheduler_job_remove_confirm, adapter.getSelectedCount()),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.positive_btn) {
                            removeSelected();
                        }
                    }
                });
        dialog.setPositiveBtnName(getString(R.string.yes));
        dialog.setNegativeBtnName(getString(R.string.no));
        dialog.show();
    }

    private void removeSelected() {
        // The selection is keyed by list position, and keyAt gives each position; the trips are
        // copied out before cancelSelection clears the selection and before a reload replaces
        // schedulerList.
        SparseBooleanArray selected = adapter.getSelectedIds();
        List<SchedulerResponse> items = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            items.add(schedulerList.get(selected.keyAt(i)));
        }
        // Selection mode ends before the requests go out, so the remove button is hidden while
        // they run.
        cancelSelection();
        mLoadingLl.setVisibility(View.VISIBLE);
        // concatMap sends each CancelSchedule only after the previous one has finished, in
        // selection order, and toList gathers every answer into one list emitted once; with no
        // items it emits an empty list and the screen just reloads.
        Observable.from(items)
                .concatMap(new Func1<SchedulerResponse, Observable<DataResponse>>() {
                    @Override
                    public Observable<DataResponse> call(SchedulerResponse item) {
                        return RetrofitAdapter.getApi().cancelSchedule(new RequestMode(new RemoveSchedulerRequest(item.getId())));
                    }
                })
                .toList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DataResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown error ends the chain, so trips after the failing one are not
                        // sent; the reload then shows which trips remain.
                        DebugLog.e("CancelSchedule error: " + e.getMessage());
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        showSnackbar(getString(R.string.scheduler_job_remove_fail), 2);
                        loadSchedules();
                    }

                    @Override
                    public void onNext(List<DataResponse> responses) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // The loop stops at the first answer that is not a success, so only one
                        // snackbar shows however many failed; the list is reloaded either way.
                        for (DataResponse response : responses) {
                            logResponse("CancelSchedule", response);
                            if (response == null || response.getState() != ResponseServerCode.SUCCESS) {
                                showSnackbar(getString(R.string.scheduler_job_remove_fail), 2);
                                break;
                            }
                        }
                        loadSchedules();
                    }
                });
    }

    private void cancelSelection() {
        adapter.removeSelection();
        mRemoveTv.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A non-null selection from the adapter is read as selection mode, so the first back only
        // ends the selection and the next one closes the screen.
        if (adapter.getSelectedIds() != null) {
            cancelSelection();
        } else {
            finish();
        }
    }
}
