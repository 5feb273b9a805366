/*
 * Robolectric tests of the trip flow between the app and a scripted server, which is driven by
 * text commands such as accept, move, arrive, pickup, finish and cancel. The helpers seed a known
 * passenger, book a trip from PICKUP, start the app and wait for the driver-accept screen, then
 * return the car position parsed from the server's reply. carAt reads the markers on the accept
 * screen's map to follow the car. After each test, freeTheCars keeps sending operator-cancel until
 * the reply starts with "no ", so open bookings do not carry over to the next test.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.ShadowGeocoderHost;
import com.dorletro.standard.dorletro.passenger.message.EventMessage;
import com.dorletro.standard.dorletro.passenger.models.Job;
import com.dorletro.standard.dorletro.passenger.service.BackgroundService;
import com.dorletro.standard.dorletro.passenger.uis.SlidingImageDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8, the trip from the driver's accept to the finish, the cancels, the push channel and Firebase. */
public class TripJobsTest extends AppTestBase {
    /**
     * The booked pickup point; the driver-accept map must show a marker at exactly this position.
     */
    private static final LatLng PICKUP = new LatLng(10.762622, 106.660172);

    private String booked(String phone) {
        knownPassenger(phone, "Lan", "lan@example.com");
        return book();
    }

    private String book() {
        // Calls the three-argument booked overload, not booked(String), so book never seeds a
        // passenger; callers must do that first.
        return booked("12 Le Loi", PICKUP.latitude, PICKUP.longitude);
    }

    /** Starts the app on a booking, which a driver accepts: answers where the car is. */
    private LatLng onAcceptScreen(String phone) {
        String id = booked(phone);
        host.start();
        assertTrue(host.until(() -> host.front() instanceof FindingTaxiActivity, 10000));
        // Everything up to the last " at " in the accept reply is stripped, and the rest is split
        // on the comma into latitude and longitude; for example, a reply ending "at 10.76,106.65"
        // gives 10.76 and 106.65.
        String[] at = server.command("accept " + id).replaceAll(".* at ", "").split(",");
        assertTrue(host.until(() -> host.front() instanceof DriverAcceptActivity, 15000));
        return new LatLng(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
    }

    @After
    public void freeTheCars() {
        // The loop stops only on a reply that starts with "no "; any other reply counts as one
        // cancelled job, so several open jobs take several rounds.
        while (!server.command("operator-cancel").startsWith("no ")) {
            // each open job's car is free again
        }
    }

    /**
     * Needs DriverAcceptActivity in front, or the cast fails; the result is null if the map
     * callback has not fired within the 100 ms run.
     */
    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((DriverAcceptActivity) host.front()).getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment)).getMapAsync(m -> map[0] = m);
        host.run(100);
        return map[0];
    }

    private boolean carAt(LatLng where) {
        // LatLng.equals compares exact coordinates, so the position asked for must match the
        // marker's values exactly.
        for (Marker m : map().getMarkers()) if (m.getPosition().equals(where)) return true;
        return false;
    }

    @Test
    public void pushChannel() {
        String phone = "0903000001";
        knownPassenger(phone, "Lan", "lan@example.com");
        toMainScreen();
        // BackgroundService must already be running once the main screen is reached.
        BackgroundService service = host.service(BackgroundService.class);
        assertNotNull(service);
        String id = book();
        server.command("accept " + id);
        // the push reaches the main screen, which opens the job; the service reports it and holds the notification
        assertTrue(host.until(() -> host.front() instanceof DriverAcceptActivity, 15000));
        // The server's jobs listing is polled until it reports "status 3 client 3".
        assertTrue(host.until(() -> server.command("jobs").contains("status 3 client 3"), 15000));
        // After the accept, the service must still be in the foreground and must have posted a
        // notification.
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void driverAccept() {
        LatLng car = onAcceptScreen("0903000002");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld()); // the screen was woken, then let go
        assertTrue(host.until(() -> ((ImageView) host.find("avatar_img")).getDrawable() != null, 5000));
        assertTrue(text("place_tv").startsWith("51A-"));
        assertEquals(str(R.string.driver_going), text("status_tv"));
        // Both the car position from the accept reply and the pickup point must have markers.
        assertTrue(carAt(car) && carAt(PICKUP));

        server.command("move 10.7630 106.6610");
        // The move command's 10.7630 and 106.6610 parse to the same doubles as the literals 10.763
        // and 106.661, so the exact marker match can succeed.
        assertTrue(host.until(() -> carAt(new LatLng(10.763, 106.661)), 12000));
        server.command("arrive");
        assertTrue(host.until(() -> str(R.string.driver_arrive).equals(text("status_tv")), 12000));

        host.tap("call_driver_btn");
        host.run(200);
        // The call intent is the first outside intent, and its data is a tel: URI with the current
        // driver's phone.
        assertEquals("tel:" + TaxiApp.getInstance().getCurrentDriver().getPhone(), host.outside.get(0).getDataString());
    }

    @Test
    public void pickupAndFinish() {
        onAcceptScreen("0903000003");
        server.command("move 10.7700 106.6700");
        assertTrue(host.until(() -> carAt(new LatLng(10.77, 106.67)), 12000));
        server.command("pickup");
        // the app last saw the car far from the pickup point: the passenger confirms the pickup
        assertTrue(host.until(() -> host.dialog() != null, 10000));
        // The status line must name the drop-off, formatted into you_going_to.
        assertEquals(str(R.string.you_going_to, "Ben Thanh Market, District 1"), text("status_tv"));
        host.tap("positive_btn");
        host.run(500);
        host.tap("share_job");
        assertTrue(host.until(() -> !host.outside.isEmpty(), 5000));
        // The recorded intent is a chooser, and its EXTRA_INTENT carries share text containing a
        // "/Share/" path.
        Intent share = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/Share/"));

        server.command("finish");
        assertTrue(host.until(() -> host.front() instanceof FinishJobActivity, 10000));
        assertEquals("12 Le Loi", text("from_address_tv"));
        // The fare is shown with a thousands comma, followed by a space and the currency string
        // R.string.d.
        assertEquals("48,000 " + str(R.string.d), text("real_money_tv"));
        assertEquals(TaxiApp.getInstance().getCurrentJob().getDriverName(), text("driver_name_tv"));
        // The "points" preference must read 4 after the finish; because the default is 0, a
        // missing key fails.
        assertEquals(4, TaxiApp.getInstance().getAppPreferences().getInt("points", 0));
        assertTrue(host.type("rating_bar", "4"));
        host.tap("rating_btn");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 10000));
        // Submitting the rating must remove the passenger's job from the server listing.
        assertFalse(server.command("jobs").contains("0903000003"));
    }

    @Test
    public void finishScreenOfADriverPhotoOutsideTheDriverFolder() {
        knownPassenger("0903000009", "Lan", "lan@example.com");
        toMainScreen();
        TaxiApp.getInstance().setCurrentJob(new Gson().fromJson("{\"JobId\":\"1\",\"Status\":6,\"Url\":\"http://127.0.0.1/img/a.jpg\"}", Job.class));
        host.front().startActivity(new Intent(host.front(), FinishJobActivity.class));
        assertTrue(host.until(() -> host.front() instanceof FinishJobActivity, 5000));
        // rating_btn must be enabled even with this photo URL.
        assertTrue(host.find("rating_btn").isEnabled());
    }

    @Test
    public void passengerCancels() {
        onAcceptScreen("0903000004");
        host.tap("cancel_job_btn");
        host.tap("driver_too_far_rb");
        host.tap("positive_btn");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 10000));
        // getCurrentJob must still return a job here; only its id must be empty.
        assertTrue(android.text.TextUtils.isEmpty(TaxiApp.getInstance().getCurrentJob().getId()));
        assertFalse(server.command("jobs").contains("0903000004"));
    }

    @Test
    public void driverCancels() {
        onAcceptScreen("0903000005");
        server.command("cancel");
        assertTrue(host.until(() -> host.front() instanceof DriverCancelJobActivity, 10000));
        assertEquals("Ben Thanh Market, District 1", text("to_address_tv"));
        // The server listing is polled until the cancelled job is gone.
        assertTrue(host.until(() -> !server.command("jobs").contains("0903000005"), 5000));
        host.tap("back_img");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 5000));
    }

    @Test
    public void jobInProgressSurvivesARestart() {
        String id = booked("0903000006");
        server.command("accept " + id);
        // The accept and the pickup both happen on the server before the app starts, so the
        // restored trip must open straight on DriverAcceptActivity in the going-to state.
        server.command("pickup " + id);
        host.start();
        assertTrue(host.until(() -> host.front() instanceof DriverAcceptActivity, 15000));
        assertTrue(text("driver_name_tv").length() > 0);
        assertEquals(str(R.string.you_going_to, "Ben Thanh Market, District 1"), text("status_tv"));
    }

    @Test
    public void sessionEnd() {
        String phone = "0903000007";
        knownPassenger(phone, "Lan", "lan@example.com");
        host.start();
        // The service must be running as well before the test waits through the keep-alive.
        assertTrue(host.until(() -> host.front() instanceof MainActivity && host.service(BackgroundService.class) != null, 10000));
        host.run(6000); // the channel's first keep-alive
        server.command("logout " + phone);
        assertTrue(host.until(() -> host.screen().contains(str(R.string.session_timeout)), 10000));
        host.tap("positive_btn");
        assertTrue(host.until(() -> host.front() instanceof LoginActivity, 10000));
        // Confirming the session-timeout dialog must lead to login and leave no BackgroundService
        // running.
        assertTrue(host.service(BackgroundService.class) == null);
    }

    /**
     * A synchronized list, because events are added on whichever thread posts them; it is filled
     * only while firebase keeps this instance registered.
     */
    private final List<EventMessage> events = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    @Test
    @Config(shadows = ShadowGeocoderHost.class)
    public void firebase() {
        // a new passenger books and cancels: the main screen comes back in front, where a message raises no notification
        ShadowGeocoderHost.addresses.clear();
        host.place(PICKUP.latitude, PICKUP.longitude, "12 Le Loi");
        host.place(10.7725, 106.6980, "Ben Thanh Market, District 1");
        host.position(PICKUP.latitude, PICKUP.longitude);
        AccountJobsTest.toCreateProfile(host, "0903000010");
        host.type("full_name_edt", "Lan");
        host.type("email_edt", "lan@example.com");
        host.tap("update_btn");
        assertTrue(host.until(() -> host.find("negative_btn") != null, 5000));
        host.tap("negative_btn"); // no invite code
        assertTrue(host.until(() -> host.front() instanceof MainActivity && text("from_address_tv").startsWith("12 Le Loi"), 15000));
        // The slideshow may or may not appear within 2 s, so skip_tv is tapped only if it does.
        if (host.until(() -> host.dialog() instanceof SlidingImageDialog, 2000)) host.tap("skip_tv");
        dropOffBenThanh();
        host.tap("book_car_btn");
        assertTrue(host.until(() -> host.front() instanceof FindingTaxiActivity && host.find("cancel_job_btn") != null, 5000));
        host.tap("cancel_job_btn");
        host.tap("positive_btn");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 5000));
        // With MainActivity in front, a message carrying only a title must post no notification.
        host.firebaseMessage(java.util.Map.of("title", "Rain tonight"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        if (host.until(() -> host.dialog() instanceof SlidingImageDialog, 2000)) host.tap("skip_tv");
        host.back();
        host.run(300);
        host.back(); // the passenger leaves the app
        // A null front means that no activity is left after the two backs.
        assertTrue(host.until(() -> host.front() == null, 3000));

        String phone = "0903000008";
        knownPassenger(phone, "Lan", "lan@example.com");
        // After the token event, the token must be stored under passenger_fire_base_token and must
        // reach the server for this phone.
        host.firebaseToken();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, TaxiApp.getInstance().getAppPreferences().getString("passenger_fire_base_token", ""));
        assertTrue(host.until(() -> token.equals(server.pushTokenFor(phone)), 5000));

        // Registered only for this one message, inside try/finally, so a throw cannot leave the
        // test subscribed to the default bus.
        EventBus.getDefault().register(this);
        try {
            host.firebaseMessage(java.util.Map.of("title", "Tet offer", "body", "20% off"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // While the app is closed, the message must set the operator-news flag, post an
        // EventMessage with notify type 103, and raise a notification titled from the message.
        assertTrue(TaxiApp.getInstance().getAppPreferences().getBoolean("is_new_info_from_operator", false));
        assertEquals(103, events.get(0).getNotifyType());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tet offer", shadowOf(n).getContentTitle().toString());
        // getSavedIntent returns the intent held in the notification's PendingIntent, which must
        // open InformationActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(InformationActivity.class.getName(), open.getComponent().getClassName());
    }
}
