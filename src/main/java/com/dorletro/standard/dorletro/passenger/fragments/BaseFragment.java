package com.dorletro.standard.dorletro.passenger.fragments;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.dorletro.standard.dorletro.passenger.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the fragments MainActivity shows. Like BaseActivity it owns a repeating Timer whose
 * ticks subclasses handle, and shows coloured snackbars.
 */
public class BaseFragment extends Fragment {

    /**
     * Null whenever no timer runs; startGlobalTimer creates one only while this is null.
     */
    protected Timer globalTimer;

    protected void stopGlobalTimer() {
        if (globalTimer != null) {
            globalTimer.cancel();
        }
        globalTimer = null;
    }

    /**
     * Empty hook for subclasses; it runs on the Timer's own thread, not the main thread.
     */
    protected void callbackGlobalTimer() {

    }

    /**
     * Runs callbackGlobalTimer at once and then every period milliseconds; ignored while a timer
     * exists.
     */
    protected void startGlobalTimer(int period) {
        if (globalTimer == null) {
            globalTimer = new Timer();
            globalTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    callbackGlobalTimer();
                }
            }, 0, period);
        }
    }

    @Override
    public void onDestroy() {
        stopGlobalTimer();
        super.onDestroy();
    }

    /**
     * Type 1 gives a blue bar and every other value red, as in BaseActivity.
     */
    protected void showSnackbar(String message, int type) {
        if (getActivity() == null) {
            return;
        }
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        if (type == 1) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        } else {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
        }
        snackbar.show();
    }
}
