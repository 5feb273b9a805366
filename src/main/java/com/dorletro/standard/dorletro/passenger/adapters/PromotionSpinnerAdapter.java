/*
 * Supplies promotion codes to a spinner or list. Each row inflates or reuses a layout whose single
 * text view, cached in a Holder tag, shows the code of the PromotionResponse at that position.
 */
package com.dorletro.standard.dorletro.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.models.responses.PromotionResponse;

import java.util.List;

public class PromotionSpinnerAdapter extends BaseAdapter {
    /**
     * Held by reference. Null gives zero rows, and setList does not call notifyDataSetChanged.
     */
    private List<PromotionResponse> list;
    private Context context;

    /**
     * Returns the same list instance, so callers can map a selected position back to its
     * PromotionResponse.
     */
    public List<PromotionResponse> getList() {
        return list;
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_promotion_code_list, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindData(position, holder);
        return convertView;
    }

    private void bindData(int position, Holder holder) {
        // Reads the list directly, so position must fall within the current list size.
        holder.mPromotionTv.setText(list.get(position).getCode());
    }

    class Holder {
        private TextView mPromotionTv;

        public Holder(View view) {
            mPromotionTv = (TextView) view.findViewById(R.id.promotion_code_tv);
        }
    }
}
