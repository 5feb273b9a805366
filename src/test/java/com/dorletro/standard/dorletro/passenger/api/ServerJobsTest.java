/*
 * Runs the app's API client and its TCP push path end to end against the inherited server. signIn
 * registers a phone, checks that a wrong activation code is refused, then activates with the code
 * the server reports for that phone. It stores each returned token on TaxiApp before the next
 * call. One test follows logon and logout. The other books a job, splits the bytes from a
 * MyTcpManager connection into CRLF lines for ProcessMessage.parseTCP, has the server accept the
 * job, and waits for the resulting EventMessage on the default EventBus.
 */
package com.dorletro.standard.dorletro.passenger.api;

import android.text.TextUtils;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.message.EventMessage;
import com.dorletro.standard.dorletro.passenger.models.LocalJob;
import com.dorletro.standard.dorletro.passenger.models.requests.BookVehicleRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.LogonRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.SendActiveCodeRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.responses.CreateJobResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.DataResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.DriverResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.LogonResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.RegisterPhoneResponse;
import com.dorletro.standard.dorletro.passenger.service.ProcessMessage;
import com.dorletro.standard.dorletro.passenger.tcp.MyTcpManager;
import com.dorletro.standard.dorletro.passenger.tcp.TcpManager;
import com.dorletro.standard.dorletro.passenger.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own api and push channel against the replacement of the company server (stubs/companyserver).
 */
public class ServerJobsTest extends AppTestBase {
    /**
     * Copy-on-write because messages may be added on the thread that posts them while the test
     * thread polls isEmpty and size.
     */
    private final List<EventMessage> events = new CopyOnWriteArrayList<>();

    /**
     * No thread mode is given, so onEvent runs on whichever thread posts; it only receives
     * messages while the push test has this object registered.
     */
    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    /** Registers the phone and activates it with the code the server sent; answers the activation. */
    private RegisterPhoneResponse signIn(String phone) {
        DataResponse registered = RetrofitAdapter.getApi()
                .passengerRegister(new RequestMode(new RegisterPhoneRequest("device-" + phone, phone, "", ""))).toBlocking().first();
        assertEquals(1, registered.getState());
        // The registration token is stored before the activation calls, whose requests name no
        // phone of their own.
        TaxiApp.getInstance().setToken(registered.getData(RegisterPhoneResponse.class).getToken());

        // A wrong code still comes back with State 1; the refusal shows only as null
        // RegisterPhoneResponse data.
        DataResponse refused = RetrofitAdapter.getApi()
                .sendActiveCode(new RequestMode(new SendActiveCodeRequest("no code", "", ""))).toBlocking().first();
        assertEquals(1, refused.getState());
        assertNull(refused.getData(RegisterPhoneResponse.class));

        RegisterPhoneResponse active = RetrofitAdapter.getApi()
                .sendActiveCode(new RequestMode(new SendActiveCodeRequest(server.codeFor(phone), "", ""))).toBlocking().first()
                .getData(RegisterPhoneResponse.class);
        assertNotNull(active);
        // The activated token replaces the registration token for all later calls in the test.
        TaxiApp.getInstance().setToken(active.getToken());
        return active;
    }

    @Test
    public void registerActivateLogOnAndLogOut() {
        RegisterPhoneResponse active = signIn("0912345678");
        assertTrue(TextUtils.isEmpty(active.getName())); // a new passenger goes to create profile

        DataResponse logon = RetrofitAdapter.getApi().logon(new RequestMode(new LogonRequest())).toBlocking().first();
        assertEquals(1, logon.getState());
        LogonResponse response = logon.getData(LogonResponse.class);
        // Logon returns the token that activation issued, and an empty job id for a passenger who
        // has not booked.
        assertEquals(active.getToken(), response.getToken());
        assertTrue(TextUtils.isEmpty(response.getJobId()));

        assertEquals(1, RetrofitAdapter.getApi().logout(new TokenRequestModel()).toBlocking().first().getState());
        // After logout, a logon with the same stored token gets Code 8 instead of State 1.
        assertEquals(8, RetrofitAdapter.getApi().logon(new RequestMode(new LogonRequest())).toBlocking().first().getCode());
    }

    @Test
    public void acceptedBookingReachesThePushChannelAs203() throws Exception {
        signIn("0987654321");
        // The trip is described only through TaxiApp's temp job, since BookVehicleRequest is built
        // here with no arguments.
        LocalJob job = TaxiApp.getInstance().getTempJob();
        job.setFromAddress("12 Le Loi");
        job.setFromLatitude(10.762622);
        job.setFromLongitude(106.660172);
        job.setToAddress("Ben Thanh");
        job.setToLatitude(10.7769);
        job.setToLongitude(106.7009);
        job.setVehicleTypeId(1);
        DataResponse booked = RetrofitAdapter.getApi().bookVehicle(new RequestMode(new BookVehicleRequest())).toBlocking().first();
        assertEquals(1, booked.getState());
        String jobId = booked.getData(CreateJobResponse.class).getJobId();

        // the app's channel as service/BackgroundService opens it: keep-alive by TcpManager, lines to ProcessMessage
        EventBus.getDefault().register(this);
        // received buffers partial reads. The loop removes each complete CRLF-ended line and keeps
        // any unfinished tail for the next chunk of bytes.
        final StringBuilder received = new StringBuilder();
        // The two no-op lambdas fill the other callbacks; only the received-bytes callback does
        // any work here.
        MyTcpManager tcp = new MyTcpManager(Constants.SERVER_IP, Constants.SERVER_PORT, () -> { }, () -> { }, bytes -> {
            received.append(new String(bytes));
            for (int end; (end = received.indexOf("\r\n")) >= 0; received.delete(0, end + 2)) {
                String line = received.substring(0, end);
                // Lines containing $ are skipped. Every other line goes to
                // ProcessMessage.parseTCP, whose EventMessage this test catches in onEvent.
                if (!line.contains("$")) ProcessMessage.parseTCP(line);
            }
        });
        tcp.open();
        TcpManager channel = new TcpManager();
        channel.connect(tcp);
        try {
            // The server accepts the job and echoes its new status, 3, before the test starts
            // waiting for the push.
            assertTrue(server.command("accept " + jobId).startsWith("job " + jobId + " status 3"));
            // Polls every 100 ms for up to 20 seconds; the assertion then needs exactly one event,
            // so a duplicate push also fails the test.
            long end = System.currentTimeMillis() + 20000;
            while (events.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(100);
            assertEquals(1, events.size());
            assertEquals(203, events.get(0).getNotifyType());
            // The accepted job's push must carry notify type 203, and driver data with a plate and
            // a position.
            DriverResponse driver = events.get(0).getData(DriverResponse.class);
            assertTrue(!TextUtils.isEmpty(driver.getPlate()) && driver.getLatLng() != null);
        } finally {
            // Teardown runs in finally and in the reverse order of setup, so a timed-out wait
            // still stops keep-alive, closes the socket and leaves the default bus without this
            // subscriber.
            channel.stop();
            tcp.close();
            EventBus.getDefault().unregister(this);
        }
    }
}
