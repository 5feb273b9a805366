/*
 * Shows a paged history of jobs, loading one page at a time from the history-jobs API and
 * appending each page to historyJobList. initView builds the views and fires the first load. Later
 * loads come only from the list's load-more callback. Each response updates page, the empty, error
 * and loading panels, and whether more loading is allowed. Tapping a row opens
 * JobDetailHistoryActivity with that job, unless the device is offline or the job's status
 * excludes it.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.adapters.HistoryJobAdapter;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.JobStatus;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.HistoryJobRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.HistoryJob;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryJobActivity extends BaseActivity {

    private List<HistoryJob> historyJobList;

    private HistoryJobAdapter adapter;

    private LinearLayout mEmptyLl;

    private LinearLayout mErrorLl;

    private LinearLayout mLoadingLl;

    private TextView mContentErrorTv;

    private XRecyclerView mRecyclerView;

    /**
     * Index of the next page to request. It starts at 0 and only advances when a full page of
     * MAX_NUMBER_ITEM_LOADED jobs arrives.
     */
    private int page;
    /**
     * A non-empty response shorter than this is treated as the last page and turns load-more off.
     */
    private final int MAX_NUMBER_ITEM_LOADED = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_job);

        initView();
    }

    private void initView() {
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmptyLl = (LinearLayout) findViewById(R.id.history_empty_container_ll);
        mErrorLl = (LinearLayout) findViewById(R.id.error_ll);
        mContentErrorTv = (TextView) findViewById(R.id.content_error_tv);

        mLoadingLl = (LinearLayout) findViewById(R.id.loading_ll);
        mLoadingLl.setVisibility(View.VISIBLE);

        mRecyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh is off, which is why onRefresh below is empty; further requests are
        // triggered only by load-more.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        adapter = new HistoryJobAdapter();
        // Every response appends into this same list before notifying the adapter, so it must
        // exist before the first load.
        historyJobList = new ArrayList<>();
        adapter.setList(historyJobList);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadHistoryJobs();
            }
        });

        adapter.setListener(new HistoryJobAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The connectivity check runs before anything else, so no detail screen opens
                // while offline.
                if (!TaxiUtils.isNetworkConnected(HistoryJobActivity.this)){
                    showSnackbar(getString(R.string.lost_connection_content), 2);
                    return;
                }

                //disable click to jod detail if status > 6
                if (historyJobList.get(pos).getStatus() > JobStatus.Finished){
                    return;
                }

                Intent intent = new Intent(HistoryJobActivity.this, JobDetailHistoryActivity.class);
                // The job is passed under the "data" extra through a Serializable cast, so
                // HistoryJob must be serializable for this line to succeed.
                intent.putExtra("data", (Serializable) historyJobList.get(pos));
                startActivity(intent);
            }
        });

        // The first load requests page 0. The loading panel shown above stays visible until a
        // response or an error hides it.
        loadHistoryJobs();
    }

    private void loadHistoryJobs(){

        // Both panels are hidden at the start of every request, so an earlier empty or error state
        // does not stay over newly loaded rows.
        mErrorLl.setVisibility(View.GONE);

        mEmptyLl.setVisibility(View.GONE);

        HistoryJobRequest request = new HistoryJobRequest(page);

        // The call runs on a new thread and delivers its results on the main thread, so the
        // observer can change views directly.
        RetrofitAdapter.getApi().getHistoryJobs(new RequestMode(request))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("getHistoryJob error: " + e.getMessage());

                        mErrorLl.setVisibility(View.VISIBLE);
                        if (isFinishing() || isDestroyed()){
                            return;
                        }

                        // With a network connection still present, the failure is reported with
                        // the server-error text; otherwise the lost-connection text is used.
                        if (TaxiUtils.isNetworkConnected(HistoryJobActivity.this)){
                            mContentErrorTv.setText(getString(R.string.error_server));
                        }else {
                            mContentErrorTv.setText(getString(R.string.lost_connection_content));
                        }

                        mLoadingLl.setVisibility(View.GONE);
                        mRecyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        // Results can arrive after the activity has started closing, so view
                        // updates are skipped then.
                        if (isFinishing() || isDestroyed()){
                            return;
                        }

                        mLoadingLl.setVisibility(View.GONE);

                        // Ends the list's pending load-more state so that the next page can be
                        // triggered.
                        mRecyclerView.loadMoreComplete();

                        // Only a non-null response with state 1 is read as a list of jobs; any
                        // other response shows the error panel.
                        if (dataResponse != null && dataResponse.getState() == ResponseServerCode.SUCCESS){
                            mLoadingLl.setVisibility(View.GONE);
                            List<HistoryJob> jobs = dataResponse.getDataByType(new TypeToken<List<HistoryJob>>() {
                            }.getType());
                            // If page 0 returns no jobs, the list is cleared and the empty panel
                            // is shown. If a later page returns no jobs, load-more is turned off
                            // and the rows already shown are kept.
                            if (jobs == null || jobs.size() == 0){
                                if (page == 0){
                                    historyJobList.clear();
                                    mEmptyLl.setVisibility(View.VISIBLE);
                                }else { // stop loadmore
                                    mRecyclerView.setLoadingMoreEnabled(false);
                                }
                            }else {
                                // Example: 10 jobs on page 0 sets page to 1, so the next load-more
                                // asks for page 1. 7 jobs leaves page at 0 and disables load-more,
                                // because fewer than MAX_NUMBER_ITEM_LOADED means nothing follows.
                                if (jobs.size() < MAX_NUMBER_ITEM_LOADED){
                                    mRecyclerView.setLoadingMoreEnabled(false);
                                }else {
                                    page++;
                                }
                                historyJobList.addAll(jobs);
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            mErrorLl.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
