/*
 * Lets the user pick a promotion code from a spinner filled by a server request, then hands the
 * chosen entry back through PromotionSelectListener. initView seeds the list with a placeholder
 * entry, binds the spinner and the buttons, and starts the request. The request runs on a new
 * thread and delivers its result on the main thread. A successful response appends the server's
 * promotions after the placeholder and reselects the entry whose code matches the string passed
 * in. Only the positive button reports a choice; the negative button just dismisses.
 */
package com.dorletro.standard.dorletro.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.adapters.PromotionSpinnerAdapter;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.PromotionResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PromotionCodeDialog extends Dialog {
    private Context context;
    private PromotionSelectListener listener;
    private Spinner mSpinner;
    /**
     * Code of the promotion to preselect once the list arrives; if it is null or empty, the
     * placeholder stays selected.
     */
    private String promotionSelect;
    private List<PromotionResponse> promotionList;
    private PromotionSpinnerAdapter adapter;

    public interface PromotionSelectListener {
        void itemSelect(PromotionResponse promotion);
    }

    public PromotionCodeDialog(Context context, String promotionSelect) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_promotion_code_dialog);
        this.context = context;
        this.promotionSelect = promotionSelect;
        initView();
    }

    public PromotionCodeDialog(Context context, String promotionSelect, PromotionSelectListener listener) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_promotion_code_dialog);
        this.context = context;
        this.listener = listener;
        this.promotionSelect = promotionSelect;
        initView();
    }

    private void initView() {
        adapter = new PromotionSpinnerAdapter();

        promotionList = new ArrayList<>();
        // The list is only ever appended to, so position 0 is always this placeholder, with id -1
        // and the localized prompt as its code. A positive click without a real choice passes it
        // to the listener, and the caller can recognise it by id -1.
        PromotionResponse r = new PromotionResponse();
        r.setId(-1);
        r.setCode(context.getString(R.string.choose_promotion));
        promotionList.add(r);
        adapter.setList(promotionList);

        mSpinner = (Spinner) findViewById(R.id.promotion_spinner);
        mSpinner.setAdapter(adapter);

        findViewById(R.id.positive_btn).setOnClickListener(onClick);
        findViewById(R.id.negative_btn).setOnClickListener(onClick);

        loadPromotionCode();
    }

    private void loadPromotionCode() {
        RetrofitAdapter.getApi().getPromotionCodeList(new TokenRequestModel()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        try {
                            // A failed request is only logged, and the spinner keeps just the
                            // placeholder.
                            DebugLog.e("onError: " + e.getMessage());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        if (dataResponse != null) {
                            if (dataResponse.getState() == ResponseServerCode.SUCCESS) {
                                Type type = new TypeToken<List<PromotionResponse>>() {
                                }.getType();
                                List<PromotionResponse> list = dataResponse.getDataByType(type);
                                // A non-success state or an empty or missing list leaves the
                                // spinner untouched.
                                if (list != null && list.size() > 0) {
                                    promotionList.addAll(list);
                                    adapter.setList(promotionList);
                                    adapter.notifyDataSetChanged();

                                    // Runs only after the server list is added, because before
                                    // that only the placeholder could match.
                                    findPositionSelected();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    private void findPositionSelected() {
        if (!TextUtils.isEmpty(promotionSelect)) {
            // The loop does not stop at a match, so when several entries share the code the last
            // one ends up selected; for example, codes [prompt, A, B, A] with A requested select
            // position 3.
            for (int i = 0; i < promotionList.size(); i++) {
                if (promotionSelect.equals(promotionList.get(i).getCode())) {
                    mSpinner.setSelection(i);
                }
            }
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            if (view.getId() == R.id.positive_btn) {
                if (listener != null) {
                    // Sends whatever the spinner currently shows, which is the placeholder if the
                    // request failed or nothing was picked.
                    listener.itemSelect((PromotionResponse) mSpinner.getSelectedItem());
                }
            }
        }
    };
}
