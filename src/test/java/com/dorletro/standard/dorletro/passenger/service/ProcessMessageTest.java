/*
 * Passes lines built by ProcessMessage.getMessage, trimmed, to parseTCP and watches the default
 * EventBus. A hello line posts nothing, while an event line posts one EventMessage with its
 * NotifyType and Message unchanged.
 */
package com.dorletro.standard.dorletro.passenger.service;

import com.dorletro.standard.dorletro.passenger.message.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The push channel's lines as ProcessMessage reads them (the event path with the server is in api/ServerJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class ProcessMessageTest {
    private final List<EventMessage> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    @Test
    public void helloLineIsIgnoredAndEventLineIsPosted() {
        EventBus.getDefault().register(this);
        try {
            // The hello line must give no event at all, so the count is still zero.
            ProcessMessage.parseTCP(ProcessMessage.getMessage("PassgerHello").trim());
            assertEquals(0, events.size());
            ProcessMessage.parseTCP(ProcessMessage.getMessage(new EventMessage(205, "{\"JobId\":\"7\"}")).trim());
            assertEquals(1, events.size());
            assertEquals(205, events.get(0).getNotifyType());
            assertEquals("{\"JobId\":\"7\"}", events.get(0).getMessage());
        } finally {
            // Unregistering in finally means a failed assertion doesn't leave this object on the
            // shared default bus.
            EventBus.getDefault().unregister(this);
        }
    }
}
