/*
 * Shows a scheduled trip's pickup time and its from and to addresses, and asks the user to confirm
 * or decline, reporting the choice as the clicked button's view id. The dialog cannot be cancelled
 * by the back key or an outside touch, so it closes only through one of its two buttons. Each
 * button dismisses the dialog before notifying the listener.
 */
package com.dorletro.standard.dorletro.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.models.responses.SchedulerResponse;
import com.dorletro.standard.dorletro.passenger.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoveScheduleJobDialog extends Dialog {
    private Context context;
    private Listener listener;

    public interface Listener {
        void onListener(int id);
    }

    public RemoveScheduleJobDialog(Context context, SchedulerResponse scheduler, Listener listener) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_remove_schedule_job_dialog);
        this.context = context;
        this.listener = listener;

        setCancelable(false);
        init(scheduler);
    }

    private void init(SchedulerResponse scheduler) {
        TextView mTimeTv=(TextView) findViewById(R.id.schedule_time_tv);
        // If the date is null, the message is still shown, filled with an empty time and not
        // passed through HTML parsing.
        Date date = DateUtils.getDateFromInt2010(scheduler.getTime());
        if (date!=null){
            // Formats 24-hour, zero-padded time in the device's default time zone, so 7:05 PM
            // shows as 19:05.
            String timeStr = new SimpleDateFormat("HH:mm").format(date);
            mTimeTv.setText(Html.fromHtml(context.getString(R.string.you_have_a_schedule_trip_s, timeStr)));
        } else{
            mTimeTv.setText(context.getString(R.string.you_have_a_schedule_trip_s, ""));
        }

        TextView mFromAddress = (TextView) findViewById(R.id.from_address_tv);
        mFromAddress.setText(scheduler.getFromAddress());

        TextView mToAddress = (TextView) findViewById(R.id.to_address_tv);
        mToAddress.setText(scheduler.getToAddress());

        findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener!=null){
                    // The listener receives R.id.positive_btn or R.id.negative_btn and must
                    // compare against those ids.
                    listener.onListener(view.getId());
                }
            }
        });

        findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener!=null){
                    listener.onListener(view.getId());
                }
            }
        });

    }
}
