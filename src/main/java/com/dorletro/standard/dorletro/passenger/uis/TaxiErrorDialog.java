/*
 * Shows an error dialog with a title, message, image and retry button on a transparent theme. The
 * constructor inflates the layout and wires the views, after which callers can hide the retry
 * button or attach a retry action.
 */
package com.dorletro.standard.dorletro.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;

public class TaxiErrorDialog extends Dialog {

    private View.OnClickListener onClick;
    private TextView mRetryTv;

    public TaxiErrorDialog(Context context, String title, String message, int imageErrorResId) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_error_dialog);
        // This must come after setContentView, because findViewById only finds views in the layout
        // that has been inflated.
        initView(title, message, imageErrorResId);
    }

    private void initView(String title, String message, int imageErrorResId) {
        TextView errorTitle = findViewById(R.id.title_dialog);
        errorTitle.setText(title);

        // An empty or null title removes the title view from the layout rather than leaving a
        // blank gap.
        if(TextUtils.isEmpty(title)) {
            errorTitle.setVisibility(View.GONE);
        }
        TextView errorMessage = findViewById(R.id.content_dialog);
        errorMessage.setText(message);

        ImageView errorImage = findViewById(R.id.image_dialog);
        errorImage.setBackgroundResource(imageErrorResId);

        mRetryTv = findViewById(R.id.re_try_tv);
        // This listener is installed once and reads the onClick field at click time, so
        // setOnClickRetryBtn may be called before or after the dialog shows. With no listener set,
        // a click does nothing.
        mRetryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClick != null) {
                    onClick.onClick(view);
                }
            }
        });
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setVisibleRetryBtn(int visibile) {
        mRetryTv.setVisibility(visibile);
    }

    public void setOnClickRetryBtn(View.OnClickListener listener) {
        this.onClick = listener;
    }
}
