/*
 * Sends the app token as a "$token\r\n" line through a MyTcpManager every 30 seconds, starting at
 * once. Each instance takes a number from a static counter, so only the newest instance keeps its
 * timer alive. An older instance, a stopped one, or one whose manager is closed sends at most one
 * last line, then closes the manager and cancels its timer.
 */
package com.dorletro.standard.dorletro.passenger.tcp;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

import java.util.Timer;
import java.util.TimerTask;

public class TcpManager {
    protected MyTcpManager mTcpManager;
    private static int Version = 0;
    private String _token = "";

    private int _version = 0;
    public volatile boolean running = true;

    public TcpManager() {
        // The token is read only once, here, so this instance never sends a later token; an empty
        // token means nothing is sent.
        _token = TaxiApp.getInstance().getToken();

        _version = ++Version;
    }

    public void connect(MyTcpManager tcpManager) {
        mTcpManager = tcpManager;

        final Timer globalTimer = new Timer();

        globalTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean stopLoop = true;
                if (mTcpManager != null && mTcpManager.isOpened() && running) {
                    if (_version == Version) {
                        stopLoop = false;
                    }

                    if (_token.length() > 0 && mTcpManager != null) {
                        mTcpManager.send("$" + _token.toLowerCase() + "\r\n");
                    }
                }

                if (stopLoop) {
                    if (mTcpManager != null) {
                        if (mTcpManager.isOpened()) {
                            mTcpManager.close();
                        }

                        mTcpManager = null;
                    }

                    globalTimer.cancel();
                }
            }
        }, 0, 30000);
    }

    public void stop() {
        running = false;
    }
}
