/*
 * Checks the exact request the app's Retrofit client sends. It starts a JDK HttpServer on
 * Constants.SERVER_IP, port 60001, and calls passengerRegister against it. The handler copies the
 * method, path and raw body into seen, then answers with a minimal envelope whose State is 1, so
 * the blocking call completes. After the server stops, the test checks what crossed the wire.
 */
package com.dorletro.standard.dorletro.passenger.api;

import com.dorletro.standard.dorletro.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.utils.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

/** What the app's Retrofit puts on the wire (the replacement server also takes unwrapped bodies, so api/ServerJobsTest can't tell). */
@RunWith(RobolectricTestRunner.class)
public class RetrofitAdapterTest {
    @Test
    public void postsWrappedRequestToTheSetServer() throws Exception {
        final String[] seen = new String[2];
        // The client is expected to target this host and port; a backlog of 0 leaves the queue
        // length to the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(Constants.SERVER_IP, 60001), 0);
        http.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            // The request body is read byte by byte to end of stream before any answer is sent.
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            seen[0] = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            seen[1] = body.toString("UTF-8");
            byte[] answer = "{\"State\":1,\"Code\":0,\"Data\":\"\",\"Compress\":false}".getBytes("UTF-8");
            // The exact content length is sent, so the client reads the whole envelope and then
            // the stream closes.
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
        try {
            assertEquals(1, RetrofitAdapter.getApi().passengerRegister(new RequestMode(
                    new RegisterPhoneRequest("dev", "0912345678", "An", "an@x.vn"))).toBlocking().first().getState());
        } finally {
            http.stop(0);
        }
        assertEquals("POST /Dorletro.Taxi.Mobile.Gateway/PassengerService/json/Register", seen[0]);
        JsonObject body = new JsonParser().parse(seen[1]).getAsJsonObject();
        // The outer body holds a single key, request, whose value is a string of JSON; that string
        // is parsed a second time to reach Phone.
        assertEquals(1, body.size());
        JsonObject request = new JsonParser().parse(body.get("request").getAsString()).getAsJsonObject();
        assertEquals("0912345678", request.get("Phone").getAsString());
    }
}
