/*
 * Shows an about screen with the contact email, hotline and app version, and turns taps into
 * outside actions. onCreate fills the text views from BuildConfig values and wires them, the back
 * image and the link row to one shared click listener. onResume and onStop start and stop the
 * shimmer animation on the container that onCreate looks up, so onCreate must run first.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.BuildConfig;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.uis.ShimmerFrameLayout;

public class AboutAppActivity extends BaseActivity {
    private TextView mEmailTv;
    private TextView mHotlineTv;
    private TextView mVersionTv;
    private ShimmerFrameLayout mShimmerContainer;
    /**
     * One listener serves every clickable view and branches on the view id; taps from any other id
     * do nothing.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.back_img){finish();}
            else if (v.getId() == R.id.hotline_tv){ // call to phone
                // Passes the same hotline constant that onCreate shows in the hotline view to the
                // inherited callToPhone.
                callToPhone(BuildConfig.HOLINE);
            }
            else if (v.getId() == R.id.email_tv){ // send email
                sendEmail();
            }
            else if (v.getId() == R.id.link_to_dorletro_rl){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://gps.example/"));
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        findViewById(R.id.back_img).setOnClickListener(onClick);
        mEmailTv      = (TextView) findViewById(R.id.email_tv);
        mEmailTv.setOnClickListener(onClick);
        mEmailTv.setText(getString(R.string.contact_email,BuildConfig.COMPANY_EMAIL));
        mHotlineTv    = (TextView) findViewById(R.id.hotline_tv);
        mHotlineTv.setOnClickListener(onClick);
        mHotlineTv.setText(getString(R.string.contact_hotline,BuildConfig.HOLINE));
        mVersionTv    = (TextView) findViewById(R.id.version_app_tv);
        // The version text comes from the installed package info, not BuildConfig, so it reflects
        // what is actually installed.
        mVersionTv.setText(getString(R.string.version_app,getVersionName()));

        // Assigned here because onResume and onStop use this field without a null check.
        mShimmerContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_frame_layout);
        mShimmerContainer.setBaseAlpha(0.2f);
        findViewById(R.id.link_to_dorletro_rl).setOnClickListener(onClick);
    }
    @Override protected void onResume() {
        super.onResume();
        mShimmerContainer.startShimmerAnimation();
    }
    @Override protected void onStop() {
        super.onStop();
        mShimmerContainer.stopShimmerAnimation();
    }
    private void sendEmail() {
        // A SENDTO intent with a mailto URI targets email apps, with a fixed subject and body
        // filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",BuildConfig.COMPANY_EMAIL, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        intent.putExtra(Intent.EXTRA_TEXT, "Content");
        startActivity(Intent.createChooser(intent, "Send email..."));
    }
    @SuppressWarnings("deprecation")
    private String getVersionName(){
        // Any lookup failure is printed and the method falls back to returning "1.0".
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0";
    }

}
