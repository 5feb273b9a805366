/*
 * Keeps a MyTcpClient connected and queues outgoing messages until they can be delivered. open()
 * starts a loop that calls connect() every five seconds and then flushes the queue; send() appends
 * to the queue and also triggers a flush. Each flush runs on its own thread and holds the queue
 * lock while sending, so messages leave in order. A message stays queued until a send succeeds.
 */
package com.dorletro.standard.dorletro.passenger.tcp;

import java.util.ArrayList;

public class MyTcpManager {
    private MyTcpClient mTcpClient = null;

    /**
     * Guarded by its own monitor; an entry is removed only after the client reports a successful
     * send.
     */
    ArrayList<byte[]> mSendingBuffer = new ArrayList<byte[]>();

    private volatile boolean mOpened = false;

    public MyTcpManager(String ip, int port, MyTcpClient.ConnectedListener connectedListener,
            MyTcpClient.DisconnectedListener disconnectedListener, MyTcpClient.ReceivedListener receivedListener) {
        mTcpClient = new MyTcpClient(ip, port);

        mTcpClient.setConnectedListener(connectedListener);
        mTcpClient.setDisconnectedListener(disconnectedListener);
        mTcpClient.setReceivedListener(receivedListener);
    }


    public boolean isOpened() {
        return mOpened;
    }

    public void open() {
        mOpened = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // connect() returns at once while already connected, so each pass works as a
                // reconnect check followed by a retry of anything still queued.
                while (mOpened) {
                    try {
                        mTcpClient.connect();

                        Thread.sleep(5000);

                        flushSendingBuffer();
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    public void close() {
        mOpened = false;

        mTcpClient.disconnect();
    }

    public void send(byte[] buffer) {
        synchronized (mSendingBuffer) {
            mSendingBuffer.add(buffer);
        }

        flushSendingBuffer();
    }

    private void flushSendingBuffer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mSendingBuffer) {
                    // Stops at the first failed send or null entry and leaves it at the head for a
                    // later flush; with three messages queued and the client down, all three
                    // remain. Clearing mOpened also stops the loop.
                    while (mOpened && mSendingBuffer.size() > 0) {
                        byte[] sendingData = mSendingBuffer.get(0);

                        if (sendingData != null) {
                            boolean result = mTcpClient.send(sendingData);

                            if (result) {
                                mSendingBuffer.remove(0);

                                if (mSendingBuffer.size() > 0) {
                                    sendingData = mSendingBuffer.get(0);
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }).start();
    }

    public void send(String buffer) {
        if (buffer != null)
            send(buffer.getBytes());
    }

}
