package com.dorletro.standard.dorletro.passenger.activities;

import android.view.View;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.Host;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.message.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the trip rests on: BaseActivity.onEvent by notify type, getCurrentJob by job status. */
public class BaseActivityTest extends AppTestBase {

    private void post(int type, String message) {
        EventBus.getDefault().post(new EventMessage(type, message));
        host.run(1500);
    }

    @After
    public void freeTheCars() {
        while (!server.command("operator-cancel").startsWith("no ")) {
            // each open job's car is free again
        }
    }

    @Test
    public void onEventByNotifyType() {
        knownPassenger("0904000001", "Lan", "lan@example.com");
        toMainScreen();

        host.network(false); // 101, disconnected
        host.run(500);
        assertTrue(host.screen().contains(str(R.string.lost_connection_content)));
        host.network(true); // 100, connected again
        host.run(500);
        assertNull(host.dialog());

        post(102, ""); // a driver position, handled by the accept screen only
        post(205, "{\"JobId\":\"1\",\"ShareToken\":\"http://x/Share/ab\",\"Status\":5}");
        assertEquals("http://x/Share/ab", TaxiApp.getInstance().getShareJobUrl());
        post(206, "{\"JobId\":\"1\",\"Amount\":50000,\"Points\":12}");
        assertEquals(12, TaxiApp.getInstance().getAppPreferences().getInt("points", 0));
        assertTrue(host.front() instanceof MainActivity);

        post(200, ""); // account blocked: the session ends
        assertTrue(host.screen().contains(str(R.string.session_timeout)));
        host.back();
        post(208, "{\"JobId\":\"1\",\"Status\":7}");
        assertTrue(host.front() instanceof DriverCancelJobActivity);
        assertEquals(7, TaxiApp.getInstance().getCurrentJob().getStatus());
    }

    private String bookedBy(String phone) {
        knownPassenger(phone, "Lan", "lan@example.com");
        return booked("12 Le Loi", 10.762622, 106.660172);
    }

    /** Starts the app on the passenger's job after the driver commands; answers the screen it opens. */
    private BaseActivity startOn(String phone, String... commands) {
        host.close();
        host = new Host();
        String id = bookedBy(phone);
        for (String c : commands) server.command(c + " " + id);
        host.start();
        host.until(() -> !(host.front() instanceof SplashActivity), 10000);
        host.run(500);
        return (BaseActivity) host.front();
    }

    @Test
    public void getCurrentJobByStatus() {
        assertTrue(startOn("0904000002") instanceof FindingTaxiActivity);
        assertEquals("12 Le Loi", TaxiApp.getInstance().getTempJob().getFromAddress());
        ((BaseActivity) host.front()).getCurrentJob(); // the search screen's own refresh: still searching
        host.run(1500);
        assertTrue(host.front() instanceof FindingTaxiActivity);
        TaxiApp.getInstance().setToken("ended"); // the server no longer knows the session: code 8
        ((BaseActivity) host.front()).getCurrentJob();
        assertTrue(host.until(() -> host.screen().contains(str(R.string.session_timeout)), 5000));

        assertTrue(startOn("0904000003", "pending").findViewById(R.id.fail_find_taxi_container_ll).getVisibility() == View.VISIBLE);
        assertTrue(startOn("0904000005", "accept", "pickup", "finish") instanceof FinishJobActivity);
        host.run(6000); // the pushes that waited for the channel come in before the app closes
        assertTrue(startOn("0904000006", "operator-cancel") instanceof DriverCancelJobActivity);
    }
}
