/*
 * Feeds a list view with promotion rows. getView inflates or reuses a row, keeps its text views in
 * a Holder stored as the view's tag, and bindData fills them from the PromotionResponse at that
 * position. The list is held by reference and read again at click time, so the book button reports
 * the id and code of whatever entry sits at the row's last bound position. bindData reads strings
 * through the context that getView captures, so getView must run first.
 */
package com.dorletro.standard.dorletro.passenger.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.models.responses.PromotionResponse;
import com.dorletro.standard.dorletro.passenger.utils.DateUtils;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import java.util.List;

public class PromotionListAdapter extends BaseAdapter {
    /**
     * Null until setList is called, in which case getCount reports 0 and getItem returns null, so
     * no rows are shown.
     */
    private List<PromotionResponse> list;
    private Context mContext;
    private OnCallTaxiClickListener listener;

    public PromotionListAdapter(OnCallTaxiClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must do that
     * for the view to redraw.
     */
    public void setList(List<PromotionResponse> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mContext = parent.getContext();
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_promotion_list_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        bindData(position, holder);

        return convertView;
    }

    private void bindData(final int positionSelect, final Holder holder) {
        PromotionResponse item = list.get(positionSelect);
        if (item == null) {
            return;
        }
        // Stored on the holder because the click listener is attached once in the Holder
        // constructor and must follow the row as it is recycled to new positions.
        holder.positionSelect = positionSelect;
        holder.mTitleTv.setText(mContext.getString(R.string.menu_promotion_code));
        holder.mCodeTv.setText(item.getCode());
        holder.mTimeTv.setText(DateUtils.getDateByFormat(item.getToTime(), "dd/MM"));
        String moneyFormat = TaxiUtils.formatIntegerNumber(item.getAmount());
        // A positive percent selects the percent template. For example, percent 10 passes "10%"
        // plus the formatted amount, while zero or a negative value uses the amount-only template.
        // Both go through Html.fromHtml, so markup in the string resources is rendered.
        if (item.getPercent() > 0) {
            holder.mMoneyTv.setText(Html.fromHtml(mContext.getString(R.string.discount_with_percent, item.getPercent() + "%", moneyFormat)));
        } else {
            holder.mMoneyTv.setText(Html.fromHtml(mContext.getString(R.string.discount_with_money, moneyFormat)));
        }
    }

    class Holder {
        private TextView mTitleTv;
        private TextView mCodeTv;
        private TextView mTimeTv;
        private TextView mMoneyTv;
        private TextView mBookVehicleTv;
        int positionSelect;

        public Holder(View view) {
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mCodeTv = (TextView) view.findViewById(R.id.promotion_code_tv);
            mTimeTv = (TextView) view.findViewById(R.id.time_expire_tv);
            mMoneyTv = (TextView) view.findViewById(R.id.money_tv);
            mBookVehicleTv = (TextView) view.findViewById(R.id.book_vehicle_tv);
            mBookVehicleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The entry is looked up when the click happens, not when the row was
                        // bound, so id and code come from the list currently set.
                        listener.onClick(list.get(positionSelect).getId(), list.get(positionSelect).getCode());
                    }
                }
            });
        }
    }

    public interface OnCallTaxiClickListener {
        void onClick(int promotionId, String promotionCode);
    }
}
