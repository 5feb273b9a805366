/*
 * Shows past jobs in a RecyclerView with from and to addresses, a call time, a status bar colour
 * and a favorite star, and forwards row taps to an ItemClickListener by position. Tapping the star
 * flips the job's favorite flag and icon at once and sends the new flag to the server. If the call
 * errors or the reply is not SUCCESS, the flag is flipped back and the whole list is redrawn. The
 * context used for strings and colours is captured when holders are created, which RecyclerView
 * does before any bind.
 */
package com.dorletro.standard.dorletro.passenger.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.JobStatus;
import com.dorletro.standard.dorletro.passenger.api.constants.ResponseServerCode;
import com.dorletro.standard.dorletro.passenger.models.requests.MarkFavoriteRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.HistoryJob;
import com.dorletro.standard.dorletro.passenger.utils.DateUtils;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryJobAdapter extends RecyclerView.Adapter<HistoryJobAdapter.Holder> {

    private List<HistoryJob> list;
    private ItemClickListener listener;
    private Context mContext;

    /**
     * This must be set before the first row tap, because the row click handler calls it without a
     * null check.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public List<HistoryJob> getList() {
        return list;
    }

    public void setList(List<HistoryJob> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return this.list == null ? 0 : this.list.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_history_job_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.position = position;
        HistoryJob job = list.get(position);
        if (job == null) {
            return;
        }

        // TextUtils.isEmpty covers both null and empty, so either shows the un_know string instead
        // of a blank line.
        if (TextUtils.isEmpty(job.getFromAddress())) {
            holder.mFromAddressTv.setText(mContext.getString(R.string.un_know));
        } else {
            holder.mFromAddressTv.setText(job.getFromAddress());
        }

        if (TextUtils.isEmpty(job.getToAddress())) {
            holder.mToAddressTv.setText(mContext.getString(R.string.un_know));
        } else {
            holder.mToAddressTv.setText(job.getToAddress());
        }

        // Jobs whose status value is greater than JobStatus.Finished get the visible status label,
        // the color_status_history_text bar and no star. Finished and lower statuses show the star
        // and the color_screen_status_history bar. Each branch sets all three views, so a recycled
        // row never keeps the other state.
        if (job.getStatus() > JobStatus.Finished) {
            holder.mStatusTv.setVisibility(View.VISIBLE);
            holder.mStatusView.setBackgroundColor(mContext.getResources().getColor(R.color.color_status_history_text));
            holder.mFavoriteImg.setVisibility(View.GONE);
        } else {
            holder.mStatusTv.setVisibility(View.GONE);
            holder.mStatusView.setBackgroundColor(mContext.getResources().getColor(R.color.color_screen_status_history));
            holder.mFavoriteImg.setVisibility(View.VISIBLE);
        }
        // DateUtils converts the call time. A null result leaves the time text unchanged.
        Date runningTime = DateUtils.getDateFromInt2010(job.getCallTime());
        if (runningTime != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String strTime = simpleDateFormat.format(runningTime);
            // Today and yesterday show only hours and minutes plus a word, for example 14:05
            // followed by the to_day string. Older times use the full HH:mm dd/MM/yyyy pattern.
            // SimpleDateFormat here uses the default locale and time zone.
            if (DateUtils.isToday(runningTime)) {
                holder.mTimeTv.setText(strTime + " " + mContext.getString(R.string.to_day));
            } else if (DateUtils.isYesterday(runningTime)) {
                holder.mTimeTv.setText(strTime + " " + mContext.getString(R.string.yesterday));
            } else {
                simpleDateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
                holder.mTimeTv.setText(simpleDateFormat.format(runningTime));
            }
        }

        if (job.isFavorite()) {
            holder.mFavoriteImg.setBackgroundResource(R.drawable.ic_favorite);
        } else {
            holder.mFavoriteImg.setBackgroundResource(R.drawable.ic_un_favorite);
        }
    }


    class Holder extends RecyclerView.ViewHolder {
        int position;
        TextView mTimeTv;
        TextView mStatusTv;
        TextView mFromAddressTv;
        TextView mToAddressTv;
        View mStatusView;
        ImageView mFavoriteImg;

        public Holder(View itemView) {
            super(itemView);

            this.mTimeTv = (TextView) itemView.findViewById(R.id.time_tv);
            this.mStatusTv = (TextView) itemView.findViewById(R.id.status_tv);
            this.mFromAddressTv = (TextView) itemView.findViewById(R.id.from_address_tv);
            this.mToAddressTv = (TextView) itemView.findViewById(R.id.to_address_tv);
            this.mStatusView = itemView.findViewById(R.id.status_view);
            this.mFavoriteImg = (ImageView) itemView.findViewById(R.id.favorite_image);


            // The star listener and the row listener both read position at click time, which is
            // the value stored by the last onBindViewHolder.
            this.mFavoriteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is switched here directly rather than by rebinding, so the change
                    // shows at once.
                    markFavorite();
                    list.get(position).setFavorite(!list.get(position).isFavorite());
                    if (list.get(position).isFavorite()) {
                        mFavoriteImg.setBackgroundResource(R.drawable.ic_favorite);
                    } else {
                        mFavoriteImg.setBackgroundResource(R.drawable.ic_un_favorite);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }

        private void markFavorite() {
            // Sends the negation of the current flag, which is the state after the toggle. A
            // request that fails flips the job back.
            final HistoryJob job = list.get(position);
            // job is captured as final so the callbacks roll back the same object even if the
            // holder is rebound to another position before the reply arrives.
            MarkFavoriteRequest request = new MarkFavoriteRequest(!job.isFavorite(), job.getJobId());

            RetrofitAdapter.getApi().markJobFavorite(new RequestMode(request)).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    DebugLog.e("markFavorite error: " + e.getMessage());
                    job.setFavorite(!job.isFavorite());
                    // notifyDataSetChanged redraws every row, so the star that the click handler
                    // set is bound again from the restored flag.
                    notifyDataSetChanged();
                }

                @Override
                public void onNext(DataResponse dataResponse) {
                    // A null reply counts as a failure just like a non-SUCCESS state, so only an
                    // explicit success keeps the toggle.
                    if (dataResponse == null || dataResponse.getState() != ResponseServerCode.SUCCESS) {
                        job.setFavorite(!job.isFavorite());
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }


    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
