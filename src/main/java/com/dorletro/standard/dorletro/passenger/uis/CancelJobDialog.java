/*
 * Asks the user why a job is being cancelled, using a radio group of fixed reasons plus an "other"
 * choice with a free-text field that is shown only while that choice is checked. The confirm
 * button rejects an empty "other" reason; otherwise it dismisses the dialog and reports a
 * ReasonCancelConstant code and a reason string to the CancelListener. The cancel button only
 * dismisses.
 */
package com.dorletro.standard.dorletro.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.constants.ReasonCancelConstant;

public class CancelJobDialog extends Dialog {
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;
    private Context context;
    private CancelListener listener;
    private TextInputLayout mReasonInput;
    private EditText mReasonEdt;
    private RadioGroup mRadioGroup;

    public CancelJobDialog(Context context, CancelListener listener) {
        // The layout must be set before initView(), whose findViewById lookups would otherwise
        // return null.
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_dialog_cancel_job);
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView() {
        mReasonInput = findViewById(R.id.other_input_layout);
        // Stays hidden until the checked-change listener below sees the other-reason button
        // checked.
        mReasonInput.setVisibility(View.GONE);
        mReasonEdt = findViewById(R.id.input_other_reason_edt);
        mRadioGroup = findViewById(R.id.reason_radio_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Focus moves to the text field so the user can type at once; switching to another
                // reason hides the field but keeps its text.
                if (checkedId == R.id.other_reason_rb) {
                    mReasonInput.setVisibility(View.VISIBLE);
                    mReasonEdt.requestFocus();
                } else {
                    mReasonInput.setVisibility(View.GONE);
                }
            }
        });

        mPositiveBtn = findViewById(R.id.positive_btn);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the other-reason choice is validated. Text made only of spaces passes,
                // since TextUtils.isEmpty checks length alone.
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.other_reason_rb &&
                        TextUtils.isEmpty(mReasonEdt.getText().toString())) {
                    mReasonEdt.setError(context.getString(R.string.input_reason));
                    return;
                }
                // With no listener the dialog stays open and nothing happens. With a listener it
                // is dismissed before the callback, and if no radio button is checked it closes
                // without any callback.
                if (listener != null) {
                    dismiss();

                    if (mRadioGroup.getCheckedRadioButtonId() == R.id.other_reason_rb) {
                        // For "other" the typed text is passed as is; each fixed choice passes its
                        // string resource text.
                        listener.cancelListener(ReasonCancelConstant.OTHER_REASON, mReasonEdt.getText().toString());
                    } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.driver_too_far_rb) {
                        listener.cancelListener(ReasonCancelConstant.DRIVER_SO_FAR, context.getString(R.string.reason_driver_too_far));
                    } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.driver_not_arrive_rb) {
                        listener.cancelListener(ReasonCancelConstant.DRIVER_NO_PICKUP, context.getString(R.string.reason_driver_not_arrive));
                    } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.other_pickup_rb) {
                        listener.cancelListener(ReasonCancelConstant.DRIVER_CALL_ORTHER, context.getString(R.string.reason_other_pickup));
                    }
                }
            }
        });
        mNegativeBtn = findViewById(R.id.negative_btn);
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * type is one of the ReasonCancelConstant codes; reason is either the typed text or the
     * resource text for that choice.
     */
    public interface CancelListener {
        void cancelListener(int type, String reason);
    }

}
