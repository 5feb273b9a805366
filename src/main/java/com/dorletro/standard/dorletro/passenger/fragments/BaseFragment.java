package com.dorletro.standard.dorletro.passenger.fragments;

import android.support.v4.app.Fragment;

import com.dorletro.standard.dorletro.passenger.activities.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the fragments MainActivity shows. Like BaseActivity it owns a repeating Timer whose
 * ticks subclasses handle, and it shows its activity's coloured snackbars.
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
     * The hosting BaseActivity's snackbar: type 1 gives a blue bar and every other value red.
     */
    protected void showSnackbar(String message, int type) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showSnackbar(message, type);
        }
    }
}
