/*
 * Service that holds a TCP connection to the server and, while the current job is in progress,
 * runs in the foreground and reports the job's status. A Runnable repeats every 10 seconds on a
 * Handler. Each run checks whether the socket must be reopened, then either removes the foreground
 * notification or sends a status update and promotes the service. Incoming socket bytes are posted
 * to a second Handler, appended to one buffer and split on CRLF. Keep-alive lines refresh a
 * timestamp that the periodic check reads, and other lines go to ProcessMessage. onDestroy cancels
 * the loop and closes the socket.
 */
package com.dorletro.standard.dorletro.passenger.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.api.constants.JobStatus;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.UpdateClientStatusRequest;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.tcp.MyTcpClient;
import com.dorletro.standard.dorletro.passenger.tcp.MyTcpManager;
import com.dorletro.standard.dorletro.passenger.tcp.ObjectRunnable;
import com.dorletro.standard.dorletro.passenger.tcp.TcpManager;
import com.dorletro.standard.dorletro.passenger.utils.Constants;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.util.Date;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BackgroundService extends Service {

    private static final int NOTIFICATION_ID = 1357;
    private static final String CHANNEL_ID = "passenger_channel_01";
    private NotificationManager mNotificationManager;
    private Handler handler;
    /**
     * True while startForeground is in effect. The periodic check reads it so that startForeground
     * and stopForeground run only on a change of state, not on every tick.
     */
    private boolean isStartForegroundService;
    private Runnable saveData;
    /////////////////////////////////////////////
    private long tcpKeepAliveDate = 0;
    /**
     * Received text not yet ended by CRLF; it carries a partial line from one chunk to the next
     * and is only touched by runnables posted to mHandler.
     */
    private String data = "";
    private final long intervalTCP = 10000;
    private String newData = "";
    /**
     * Time in ms of the last loadTCP call, or 0 after stopTCP. Together with the keep-alive time,
     * it delays reconnect attempts.
     */
    public long tcpInitTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        saveData = new Runnable() {
            @Override
            public void run() {
                long currentTime = new Date().getTime();
                //kiem tra keep-alive
                if (tcpManager == null) {
                    // Reconnect only once the disconnect callback has cleared tcpManager and both
                    // the last keep-alive and the last connect attempt are over 120 s old.
                    // Example: keep-alive at 0 s, connect attempt at 30 s and a check at 130 s
                    // give 130 s and 100 s, so nothing happens; at 160 s both exceed 120 s and
                    // loadTCP runs. The second condition stops a new attempt every 10 s while a
                    // fresh connection is still coming up.
                    long keepalive = currentTime - tcpKeepAliveDate;
                    long inittime = currentTime - tcpInitTime;
                    if (keepalive > 120000L && inittime > 120000L) {
                        loadTCP();
                    }
                }

                // No job, or a job that is Finished or Pending, counts as idle, and the
                // notification is removed. Any other status sends a server status update on every
                // tick and keeps the service in the foreground.
                if (TextUtils.isEmpty(TaxiApp.getInstance().getCurrentJob().getId()) ||
                        TaxiApp.getInstance().getCurrentJob().getStatus() == JobStatus.Finished ||
                        TaxiApp.getInstance().getCurrentJob().getStatus() == JobStatus.Pending) {
                    if (isStartForegroundService) {
                        BackgroundService.this.stopForeground(true);
                        isStartForegroundService = false;
                    }
                } else {
                    updateClientStatusTask();
                    if (!isStartForegroundService) {
                        startForegroundService();
                    }
                }

                // Reschedules itself; the chain ends only when onDestroy removes the pending
                // callback.
                handler.postDelayed(saveData, 10000);
            }
        };
        // Opens the socket before the first tick, so that tick sees a non-null tcpManager, unless
        // a disconnect has already arrived, and does not start a second connection.
        if (tcpManager == null) {
            loadTCP();
        }
        // The first tick runs at once on the creating thread; later ticks come from handler.
        saveData.run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.d("BackgroundService Destroyed");
        // Cancels the pending tick first, so the loop cannot reopen the socket or restart the
        // foreground state after teardown.
        if (handler != null && saveData != null) {
            handler.removeCallbacks(saveData);
        }
        stopTCP();
        isStartForegroundService = false;
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private TcpManager tcpManager = null;

    /**
     * Replaces any current connection. The old manager is stopped and cleared, then a new
     * MyTcpManager is built with three callbacks, opened and handed to a new TcpManager.
     * tcpInitTime is stamped first, so the periodic check waits 120 s before trying again.
     */
    private void loadTCP() {
        tcpInitTime = new Date().getTime();
        if (tcpManager != null) {
            tcpManager.stop();
        }
        tcpManager = null;
        MyTcpManager tcp = new MyTcpManager(Constants.SERVER_IP, Constants.SERVER_PORT, new MyTcpClient.ConnectedListener() {
            @Override
            public void OnConnected() {
                DebugLog.d("tcp socket connected !");
            }
        }, new MyTcpClient.DisconnectedListener() {
            @Override
            public void OnDisconnected() {
                DebugLog.e("tcp socket disconnected !");
                // Clearing the field is what lets the periodic check reconnect.
                tcpManager = null;
            }
        }, new MyTcpClient.ReceivedListener() {
            @Override
            public void OnReceived(byte[] bytes) {
                // The bytes are wrapped in an ObjectRunnable and posted to mHandler. Buffering and
                // parsing therefore happen on that handler's thread, one chunk at a time and in
                // arrival order.
                ObjectRunnable runnable = new ObjectRunnable() {
                    byte[] buff = null;

                    @Override
                    public void run() {
                        try {
                            newData = new String(buff, "UTF-8");
                            data += newData;
                            // Takes every complete CRLF-ended line out of the buffer; text after
                            // the last CRLF stays for the next chunk. Example: chunks "ab\r\nc"
                            // then "d\r\n" yield "ab" at once and "cd" after the second chunk.
                            for (int end; (end = data.indexOf("\r\n")) >= 0; ) {
                                String line = data.substring(0, end);
                                data = data.substring(end + 2);
                                // Any line containing $ counts as a keep-alive and only refreshes
                                // the timestamp. Other non-empty lines go to
                                // ProcessMessage.parseTCP, and empty lines are skipped.
                                if (line.contains("$")) {
                                    DebugLog.i("tcp receive keep alive !");
                                    tcpKeepAliveDate = new Date().getTime();
                                } else if (!line.isEmpty()) {
                                    ProcessMessage.parseTCP(line);
                                }
                            }
                        } catch (Exception ex) {
                            // On a decoding or parsing error, the whole buffer, including any
                            // partial line, is discarded.
                            data = "";
                            DebugLog.e("tcp received error: " + ex.getMessage());
                        }
                    }

                    @Override
                    public void setObject(Object object) {
                        buff = (byte[]) object;
                    }
                };
                runnable.setObject(bytes);
                mHandler.post(runnable);
            }
        });
        tcp.open();

        tcpManager = new TcpManager();
        tcpManager.connect(tcp);
    }

    /**
     * Created when the service object is constructed, so it is bound to that thread's looper, and
     * received data is processed there.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stopping when the app's task is removed leads to onDestroy, which closes the socket.
        DebugLog.d(" stopSelf !");
        stopSelf();
    }

    public void stopTCP() {
        DebugLog.d("tcp Stopped");
        if (tcpManager != null) {
            tcpManager.stop();
        }
        // With the init time reset to 0, the 120 s init-delay condition no longer holds back a
        // reconnect.
        tcpInitTime = 0;
    }

    private Notification getNotification() {
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this)
                .setContentText(getString(R.string.foreground_content))
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.icon)
                .setWhen(System.currentTimeMillis());

        // On Android 8.0 and above a notification needs a channel. The builder takes CHANNEL_ID,
        // which startForegroundService creates before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        return builder.build();
    }

    private void startForegroundService() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating the channel again with the same id on later calls updates the existing channel
        // rather than adding a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }

        // The flag is set before startForeground, so the next tick does not promote the service
        // again.
        isStartForegroundService = true;

        startForeground(NOTIFICATION_ID, getNotification());
    }

    /**
     * Sends the current job's id and status to the server on a new thread and delivers the result
     * on the main thread. The outcome is only logged, and nothing retries it except the next 10 s
     * tick.
     */
    private void updateClientStatusTask() {
        DebugLog.d("updateClickStatusTask():" + TaxiApp.getInstance().getCurrentJob().getStatus());
        UpdateClientStatusRequest request = new UpdateClientStatusRequest(TaxiApp.getInstance().getCurrentJob().getId(), TaxiApp.getInstance().getCurrentJob().getStatus());
        RetrofitAdapter.getApi()
                .updateClientStatus(new RequestMode(request))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse>() {
                    @Override
                    public void onCompleted() {
                        // donothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("updateStatus FAIL: " + e.getMessage());
                    }

                    @Override
                    public void onNext(DataResponse dataResponse) {
                        if (dataResponse != null) {
                            DebugLog.e("updateClientStatus result state : " + dataResponse.getState());
                        } else {
                            DebugLog.e("updateClientStatus result null");
                        }
                    }
                });
    }
}
