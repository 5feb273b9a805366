/*
 * Binds a ServerSocket to the app's configured server address and port, then creates
 * BackgroundService and accepts its connection. The first line the service sends must be "$"
 * followed by the token in lowercase. The test then writes Base64 event lines whose line ends fall
 * at awkward points between reads, and checks that the EventBus delivers the events in order. It
 * then closes the socket and expects the service to connect again and keep posting events.
 */
package com.dorletro.standard.dorletro.passenger.service;

import android.os.Looper;
import android.util.Base64;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.message.EventMessage;
import com.dorletro.standard.dorletro.passenger.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The push channel of BackgroundService: keep-alive, assembling the pushed lines into events, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    /**
     * NotifyType of each EventMessage the bus delivers to this test, in the order they arrive.
     */
    private final List<Integer> types = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        types.add(message.getNotifyType());
    }

    private static String line(int type) {
        // The Message value is itself a JSON string, escaped inside the outer JSON, as the service
        // reads it.
        String json = "{\"NotifyType\":" + type + ",\"Message\":\"{\\\"JobId\\\":\\\"1000\\\"}\"}";
        // NO_WRAP keeps the Base64 on one line, so the only line break in an event is the CRLF
        // added at its end.
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP) + "\r\n";
    }

    private static void write(Socket s, String text) throws Exception {
        OutputStream out = s.getOutputStream();
        out.write(text.getBytes());
        out.flush();
        Thread.sleep(200); // each write reaches the app as its own read
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Polls for up to five seconds, idling the main looper each round so work posted to it
        // runs. On timeout it returns quietly and leaves the failure to the assertion that
        // follows.
        long end = System.currentTimeMillis() + 5000;
        while (types.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void channelLinesBecomeEventsAndItReconnects() throws Exception {
        // A mixed-case token makes the lowercasing visible in the first line the service sends.
        TaxiApp.getInstance().setToken("AbC123");
        EventBus.getDefault().register(this);
        ServiceController<BackgroundService> service = null;
        try (ServerSocket server = new ServerSocket()) {
            // Reuse lets the fixed port be bound again while an earlier socket on it lingers after
            // closing.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(Constants.SERVER_IP, Constants.SERVER_PORT));
            // accept gives up after 15 seconds instead of hanging if the service never connects.
            server.setSoTimeout(15000);
            service = Robolectric.buildService(BackgroundService.class).create();
            Socket s = server.accept();
            assertEquals("$abc123", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());

            // c is cut at index 10 and written without its last "\n", so its CRLF is split across
            // two reads. d is written without its CRLF, which then arrives alone in the fifth
            // read.
            String a = line(201), b = line(202), c = line(205), d = line(206);
            write(s, "$\r\n" + a);              // keep-alive answer and an event in one read
            write(s, b + c.substring(0, 10));  // an event and the start of the next
            write(s, c.substring(10, c.length() - 1));
            write(s, "\n" + d.substring(0, d.length() - 2));
            write(s, "\r\n");
            awaitEvents(4);
            // Every one of the four events must come out whole and in order, whatever the read
            // boundaries were.
            assertEquals(List.of(201, 202, 205, 206), types);

            s.close(); // the server drops the channel: the app connects again
            Socket again = server.accept();
            write(again, line(207));
            awaitEvents(5);
            assertEquals(207, (int) types.get(4));
            again.close();
        } finally {
            // destroy is called only if create was reached; unregistering keeps this object off
            // the shared default bus after the test.
            if (service != null) service.destroy();
            EventBus.getDefault().unregister(this);
        }
    }
}
