package com.dorletro.standard.dorletro.passenger.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorletro.standard.dorletro.passenger.message.EventMessage;
import com.dorletro.standard.dorletro.passenger.message.NotifyMessageType;
import com.dorletro.standard.dorletro.passenger.utils.TaxiUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns Android's connectivity changes into the app's network events on EventBus: NETWORK_CONNECTED
 * (100) or NETWORK_DISCONNECTED (101), as TaxiUtils.isNetworkConnected judges. TaxiApp registers it
 * at run time, because from targetSdk 24 on a receiver declared only in the manifest gets no
 * connectivity changes. The sticky broadcast handed over on registering is the state the screens
 * already check themselves at start, so it is skipped.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        EventBus.getDefault().post(new EventMessage(TaxiUtils.isNetworkConnected(context)
                ? NotifyMessageType.NETWORK_CONNECTED : NotifyMessageType.NETWORK_DISCONNECTED, ""));
    }
}
