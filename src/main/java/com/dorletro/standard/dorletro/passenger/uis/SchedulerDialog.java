/*
 * Lets the user pick a pickup hour and minute and turns it into an absolute time in epoch
 * milliseconds, or 0 when the pick is too close to now. The time-picker listener keeps the field
 * time and the hint text in step with every change. Each button dismisses the dialog and then
 * calls one shared click listener; the caller reads getTimeSelected afterward and tells the
 * buttons apart by view id. The delete button clears time, the negative button restores the value
 * given at construction, and the positive button keeps the latest pick.
 */
package com.dorletro.standard.dorletro.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorletro.standard.dorletro.passenger.R;

import java.util.Calendar;

public class SchedulerDialog extends Dialog {
    private Context context;
    private TimePicker mTimePicker;
    private TextView mContentTv;
    private TextView mDeleteSchedulerTv;
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;
    private View.OnClickListener onClickListener;
    /**
     * 0 means no schedule; any positive value is the chosen pickup moment in epoch milliseconds.
     */
    private long time = 0L;
    /**
     * Stays 0 when the dialog is built with the listener-only constructor, so the negative button
     * then resets time to 0.
     */
    private long originalTime;

    public SchedulerDialog(Context context, long time) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_scheduler_dialog);
        this.context = context;
        this.originalTime = time;
        this.time = time;
        initView();
    }

    public SchedulerDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_scheduler_dialog);
        this.context = context;
        this.onClickListener = onClickListener;
        initView();
    }

    private void initView() {
        mContentTv = (TextView) findViewById(R.id.pickup_time_tv);
        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute are changed; the date, seconds and milliseconds stay those
                // of the current moment.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                // A time earlier than now is taken as tomorrow: at 22:00, choosing 07:30 gives
                // 07:30 on the next day.
                if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    mContentTv.setText(Html.fromHtml(context.getString(R.string.pickup_in_tomorrow)));
                    time = calendar.getTimeInMillis();
                } else {
                    Calendar now = Calendar.getInstance();
                    // A time later today needs a gap of more than 16 minutes (960000 ms): at
                    // 10:00, choosing 10:20 is kept, while 10:10 sets time to 0 and shows the
                    // too-soon message.
                    if ((calendar.getTimeInMillis() - now.getTimeInMillis()) > 16 * 60 * 1000) {
                        mContentTv.setText(context.getString(R.string.pickup_in_day));
                        time = calendar.getTimeInMillis();
                    } else {
                        mContentTv.setText(Html.fromHtml(context.getString(R.string.schedule_after_15m)));
                        time = 0L;
                    }
                }
            }
        });
        // The listener is attached above, so any change the picker reports from these setters goes
        // through the same rule and may rewrite time and the hint.
        if (time > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        } else {
            mContentTv.setText(Html.fromHtml(context.getString(R.string.schedule_after_15m)));
        }

        mDeleteSchedulerTv = (TextView) findViewById(R.id.delete_scheduler_btn);
        mDeleteSchedulerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before dismissing, so a listener that reads getTimeSelected gets 0.
                time = 0L;
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });

        mPositiveBtn = (TextView) findViewById(R.id.positive_btn);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });

        mNegativeBtn = (TextView) findViewById(R.id.negative_btn);
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time = originalTime;
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public long getTimeSelected() {
        return time;
    }

    public void setPositiveBtnName(String positiveBtnName) {
        mPositiveBtn.setText(positiveBtnName);
    }

    public void setNegativeBtnName(String negativeBtnName) {
        mNegativeBtn.setText(negativeBtnName);
    }

    public void setPositiveVisible(int visibility) {
        mPositiveBtn.setVisibility(visibility);
    }

    public void setNegativeVisible(int visibility) {
        mNegativeBtn.setVisibility(visibility);
    }

    public void setVisibleDeleteScheduler(int visibility) {
        mDeleteSchedulerTv.setVisibility(visibility);
    }
}
