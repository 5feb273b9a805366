/*
 * Shows the passenger's favourite trips as a paged list and lets them unmark a trip or book one.
 * loadFavoriteJob fetches the page at index page, first from onCreate and then on every load-more.
 * Each reply appends to dataList, the list shared with FavoriteTripAdapter, and switches the
 * loading, empty and error panels. Adapter callbacks pass a list position, which deleteFavorite
 * and bookVehicle use as an index into dataList.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.adapters.FavoriteTripAdapter;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.LocalJob;
import com.dorletro.standard.dorletro.passenger.models.requests.HistoryJobRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.MarkFavoriteRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.FavoriteJobResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FavoriteTripActivity extends BaseActivity {
    private XRecyclerView mFavoriteRecyclerView;
    private FavoriteTripAdapter adapter;
    private List<FavoriteJobResponse> dataList;
    /**
     * Zero-based page index sent with each request; it advances only after a full page arrives.
     */
    private int page;
    /**
     * Expected page size. A shorter page is treated as the last one.
     */
    private final int MAX_NUMBER_ITEM_LOADED = 10;
    private TextView mContentErrorTv;
    private LinearLayout mErrorLl;
    private LinearLayout mLoadingLl;
    private LinearLayout mEmptyLl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_trip);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEmptyLl = findViewById(R.id.history_empty_container_ll);
        mErrorLl = findViewById(R.id.error_ll);
        mContentErrorTv = findViewById(R.id.content_error_tv);
        mLoadingLl = findViewById(R.id.loading_ll);
        // Shown until the first reply or error arrives.
        mLoadingLl.setVisibility(View.VISIBLE);

        mFavoriteRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mFavoriteRecyclerView.setLayoutManager(llm);
        // Pull-to-refresh is off, so only scrolling to the end triggers further fetches.
        mFavoriteRecyclerView.setPullRefreshEnabled(false);
        mFavoriteRecyclerView.setLoadingMoreEnabled(true);
        // The adapter holds this same list, so every change must be followed by a notify call.
        dataList = new ArrayList<>();
        adapter = new FavoriteTripAdapter(dataList, new FavoriteTripAdapter.FavoriteListener() {
            @Override
            public void onDeleteFavorite(int position) {
                deleteFavorite(position);
            }

            @Override
            public void onBook(int position) {
                bookVehicle(position);
            }
        });
        mFavoriteRecyclerView.setAdapter(adapter);

        loadFavoriteJob();

        mFavoriteRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadFavoriteJob();
            }
        });
    }

    private void loadFavoriteJob() {
        // Old empty and error panels are cleared before each fetch so they reflect only the newest
        // reply.
        mErrorLl.setVisibility(View.GONE);
        mEmptyLl.setVisibility(View.GONE);
        HistoryJobRequest data = new HistoryJobRequest(page);
        RequestMode requestMode = new RequestMode(data);
        RetrofitAdapter.getApi().getJobFavorite(requestMode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("getFavorite error: " + e.getMessage());
                        mErrorLl.setVisibility(View.VISIBLE);
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Connectivity is checked after the failure to choose between the
                        // server-error and lost-connection messages.
                        if (TaxiUtils.isNetworkConnected(FavoriteTripActivity.this)) {
                            mContentErrorTv.setText(getString(R.string.error_server));
                        } else {
                            mContentErrorTv.setText(getString(R.string.lost_connection_content));
                        }
                        mLoadingLl.setVisibility(View.GONE);
                        mFavoriteRecyclerView.loadMoreComplete();
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        mLoadingLl.setVisibility(View.GONE);
                        // Ends the load-more footer spinner whatever the reply contains.
                        mFavoriteRecyclerView.loadMoreComplete();
                        if (dataResponse == null || dataResponse.getState() != ResponseServerCode.SUCCESS) {
                            mErrorLl.setVisibility(View.VISIBLE);
                        } else {
                            mLoadingLl.setVisibility(View.GONE);
                            Type type = new TypeToken<List<FavoriteJobResponse>>() {
                            }.getType();
                            List<FavoriteJobResponse> list = dataResponse.getDataByType(type);
                            if (list == null || list.size() == 0) {
                                // An empty first page means there are no favourites at all. An
                                // empty later page means the previous page was exactly full: with
                                // 20 favourites, pages 0 and 1 hold 10 each, page becomes 2, and
                                // page 2 returns nothing, which stops load-more.
                                if (page == 0) {
                                    dataList.clear();
                                    mEmptyLl.setVisibility(View.VISIBLE);
                                } else {
                                    mFavoriteRecyclerView.setLoadingMoreEnabled(false);
                                }
                            } else {
                                // A short page such as 7 items ends paging without advancing page;
                                // a full page of 10 moves on to the next index.
                                if (list.size() < MAX_NUMBER_ITEM_LOADED) {
                                    mFavoriteRecyclerView.setLoadingMoreEnabled(false);
                                } else {
                                    page++;
                                }
                                dataList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    private void deleteFavorite(final int position) {
        // false in the request unmarks the trip whose job id sits at this position.
        final FavoriteJobResponse favoriteJob = dataList.get(position);
        MarkFavoriteRequest data = new MarkFavoriteRequest(false, favoriteJob.getJobId());
        RequestMode requestMode = new RequestMode(data);
        RetrofitAdapter.getApi().markJobFavorite(requestMode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("markFavorite error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        logResponse("MarkJobFavorite", dataResponse);
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // The row is removed only after the server confirms: the trip captured
                        // when the delete was requested, wherever it now sits.
                        if (dataResponse != null && dataResponse.getState() == ResponseServerCode.SUCCESS) {
                            dataList.remove(favoriteJob);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void bookVehicle(int position) {
        FavoriteJobResponse favoriteJob = dataList.get(position);
        // Copies only the endpoints, addresses and vehicle type into a fresh job.
        LocalJob localJob = new LocalJob();
        localJob.setFromLatitude(favoriteJob.getFromLatitude());
        localJob.setFromLongitude(favoriteJob.getFromLongitude());
        localJob.setFromAddress(favoriteJob.getFromAddress());
        localJob.setToLatitude(favoriteJob.getToLatitude());
        localJob.setToLongitude(favoriteJob.getToLongitude());
        localJob.setToAddress(favoriteJob.getToAddress());
        localJob.setVehicleTypeId(favoriteJob.getVehicleTypeId());
        // The job is stored app-wide and this screen finishes, returning to the screen below it.
        TaxiApp.getInstance().setTempJob(localJob);
        finish();
    }
}
