/*
 * Lists operator information messages in a BaseAdapter, colouring unread ones, and lets the user
 * delete a message with a tap. Deleting removes the item from the list and redraws before the
 * server call is made. The server's answer, success or error, is only logged, so the row does not
 * come back.
 */
package com.dorletro.standard.dorletro.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.requests.DeleteInformationRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.AdsInformation;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InformationAdapter extends BaseAdapter {
    private List<AdsInformation> list;
    private Context mContext;

    public void setList(List<AdsInformation> list) {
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
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context is refreshed on every getView, before bindData reads colours from it.
        mContext = parent.getContext();
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_info_from_operator, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        bindData(position, holder);

        return convertView;
    }

    /**
     * bindData is reached only for positions below getCount, which is zero for a null list.
     */
    private void bindData(int position, Holder holder) {
        holder.position = position;
        AdsInformation information = list.get(position);
        // Unread messages get the color_yellow_button_press_bg background and read ones get white.
        // Both branches set a colour, so recycled rows don't keep the old one.
        if (!information.isRead()) {
            holder.mContainerll.setBackgroundColor(mContext.getResources().getColor(R.color.color_yellow_button_press_bg));
        } else {
            holder.mContainerll.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        holder.mTitleTv.setText(information.getTitle());
        holder.mContentTv.setText(information.getContent());
    }

    class Holder {
        private int position;
        private RelativeLayout mContainerll;
        private TextView mTitleTv;
        private TextView mContentTv;

        public Holder(View itemView) {
            this.mContainerll = (RelativeLayout) itemView.findViewById(R.id.container_content);
            this.mTitleTv = (TextView) itemView.findViewById(R.id.title_tv);
            this.mContentTv = (TextView) itemView.findViewById(R.id.content_tv);


            // The delete icon passes the position stored at the last bind.
            itemView.findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteInformation(position);
                }
            });
        }
    }

    private void deleteInformation(int position) {

        // The id is read before removal, since afterwards the index points at the next message.
        // With [A, B, C] and position 1, B's id is sent and the list becomes [A, C].
        String id = list.get(position).getId();
        list.remove(position);
        // The row disappears here, before the request is sent and whatever its outcome.
        notifyDataSetChanged();

        DeleteInformationRequest request = new DeleteInformationRequest(id);

        // The request runs on a new thread and its result is delivered on the main thread, where
        // it is only logged.
        RetrofitAdapter.getApi().deleteNotification(new RequestMode(request)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                DebugLog.e("DeleteNotification Error: " + e.getMessage());
            }

            @Override
            public void onNext(DataResponse notificationResponse) {
                DebugLog.e("DeleteNotification : " + notificationResponse.getState() + " ; " + notificationResponse.getCode());
            }
        });
    }
}
