/*
 * Driver sign-up form. It collects a name, phone number and address, pre-fills the first two from
 * saved preferences, and checks them in order. It then hands the text to an email app through a
 * chooser, and the screen closes when that chooser returns with the same request code.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

public class BecomeToDriverActivity extends  BaseActivity {

    private EditText mNameEdt;
    private EditText mPhoneEdt;
    private EditText mAddressEdt;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_to_driver);
        findViewById(R.id.back_img).setOnClickListener(onClick);
        mNameEdt = (EditText)findViewById(R.id.full_name_edt);
        mPhoneEdt = (EditText)findViewById(R.id.phone_edt);
        mAddressEdt = (EditText)findViewById(R.id.address_edt);
        findViewById(R.id.register_btn).setOnClickListener(onClick);
        fillData();
    }

    /**
     * Focus starts on the name and moves past each pre-filled field, so with both a saved name and
     * a saved phone the cursor lands on the address.
     */
    private void fillData() {
        mNameEdt.requestFocus();
        if (!TextUtils.isEmpty(TaxiApp.getInstance().getAppPreferences().getString("register_full_name",""))) {
            mNameEdt.setText(TaxiApp.getInstance().getAppPreferences().getString("register_full_name",""));
            mPhoneEdt.requestFocus();
        }
        if (!TextUtils.isEmpty(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone())) {
            mPhoneEdt.setText(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone());
            mAddressEdt.requestFocus();
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.back_img) {
                finish();
            } else if (view.getId() == R.id.register_btn) {
                sendEmail();
            }
        }
    };

    private void sendEmail() {
        // Checks stop at the first failure and mark only that field, in this order: empty name,
        // empty phone, a phone TaxiUtils rejects, empty address.
        if (TextUtils.isEmpty(mNameEdt.getText().toString())) {
            mNameEdt.setError(getString(R.string.input_full_name));
            return;
        }
        if (TextUtils.isEmpty(mPhoneEdt.getText().toString())) {
            mPhoneEdt.setError(getString(R.string.input_phone_number));
            return;
        }
        if (!TaxiUtils.isGlobalPhoneNumber(mPhoneEdt.getText().toString())) {
            mPhoneEdt.setError(getString(R.string.invalid_phone_number));
            return;
        }
        if (TextUtils.isEmpty(mAddressEdt.getText().toString())) {
            mAddressEdt.setError(getString(R.string.input_address));
            return;
        }
        String emailContent = getString(R.string.full_name)+" " + mNameEdt.getText().toString() + "\n" +
                getString(R.string.phone) + " " +mPhoneEdt.getText().toString() + "\n" +
                getString(R.string.address) +": " +  mAddressEdt.getText().toString() + "\n" ;
        // Removes every "(*)" from the whole text, including any in the label strings taken from
        // resources.
        emailContent = emailContent.replace("(*)", "");
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The recipient is
        // fixed, and the subject and body travel as extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","recruit@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.apply_driver_position));
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent);
        startActivityForResult(Intent.createChooser(emailIntent, ""), 102);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with request code 102 closes the form, whether or not the mail was sent.
        if (requestCode == 102) {
            finish();
        }
    }
}
