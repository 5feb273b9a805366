/*
 * Shows a message with an optional title and two buttons, and forwards the clicked button to one
 * shared click listener after dismissing. Both constructors bind the layout views through
 * initView, so the setters can run right after construction to relabel, hide or refill them.
 */
package com.dorletro.standard.dorletro.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;

public class TaxiDialog extends Dialog {
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;
    /**
     * May be null, in which case a click only closes the dialog; it can also be set later through
     * setOnClickListener.
     */
    private View.OnClickListener onClickListener;

    public TaxiDialog(Context context, String content) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_custom_dialog);

        initView(content);
    }

    public TaxiDialog(Context context, String content, View.OnClickListener onClickListener) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_custom_dialog);
        this.onClickListener = onClickListener;

        initView(content);
    }

    private void initView(String content) {

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mContentTv = (TextView) findViewById(R.id.content_tv);
        mContentTv.setText(content);

        mPositiveBtn = (TextView) findViewById(R.id.positive_btn);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes first, so the listener receives the view after the dialog has
                // begun closing, and it tells the buttons apart by R.id.positive_btn or
                // R.id.negative_btn.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });

        mNegativeBtn = (TextView) findViewById(R.id.negative_btn);
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Overrides Dialog.setTitle to fill the layout's title view rather than the window title;
     * until it is called, the view shows whatever the layout defines.
     */
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setPositiveBtnName(String positiveBtnName) {
        mPositiveBtn.setText(positiveBtnName);
    }

    public void setNegativeBtnName(String negativeBtnName) {
        mNegativeBtn.setText(negativeBtnName);
    }

    public void setPositiveVisible(int visibility) {
        mPositiveBtn.setVisibility(visibility);
    }

    public void setNegativeVisible(int visibility) {
        mNegativeBtn.setVisibility(visibility);
    }

    public void setContent(String content) {
        mContentTv.setText(content);
    }

    /**
     * Passing View.GONE hides the title view and frees its space in the layout.
     */
    public void setTitleVisible(int visibility) {
        mTitleTv.setVisibility(visibility);
    }
}
