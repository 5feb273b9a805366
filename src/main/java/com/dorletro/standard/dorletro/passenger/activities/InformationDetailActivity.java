/*
 * Loads the URL passed in the "data" extra into a WebView. The loading panel stays up until the
 * page finishes, and the error panel appears if loading fails. An empty or missing URL closes the
 * activity at once.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

public class InformationDetailActivity extends BaseActivity {

    private LinearLayout mLoadingLl;

    private LinearLayout mErrorLl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);

        String information = getIntent().getStringExtra("data");
        DebugLog.e("url: " + information);
        // The check comes before any view lookup, so nothing is set up when the URL is missing.
        if (TextUtils.isEmpty(information)){
            finish();
            return;
        }

        mLoadingLl = (LinearLayout) findViewById(R.id.loading_ll);
        mLoadingLl.setVisibility(View.VISIBLE);
        mErrorLl = (LinearLayout) findViewById(R.id.error_ll);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both callbacks can fire after the activity starts closing, so view changes are
                // skipped then.
                if (isFinishing() || isDestroyed()){
                    return;
                }
                mLoadingLl.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is reported for failing subresources as well as for the main page;
                // only the main page's failure hides the loading panel and shows the error panel.
                super.onReceivedError(view, request, error);
                if (isFinishing() || isDestroyed() || !request.isForMainFrame()){
                    return;
                }
                mLoadingLl.setVisibility(View.GONE);
                mErrorLl.setVisibility(View.VISIBLE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(information);
    }
}
