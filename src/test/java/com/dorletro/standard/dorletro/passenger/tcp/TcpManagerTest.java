/*
 * Opens a MyTcpManager to a listener on the configured server address and hands it to
 * TcpManager.connect. It then reads bytes from the accepted socket up to the first CRLF and
 * expects "$" followed by the token in lowercase.
 */
package com.dorletro.standard.dorletro.passenger.tcp;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;

/** The keep-alive line as it leaves the app (the company server's replacement lowercases tokens itself). */
@RunWith(RobolectricTestRunner.class)
public class TcpManagerTest {
    @Test
    public void keepAliveSendsLowercasedToken() throws Exception {
        TaxiApp.getInstance().setToken("AbCdEF0123");
        // Port 0 lets the system pick a free port, and the backlog is 1 because only the one
        // connection is expected.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName(Constants.SERVER_IP))) {
            listener.setSoTimeout(15000);
            // The three callbacks do nothing; the last one receives incoming bytes, which this
            // test doesn't need.
            MyTcpManager tcp = new MyTcpManager(Constants.SERVER_IP, listener.getLocalPort(), () -> { }, () -> { }, bytes -> { });
            // The transport is opened before the channel is given to TcpManager.connect.
            tcp.open();
            TcpManager channel = new TcpManager();
            channel.connect(tcp);
            try (Socket s = listener.accept()) {
                // A read waiting more than 15 seconds throws instead of hanging the test.
                s.setSoTimeout(15000);
                InputStream in = s.getInputStream();
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                while (!line.toString("UTF-8").endsWith("\r\n")) line.write(in.read());
                assertEquals("$abcdef0123\r\n", line.toString("UTF-8"));
            } finally {
                // The channel is stopped and then the transport closed in finally, so neither
                // outlives the test when a read fails.
                channel.stop();
                tcp.close();
            }
        }
    }
}
