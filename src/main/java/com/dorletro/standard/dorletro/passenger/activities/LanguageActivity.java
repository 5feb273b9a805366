/*
 * Lets the user pick Vietnamese or English: tapping a row only moves the check mark, and the
 * change button saves the language whose check is visible. A new choice is stored in the app
 * preferences and applied, the temporary job is dropped and MainActivity is started with clear-top
 * and clear-task flags before this screen finishes.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dorletro.standard.dorletro.passenger.R;

public class LanguageActivity extends BaseActivity {
    private ImageView mVnCheckImg, mEnCheckImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        findViewById(R.id.back_img).setOnClickListener(onClick);
        findViewById(R.id.en_language_container).setOnClickListener(onClick);
        findViewById(R.id.vn_language_container).setOnClickListener(onClick);
        findViewById(R.id.change_language_btn).setOnClickListener(onClick);
        mVnCheckImg = (ImageView) findViewById(R.id.vn_check_img);
        mEnCheckImg = (ImageView) findViewById(R.id.en_check_img);
        // Code 1 means English; any other stored value shows Vietnamese as selected.
        if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 1) {
            mEnCheckImg.setVisibility(View.VISIBLE);
            mVnCheckImg.setVisibility(View.GONE);
        } else {
            mVnCheckImg.setVisibility(View.VISIBLE);
            mEnCheckImg.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.vn_language_container) {
                mVnCheckImg.setVisibility(View.VISIBLE);
                mEnCheckImg.setVisibility(View.GONE);
            } else if (v.getId() == R.id.en_language_container) {
                mVnCheckImg.setVisibility(View.GONE);
                mEnCheckImg.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.change_language_btn) {
                // The visible check is the only record of the pending choice: Vietnamese maps to
                // 0, English to 1.
                if (mVnCheckImg.getVisibility() == View.VISIBLE) {
                    changeLanguage(0);
                } else {
                    changeLanguage(1);
                }
            } else if (v.getId() == R.id.back_img) {
                finish();
            }
        }
    };

    private void changeLanguage(int language) {
        // Picking the current language does nothing and the screen stays open.
        if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == language) {
            return;
        }
        TaxiApp.getInstance().getAppPreferences().setDefaultLanguage(language);
        applyLanguage();
        TaxiApp.getInstance().setTempJob(null);
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        finish();
    }
}
