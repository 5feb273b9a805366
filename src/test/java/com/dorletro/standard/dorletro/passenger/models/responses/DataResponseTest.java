/*
 * Builds DataResponse objects with Gson from a JSON tree that has State, Data and Compress, then
 * reads the Data with getData into an EventMessage. With Compress true, Data holding Base64 of
 * gzipped JSON gives the parsed event. Data that cannot be unzipped or parsed gives null instead
 * of throwing.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import android.util.Base64;

import com.dorletro.standard.dorletro.passenger.message.EventMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The Data of an answer, compressed or not (plain answers of the server are read in api/ServerJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class DataResponseTest {
    /**
     * The accented message checks that the text comes back unchanged as UTF-8 after gzip and
     * Base64.
     */
    private static final String JSON = "{\"NotifyType\":203,\"Message\":\"Đến nơi\"}";

    /**
     * Going through a JsonObject lets Gson fill DataResponse by its field names, the same way an
     * answer from the server would.
     */
    private static DataResponse answer(String data, boolean compress) {
        JsonObject o = new JsonObject();
        o.addProperty("State", 1);
        o.addProperty("Data", data);
        o.addProperty("Compress", compress);
        return new Gson().fromJson(o, DataResponse.class);
    }

    @Test
    public void compressedDataIsUnzipped() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream at the end of the try block writes its trailer, so the bytes are
        // complete only after the block ends.
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(JSON.getBytes("UTF-8"));
        }
        EventMessage m = answer(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT), true).getData(EventMessage.class);
        assertEquals(203, m.getNotifyType());
        assertEquals("Đến nơi", m.getMessage());
    }

    @Test
    public void badDataGivesNull() {
        // The first case is valid Base64 of plain JSON marked as compressed, which is not gzip
        // data. The second is uncompressed JSON cut off after a key. Both must give null.
        assertNull(answer(Base64.encodeToString(JSON.getBytes(), Base64.DEFAULT), true).getData(EventMessage.class));
        assertNull(answer("{\"NotifyType\":", false).getData(EventMessage.class));
    }
}
