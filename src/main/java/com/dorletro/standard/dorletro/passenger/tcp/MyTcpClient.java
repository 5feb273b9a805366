/*
 * Wraps one TCP socket to a fixed host and port, and reports connection, received data and
 * disconnection through optional listeners. connect() opens the socket, fires the connected
 * callback, then starts a background thread that keeps reading while the shared mConnected flag is
 * true. send() writes only while that flag is set. The reader thread, disconnect() and failed
 * writes all clear the flag, and a later connect() replaces the old socket with a new one.
 */
package com.dorletro.standard.dorletro.passenger.tcp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class MyTcpClient {
    private InetAddress mInetAddress = null;

    private int mPort = 0;

    private Socket mSocket = null;

    private boolean mConnected = false;

    private InputStream _InputStream = null;

    private OutputStream _OutputStream = null;

    private ConnectedListener mConnectedListener = null;

    private DisconnectedListener mDisconnectedListener = null;

    private ReceivedListener mReceivedListener = null;

    /**
     * The host name is resolved only once, here; if resolution throws, the error is swallowed and
     * mInetAddress stays null with mPort left at 0.
     */
    public MyTcpClient(String ip, int port) {
        try {
            mInetAddress = InetAddress.getByName(ip);
            mPort = port;
        } catch (Exception e) {

        }
    }

    public interface ConnectedListener {
        void OnConnected();
    }

    public interface DisconnectedListener {
        void OnDisconnected();
    }

    public interface ReceivedListener {
        void OnReceived(byte[] buffer);
    }

    // 设置监听
    public void setConnectedListener(ConnectedListener connectedListener) {
        mConnectedListener = connectedListener;
    }

    public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
        mDisconnectedListener = disconnectedListener;
    }

    public void setReceivedListener(ReceivedListener receivedListener) {
        mReceivedListener = receivedListener;
    }

    /**
     * Returns at once while already connected. Any earlier socket is closed first so its resources
     * are released before a new one is made. The Socket constructor blocks until the connection
     * succeeds or fails, and any failure lands in the outer catch with mConnected left false.
     */
    public void connect() {
        if (mConnected)
            return;

        try {
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (Exception e) {

                }
            }

            mSocket = new Socket(mInetAddress, mPort);

            _InputStream = mSocket.getInputStream();
            _OutputStream = mSocket.getOutputStream();

            // The connected callback runs before mConnected is set, so a send() made from inside
            // OnConnected returns false.
            if (mConnectedListener != null)
                mConnectedListener.OnConnected();

            mConnected = true;

            // 不停的读取数据
            new Thread() {
                @Override
                public void run() {
                    while (mConnected) {
                        try {
                            // Each read gets a fresh 1 KB buffer, and the chunk passed to the
                            // listener is copied to exactly recvCount bytes; for example, a
                            // 300-byte read delivers a 300-byte array. TCP keeps no message
                            // boundaries, so one message from the peer may arrive split across
                            // chunks or merged with another.
                            byte[] buffer = new byte[1024];
                            int recvCount;

                            recvCount = _InputStream.read(buffer);

                            if (recvCount > 0) {
                                if (mReceivedListener != null) {
                                    byte[] resultBuffer = new byte[recvCount];
                                    System.arraycopy(buffer, 0, resultBuffer, 0, recvCount);

                                    mReceivedListener.OnReceived(resultBuffer);
                                }
                            } else {
                                // A read of -1 means the peer closed the stream: clearing the flag
                                // ends the loop, and the disconnected listener fires.
                                mConnected = false;

                                if (mDisconnectedListener != null)
                                    mDisconnectedListener.OnDisconnected();
                            }
                        } catch (Exception e) {
                            // Closes the socket too, unless disconnect() already did.
                            disconnect();
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            mConnected = false;
        }
    }

    /**
     * Does nothing unless connected. The streams are not reset, and the disconnected listener is
     * not notified from here.
     */
    public void disconnect() {
        if (mConnected) {
            try {
                mSocket.close();
            } catch (Exception e) {

            }

            mConnected = false;
        }
    }

    /**
     * Returns true only when the whole buffer reached the output stream while connected. A write
     * error marks the client disconnected without closing the socket, so the next connect() closes
     * it.
     */
    public boolean send(byte[] buffer) {
        boolean result = false;

        try {
            if (mConnected) {
                _OutputStream.write(buffer);

                result = true;
            }
        } catch (Exception e) {
            mConnected = false;
        }

        return result;
    }

    /**
     * Same as the byte version, with the text encoded in the platform default charset.
     */
    public boolean send(String text) {
        boolean result = false;

        try {
            if (mConnected) {
                _OutputStream.write(text.getBytes());

                result = true;
            }
        } catch (Exception e) {
            mConnected = false;
        }

        return result;
    }
}
