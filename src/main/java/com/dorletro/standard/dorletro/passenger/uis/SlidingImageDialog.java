/*
 * Shows a swipeable set of web pages, one per AdsInformation entry, with a page indicator, and
 * records which entries the user has looked at. Each newly selected page adds its id to a
 * comma-separated string. Pressing skip adds the first page's id, sends the collected ids to the
 * server through ignoreInfo, and closes the dialog. The request runs on a new thread, and its
 * outcome is only logged.
 */
package com.dorletro.standard.dorletro.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.requests.IgnoreNotificationRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.AdsInformation;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SlidingImageDialog extends Dialog {
    private Context context;
    /**
     * Backs both the pager adapter and the id tracking; page positions index straight into it.
     */
    private List<AdsInformation> list;
    private ViewPager mViewPager;
    private MyAdapter adapter;
    /**
     * Comma-separated ids of the pages seen in this dialog, each at most once, for example
     * "4,9,2".
     */
    private StringBuffer idViewed = new StringBuffer();
    private ExtensiblePageIndicator mIndicator;

    public SlidingImageDialog(Context context, List<AdsInformation> list) {
        super(context, R.style.DialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_sliding_image_dialog);
        this.context = context;
        this.list = list;
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new MyAdapter();
        mViewPager.setAdapter(adapter);

        mIndicator = (ExtensiblePageIndicator) findViewById(R.id.flexible_indicator);
        mIndicator.initViewPager(mViewPager);

        findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager does not report its starting page through onPageSelected, so the first
                // entry's id is added here. Wrapping both sides in commas makes the match cover
                // whole ids: "4,9" becomes ",4,9,", which contains ",9,".
                if (!("," + idViewed + ",").contains("," + list.get(0).getId() + ",")) {
                    // No comma is added before the first id, so the string never starts with one.
                    if (!TextUtils.isEmpty(idViewed)) {
                        idViewed.append(",");
                    }
                    idViewed.append(list.get(0).getId());
                }
                // Ids are sent only from this button; closing the dialog any other way sends
                // nothing from this class.
                ignoreNotification();
                dismiss();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.e("onPageChange: " + position);
                // The duplicate check matches whole ids in the comma list, so "1" is appended after
                // "12".
                if (!("," + idViewed + ",").contains("," + list.get(position).getId() + ",")) {
                    if (!TextUtils.isEmpty(idViewed)) {
                        idViewed.append(",");
                    }
                    idViewed.append(list.get(position).getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void ignoreNotification() {
        IgnoreNotificationRequest request = new IgnoreNotificationRequest(idViewed.toString());
        RetrofitAdapter.getApi().ignoreInfo(new RequestMode(request)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("ignoreNotification Error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        // Only the state and code are logged; the response does not change the
                        // dialog.
                        DebugLog.e("ignoreNotification: " + dataResponse.getState()+" ; "+ dataResponse.getCode());
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Builds each page on demand and removes it when the pager releases it.
     */
    class MyAdapter extends PagerAdapter {
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_sliding_image_item, container, false);
            WebView webView = (WebView) view.findViewById(R.id.web_view);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Each page loads its own entry's URL in its own WebView.
            webView.loadUrl(list.get(position).getUrl());
            container.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        public int getCount() {
            return list.size();
        }

        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the inflated page itself as the key, so an identity check is
            // enough to match them.
            return (view == obj);
        }
    }

}
