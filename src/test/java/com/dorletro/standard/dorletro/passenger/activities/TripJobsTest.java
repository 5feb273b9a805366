package com.dorletro.standard.dorletro.passenger.activities;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.LocalJob;
import com.dorletro.standard.dorletro.passenger.models.requests.BookVehicleRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.responses.CreateJobResponse;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Job 8, the trip: driver accept, pick up, finish, cancels, the push channel and Firebase. */
public class TripJobsTest extends AppTestBase {

    /** A known passenger's booking, made through the app's api, as the booking screen sends it. */
    private String booked(String phone) {
        knownPassenger(phone, "Lan", "lan@example.com");
        LocalJob job = TaxiApp.getInstance().getTempJob();
        job.setFromAddress("12 Le Loi");
        job.setFromLatitude(10.762622);
        job.setFromLongitude(106.660172);
        job.setToAddress("Ben Thanh");
        job.setToLatitude(10.7769);
        job.setToLongitude(106.7009);
        job.setVehicleTypeId(1);
        String id = RetrofitAdapter.getApi().bookVehicle(new RequestMode(new BookVehicleRequest())).toBlocking().first()
                .getData(CreateJobResponse.class).getJobId();
        TaxiApp.getInstance().resetJob();
        return id;
    }

    @Test
    public void driverAccept() {
        String id = booked("0903000001");
        host.start();
        assertTrue(host.until(() -> host.front() instanceof FindingTaxiActivity, 10000));
        System.out.println(host.screen());
        System.out.println(server.command("accept " + id));
        assertTrue(host.until(() -> host.front() instanceof DriverAcceptActivity, 20000));
        host.run(2000);
        System.out.println(host.screen());
        DriverAcceptActivity a = (DriverAcceptActivity) host.front();
        System.out.println("avatar " + ((android.widget.ImageView) host.find("avatar_img")).getDrawable());
        com.google.android.gms.maps.GoogleMap map = map(a);
        for (com.google.android.gms.maps.model.Marker m : map.getMarkers()) System.out.println("marker " + m.getPosition());
        System.out.println(server.command("move 10.7630 106.6610"));
        host.run(11000);
        for (com.google.android.gms.maps.model.Marker m : map.getMarkers()) System.out.println("marker " + m.getPosition());
        System.out.println(server.command("arrive"));
        host.run(11000);
        System.out.println(host.screen());
        host.tap("call_driver_btn");
        host.run(500);
        System.out.println("outside " + host.outside);
        System.out.println(server.command("pickup"));
        host.run(3000);
        System.out.println(host.screen());
        System.out.println("share visible " + host.find("share_job"));
        host.tap("share_job");
        host.run(2000);
        System.out.println("outside " + host.outside);
        System.out.println(server.command("finish"));
        host.until(() -> host.front() instanceof FinishJobActivity, 10000);
        System.out.println(host.screen());
        ((android.widget.RatingBar) host.find("rating_bar")).setRating(4);
        host.type("message_edt", "good");
        host.tap("rating_btn");
        host.until(() -> host.front() instanceof MainActivity, 10000);
        System.out.println(host.screen());
        System.out.println(server.command("jobs"));
    }

    private static com.google.android.gms.maps.GoogleMap map(android.app.Activity a) {
        try {
            java.lang.reflect.Field f = DriverAcceptActivity.class.getDeclaredField("mGoogleMap");
            f.setAccessible(true);
            return (com.google.android.gms.maps.GoogleMap) f.get(a);
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
