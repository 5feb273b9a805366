/*
 * Shows Google Places autocomplete predictions in a BaseAdapter, reusing the address row layout
 * with its favorite area hidden. Each row shows a prediction's primary text above its secondary
 * text, with the parts that match the query drawn bold.
 */
package com.dorletro.standard.dorletro.passenger.adapters;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.dorletro.standard.dorletro.passenger.R;

import java.util.ArrayList;

public class PlaceAutocompleteAdapter extends BaseAdapter {
    /**
     * A single static span is handed to every prediction's text getters.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    private ArrayList<AutocompletePrediction> mResultList;

    /**
     * Setting results does not notify the list, which refreshes only after notifyDataSetChanged.
     */
    public void setmResultList(ArrayList<AutocompletePrediction> mResultList) {
        this.mResultList = mResultList;
    }

    @Override
    public int getCount() {
        return this.mResultList == null ? 0 : this.mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return this.mResultList == null ? null : this.mResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_address_list, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        bindData(position, holder);
        return convertView;
    }

    private void bindData(int position, Holder holder) {
        AutocompletePrediction item = this.getItem(position);
        // getItem returns null only when no result list is set, and in that case getCount is zero.
        if (item != null) {
            holder.mNameTv.setText(item.getPrimaryText(STYLE_BOLD));
            holder.mAddressTv.setText(item.getSecondaryText(STYLE_BOLD));
        }
    }

    class Holder {
        private TextView mNameTv;
        private TextView mAddressTv;

        public Holder(View itemView) {
            this.mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
            this.mAddressTv = (TextView) itemView.findViewById(R.id.address_tv);
            // The layout is shared with HistoryAddressAdapter, so its favorite container is hidden
            // for predictions.
            itemView.findViewById(R.id.favorite_container_ll).setVisibility(View.GONE);
        }
    }
}
