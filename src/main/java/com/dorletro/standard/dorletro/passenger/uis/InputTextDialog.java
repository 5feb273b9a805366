/*
 * Shows a titled dialog with one editable text field and two buttons, and reports the pressed
 * button to a single caller-supplied click listener. Both constructors inflate the same layout and
 * bind the views through initView, so every setter below can be called right after construction.
 * Either button dismisses the dialog before forwarding the clicked view. The caller tells the
 * buttons apart by view id and reads the typed text through getContent.
 */
package com.dorletro.standard.dorletro.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;

public class InputTextDialog extends Dialog {
    private Context context;
    private TextView mTitleTv;
    private ClearableEditText mContentEdt;
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;

    /**
     * Shared by both buttons and may stay null, in which case a click only dismisses the dialog.
     */
    private View.OnClickListener onClickListener;

    public InputTextDialog(Context context, String title, String content) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_input_text_dialog);
        this.context = context;
        initView(title, content);
    }

    public InputTextDialog(Context context, String title, String content, View.OnClickListener onClickListener) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_input_text_dialog);
        this.context = context;
        this.onClickListener = onClickListener;
        initView(title, content);
    }

    private void initView(String title, String content) {

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(title);

        mContentEdt = (ClearableEditText) findViewById(R.id.input_content_edt);
        mContentEdt.setText(content);

        mPositiveBtn = (TextView) findViewById(R.id.positive_btn);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the listener runs while the dialog is already closing;
                // the field still holds its text, so getContent can be read inside the callback.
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
     * Overrides Dialog.setTitle so the text goes into the layout's own title view instead of the
     * window title.
     */
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setHintTextContent(String contentHint) {
        mContentEdt.setHint(contentHint);
    }
    public void setContentText(String content) {
        mContentEdt.setText(content);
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

    public void setMaxLengthTextForContent(int maxLength) {
        // Replaces any filter array the field already had with this single length filter, so typed
        // or pasted text longer than maxLength is cut.
        mContentEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        mContentEdt.requestFocus();
        // Showing the keyboard and selecting all the text are posted 200 ms later on the field, so
        // the first keystroke replaces the preset content.
        mContentEdt.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mContentEdt, 0);

                mContentEdt.selectAll();
            }
        }, 200);
    }

    public String getContent() {
        return mContentEdt.getText().toString();
    }
}
