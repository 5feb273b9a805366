/*
 * Shows saved favorite trips in a RecyclerView, each row with its from and to address, and passes
 * Book and Delete taps on a row to a FavoriteListener as that row's position. The adapter keeps
 * the caller's list reference as given, so changes to that list show up once the caller notifies
 * the adapter, and the listener decides what booking or deleting means.
 */
package com.dorletro.standard.dorletro.passenger.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.models.responses.FavoriteJobResponse;

import java.util.List;

public class FavoriteTripAdapter extends RecyclerView.Adapter<FavoriteTripAdapter.Holder> {
    private List<FavoriteJobResponse> list;
    private Context mContext;
    private FavoriteListener listener;

    /**
     * The raw List is stored as the same reference without a type check, so its elements must be
     * FavoriteJobResponse for binding to work. A null list gives zero rows through getItemCount.
     */
    public FavoriteTripAdapter(List list, FavoriteListener listener) {
        this.list = list;
        this.listener = listener;
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_favorite_trip, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The click handlers report this stored value rather than looking it up again, so it is
        // the position as of the last bind.
        holder.position = position;
        holder.mFromAddressTv.setText(list.get(position).getFromAddress());
        holder.mToAddressTv.setText(list.get(position).getToAddress());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView mFromAddressTv;
        TextView mToAddressTv;

        int position;


        public Holder(View itemView) {
            super(itemView);
            this.mFromAddressTv = (TextView) itemView.findViewById(R.id.from_address_tv);
            this.mToAddressTv = (TextView) itemView.findViewById(R.id.to_address_tv);

            itemView.findViewById(R.id.booking_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the tap do nothing instead of failing.
                    if (listener != null) {
                        listener.onBook(position);
                    }
                }
            });

            itemView.findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteFavorite(position);
                    }
                }
            });
        }
    }

    public interface FavoriteListener {
        void onBook(int position);

        void onDeleteFavorite(int position);
    }
}
