/*
 * Collects a code typed by the user and reports both buttons to one click listener supplied by the
 * caller. On confirm with non-empty text, the confirm button is disabled and the listener runs.
 * The caller reads the text with getContent(), can show an error with setErrorContent(), and can
 * enable the button again with setPositiveClickable(true).
 */
package com.dorletro.standard.dorletro.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;

public class ConfirmInvitedDialog extends Dialog {

    private TextView mPositiveTv;
    private TextView mServerErrorTv;
    private EditText mContentEdt;
    private Context context;
    /**
     * Shared by both buttons; the listener can tell them apart by the id of the view it receives.
     */
    private View.OnClickListener listener;

    public ConfirmInvitedDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_confirm_invited_dialog);
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView() {
        mServerErrorTv = findViewById(R.id.error_server_tv);
        mServerErrorTv.setVisibility(View.GONE);
        mContentEdt = findViewById(R.id.input_content_edt);
        mPositiveTv = findViewById(R.id.positive_btn);
        mPositiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each attempt clears any earlier server error. Empty text shows an inline error
                // and leaves the button enabled.
                mServerErrorTv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(mContentEdt.getText().toString())) {
                    mContentEdt.setError(context.getString(R.string.driver_code_empty));
                } else {
                    if (listener != null) {
                        // Disabled before the callback, so repeated taps cannot fire a second
                        // callback until the caller enables the button again.
                        mPositiveTv.setClickable(false);
                        listener.onClick(v);
                    }
                }
            }
        });
        View negativeTv = findViewById(R.id.negative_btn);
        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then still notifies the listener, passing the cancel view.
                dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    public String getContent() {
        return mContentEdt.getText().toString();
    }

    public void setErrorContent(String errorContent) {
        mServerErrorTv.setText(errorContent);
        mServerErrorTv.setVisibility(View.VISIBLE);
    }

    public void setPositiveClickable(boolean clickable) {
        mPositiveTv.setClickable(clickable);
    }

    public void setServerErrorVisible(int visible) {
        mServerErrorTv.setVisibility(visible);
    }
}
