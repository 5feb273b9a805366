/*
 * Loads the promotion list from the API and shows it, switching between loading, error, empty and
 * list panes as the request progresses. initView binds the views and an adapter whose item
 * callback writes the chosen promotion's code and id into the shared temp job and closes the
 * screen. getPromotionList runs the request off the main thread and applies the result on it. The
 * retry button calls it again with the same pane reset.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.adapters.PromotionListAdapter;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.PromotionResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PromotionListActivity extends BaseActivity {
    private LinearLayout mLoadingLl;
    private LinearLayout mErrorLl;
    private TextView mRetryTv;
    private TextView mContentErrorTv;
    private ListView mListView;
    private PromotionListAdapter adapter;
    /**
     * Latest non-empty list received, kept and handed to the adapter.
     */
    private List<PromotionResponse> promotionList;
    private LinearLayout mEmptyLl;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_promotion_list);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_img).setOnClickListener(onClick);
        mEmptyLl = (LinearLayout) findViewById(R.id.empty_container_ll);
        mErrorLl = (LinearLayout) findViewById(R.id.error_ll);
        mRetryTv = (TextView) findViewById(R.id.reload_tv);
        mRetryTv.setOnClickListener(onClick);
        mContentErrorTv = (TextView) findViewById(R.id.content_error_tv);
        mLoadingLl = (LinearLayout) findViewById(R.id.loading_ll);
        mListView = (ListView) findViewById(R.id.promotion_list_view);
        adapter = new PromotionListAdapter(new PromotionListAdapter.OnCallTaxiClickListener() {
            @Override
            public void onClick(int id, String code) {
                // Without a network connection the selection is refused and the screen stays open.
                if (!TaxiUtils.isNetworkConnected(PromotionListActivity.this)) {
                    showSnackbar(getString(R.string.lost_connection_content), 2);
                } else {
                    // getTempJob() is dereferenced without a check, so this screen relies on a
                    // temp job already existing.
                    TaxiApp.getInstance().getTempJob().setPromotionCode(code);
                    TaxiApp.getInstance().getTempJob().setPromotionId(id);
                    finish();
                }
            }
        });
        mListView.setAdapter(adapter);
        getPromotionList();
    }

    private void getPromotionList() {
        // Resets the panes so each attempt, including a retry, starts from the loading state. List
        // view visibility is not touched here.
        mLoadingLl.setVisibility(View.VISIBLE);
        mErrorLl.setVisibility(View.GONE);
        mEmptyLl.setVisibility(View.GONE);
        // The request is subscribed on a new thread and observed on the main thread, so the
        // callbacks below can update views directly.
        RetrofitAdapter.getApi().getPromotionCodeList(new TokenRequestModel())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("error: " + e.getMessage());
                        // View updates are wrapped in a try, and any exception is only printed.
                        try {
                            mErrorLl.setVisibility(View.VISIBLE);
                            // The message is chosen by connectivity at the moment of failure:
                            // connected means a server error, otherwise a lost-connection message.
                            if (TaxiUtils.isNetworkConnected(PromotionListActivity.this)) {
                                mContentErrorTv.setText(getString(R.string.error_server));
                            } else {
                                mContentErrorTv.setText(getString(R.string.lost_connection_content));
                            }
                            mLoadingLl.setVisibility(View.GONE);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        DebugLog.e("promotion: " + dataResponse.getState() + " : " + dataResponse.getCode() + " : " + dataResponse.getData());
                        // Only state 1 is treated as success. Every other state shows the server
                        // error pane.
                        if (dataResponse != null && dataResponse.getState() == ResponseServerCode.SUCCESS) {
                            // A TypeToken gives the generic list type needed to turn the response
                            // data into PromotionResponse items.
                            List<PromotionResponse> list = dataResponse.getDataByType(new TypeToken<List<PromotionResponse>>() {
                            }.getType());
                            // A null or empty list shows the empty pane, and the list view is not
                            // made visible.
                            if (list == null || list.size() <= 0) {
                                mEmptyLl.setVisibility(View.VISIBLE);
                                mLoadingLl.setVisibility(View.GONE);
                            } else {
                                mLoadingLl.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                promotionList = list;
                                // The adapter receives the new list and is notified to redraw.
                                adapter.setList(promotionList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            mErrorLl.setVisibility(View.VISIBLE);
                            mContentErrorTv.setText(getString(R.string.error_server));
                            mLoadingLl.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Back closes the screen, and reload repeats the request.
            if (view.getId() == R.id.back_img) {
                finish();
            } else if (view.getId() == R.id.reload_tv) {
                getPromotionList();
            }
        }
    };
}
