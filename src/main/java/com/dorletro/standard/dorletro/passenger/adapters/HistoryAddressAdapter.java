/*
 * Lists past addresses in a ListView-style BaseAdapter and lets the user toggle each address's
 * favorite flag. Row views are recycled, with a Holder kept in each view's tag. A tap on the star
 * area sends the new flag to the server through RetrofitAdapter, and at the same time flips the
 * flag on the list item and swaps the icon without waiting for the reply. The reply or error is
 * only logged. getList and setList share the list by reference.
 */
package com.dorletro.standard.dorletro.passenger.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.requests.MarkFavoriteRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.HistoryAddressResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryAddressAdapter extends BaseAdapter {

    private List<HistoryAddressResponse> list;


    public List<HistoryAddressResponse> getList() {
        return list;
    }

    /**
     * Replacing the list does not notify the ListView, which shows the new rows only after
     * notifyDataSetChanged.
     */
    public void setList(List<HistoryAddressResponse> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    @Override
    @Nullable
    public HistoryAddressResponse getItem(int position) {
        // Returns null instead of throwing when no list is set, and bindData relies on this to
        // skip the row.
        return this.list == null ? null : this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Holder holder;
        // convertView is null only for a fresh row. A recycled one already carries the Holder
        // stored in its tag here, which saves repeated findViewById calls.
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
        HistoryAddressResponse response = this.getItem(position);
        if (response == null) {
            return;
        }
        holder.position = position;
        // Bold is applied on each bind, keeping the current typeface family.
        holder.mNameTv.setTypeface(holder.mNameTv.getTypeface(), android.graphics.Typeface.BOLD);
        // With no name, the address is split at its first comma into a title and the rest. For
        // example, "12 Main St, Springfield" gives "12 Main St" and " Springfield", with the
        // leading space kept. A comma at index 0, or no comma at all, puts the whole address in
        // both views.
        if (TextUtils.isEmpty(response.getName())) {
            int first = response.getAddress().indexOf(",");
            if (first > 0) {
                holder.mNameTv.setText(response.getAddress().substring(0, first));
                holder.mAddressTv.setText(response.getAddress().substring(first + 1));
            } else {
                holder.mNameTv.setText(response.getAddress());
                holder.mAddressTv.setText(response.getAddress());
            }
        } else {
            holder.mNameTv.setText(response.getName());
            holder.mAddressTv.setText(response.getAddress());
        }

        if (response.isFavorite()) {
            holder.mFavoriteImg.setBackgroundResource(R.drawable.ic_favorite);
        } else {
            holder.mFavoriteImg.setBackgroundResource(R.drawable.ic_un_favorite);
        }

    }

    class Holder {

        private int position;
        private TextView mNameTv;
        private TextView mAddressTv;
        private ImageView mFavoriteImg;

        public Holder(View itemView) {
            this.mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
            this.mAddressTv = (TextView) itemView.findViewById(R.id.address_tv);
            this.mFavoriteImg = (ImageView) itemView.findViewById(R.id.favorite_img);

            itemView.findViewById(R.id.favorite_container_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // markFavorite runs before the toggle, so it reads the old flag and sends its
                    // negation, which is the state the next line sets locally.
                    markFavorite();
                    list.get(position).setFavorite(!list.get(position).isFavorite());
                    if (list.get(position).isFavorite()) {
                        mFavoriteImg.setBackgroundResource(R.drawable.ic_favorite);
                    } else {
                        mFavoriteImg.setBackgroundResource(R.drawable.ic_un_favorite);
                    }
                }
            });
        }

        /**
         * The request is built from the item at the position stored by the last bind.
         */
        private void markFavorite() {
            MarkFavoriteRequest request = new MarkFavoriteRequest(list.get(position).getId(), !list.get(position).isFavorite());

            RetrofitAdapter.getApi().markAddressFavorite(new RequestMode(request)).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    DebugLog.e("markFavorite error: " + e.getMessage());
                }

                @Override
                public void onNext(DataResponse dataResponse) {
                    DebugLog.e("markFavorite Address: " + dataResponse.getState() + " ; code: " + dataResponse.getCode());
                }
            });
        }
    }


}
