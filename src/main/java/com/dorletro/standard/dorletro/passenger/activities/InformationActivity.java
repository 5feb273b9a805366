/*
 * Lists notices fetched from the notifications API in a ListView and reloads them on every
 * onResume, so returning from a detail screen refreshes the list. Tapping a row reports the notice
 * as read through a separate request and marks it read locally. It also clears the
 * "is_new_info_from_operator" preference when no other unread notice remains, and opens
 * InformationDetailActivity when the notice has a URL. Whether back navigation finishes or goes to
 * the main activity depends on the launch action captured in onCreate.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.adapters.InformationAdapter;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.GetNotificationRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.InfoReadNotifyRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.AdsInformation;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InformationActivity extends BaseActivity {

    /**
     * True when the activity was started with the "OPEN_ACTIVITY" action. In that case both the
     * back icon and the back key call startMainActivity instead of only finishing.
     */
    private boolean isFireBaseNotify;

    private LinearLayout mEmptyLl;

    private LinearLayout mLoadingLl;

    private ListView mListView;

    private InformationAdapter adapter;

    /**
     * Each non-empty load replaces this list wholesale. The click listener reads it at tap time,
     * so row positions refer to the most recent list.
     */
    private List<AdsInformation> mNotifyList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFireBaseNotify){
                    startMainActivity();
                }else {
                    finish();
                }
            }
        });

        isFireBaseNotify = "OPEN_ACTIVITY".equals(getIntent().getAction());

        mEmptyLl = (LinearLayout) findViewById(R.id.history_empty_container_ll);
        mLoadingLl = (LinearLayout) findViewById(R.id.loading_ll);
        mLoadingLl.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.info_list_view);
        adapter = new InformationAdapter();
        mNotifyList = new ArrayList<>();
        adapter.setList(mNotifyList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdsInformation itemNotify = mNotifyList.get(position);
                // The read report is sent before the local state changes. Its response and any
                // error are ignored, so the row is marked read locally either way.
                infoRead(itemNotify.getId());
                if (mNotifyList != null && mNotifyList.size() > 0 && !isNewNotify(itemNotify.getId())){
                    TaxiApp.getInstance().getAppPreferences().putBoolean("is_new_info_from_operator", false);
                }
                mNotifyList.get(position).setRead(true);
                // A notice with an empty or null URL is only marked read; nothing is opened.
                if (!TextUtils.isEmpty(mNotifyList.get(position).getUrl())){
                    Intent intent = new Intent(InformationActivity.this, InformationDetailActivity.class);
                    intent.putExtra("data", itemNotify.getUrl());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the list and its read flags again each time
        // the screen returns to the front.
        loadNotification();
    }

    /**
     * Called while the tapped notice is still unread, which is why its id is excluded. Returns
     * true if any other unread notice exists. Example: with A unread and B read, tapping A gives
     * false and the flag is cleared; with A and C both unread, tapping A gives true and the flag
     * stays.
     */
    private boolean isNewNotify(String notifyId){
        for (AdsInformation info: mNotifyList) {
            if (!info.isRead() && !info.getId().equals(notifyId)){
                return true;
            }
        }
        return false;
    }

    private void loadNotification(){
        mLoadingLl.setVisibility(View.VISIBLE);
        mEmptyLl.setVisibility(View.GONE);
        // The "onlyNew" extra is read on every load, so each reload uses the same filter the
        // activity was launched with.
        boolean bOnlyNew = getIntent().getBooleanExtra("onlyNew", false);
        GetNotificationRequest getNotificationRequest = new GetNotificationRequest(bOnlyNew);
        RetrofitAdapter.getApi().getNotifications(new RequestMode(getNotificationRequest))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("error: " + e.getMessage());
                        // Errors are shown with the empty panel; this screen has no separate error
                        // view.
                        if (isFinishing() || isDestroyed()){
                            return;
                        }
                        mEmptyLl.setVisibility(View.VISIBLE);
                        mLoadingLl.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        if (isFinishing() || isDestroyed()){
                            return;
                        }
                        // A state other than 1, or a null or empty list, shows the empty panel and
                        // leaves the previous list in the adapter. The loading panel is hidden on
                        // every path that passes the lifecycle check.
                        if (dataResponse.getState() == ResponseServerCode.SUCCESS) {
                            List<AdsInformation> infoList = dataResponse.getDataByType(new TypeToken<List<AdsInformation>> () {}.getType());
                            if (infoList != null && infoList.size() > 0){
                                mNotifyList = infoList;
                                adapter.setList(mNotifyList);
                                adapter.notifyDataSetChanged();
                            }else {
                                mEmptyLl.setVisibility(View.VISIBLE);
                            }
                        }else {
                            mEmptyLl.setVisibility(View.VISIBLE);
                        }
                        mLoadingLl.setVisibility(View.GONE);
                    }
                });
    }

    private void infoRead(String notiId){
        InfoReadNotifyRequest request = new InfoReadNotifyRequest(notiId);

        // Fire-and-forget call: all three callbacks below are empty.
        RetrofitAdapter.getApi().readNotification(new RequestMode(request))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back icon's handler, so both ways of leaving behave the same.
        if (isFireBaseNotify){
            startMainActivity();
        }else {
            finish();
        }
    }
}
