package com.dorletro.standard.dorletro.passenger.activities;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.LocalJob;
import com.dorletro.standard.dorletro.passenger.models.requests.BookVehicleRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.HistoryJobRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.UpdateDriverRatingRequest;
import com.dorletro.standard.dorletro.passenger.models.responses.CreateJobResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.HistoryJob;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 9 to 13 from the main screen's drawer: history, favourite trips, information, promotions, scheduled trips. */
public class ListJobsTest extends AppTestBase {

    /** Trips the passenger took, oldest first: each booked, driven and finished; a later booking closes the one before. */
    private void trips(int count) {
        String id = null;
        for (int k = 1; k <= count; k++) {
            LocalJob job = TaxiApp.getInstance().getTempJob();
            job.setFromAddress(k + " Le Loi, District 1");
            job.setFromLatitude(10.762622);
            job.setFromLongitude(106.660172);
            job.setToAddress("Ben Thanh Market, District 1");
            job.setToLatitude(10.7725);
            job.setToLongitude(106.698);
            job.setVehicleTypeId(1);
            id = RetrofitAdapter.getApi().bookVehicle(new RequestMode(new BookVehicleRequest())).toBlocking().first()
                    .getData(CreateJobResponse.class).getJobId();
            server.command("accept " + id);
            server.command("pickup " + id);
            server.command("move 10.768 106.68 " + id);
            server.command("finish " + id);
        }
        // the newest one rated on its finish screen, which closes it
        RetrofitAdapter.getApi().updateDriverRating(new RequestMode(new UpdateDriverRatingRequest(id, 5, "Good"))).toBlocking().first();
        TaxiApp.getInstance().resetJob();
    }

    private List<HistoryJob> history() {
        return RetrofitAdapter.getApi().getHistoryJobs(new RequestMode(new HistoryJobRequest(0))).toBlocking().first()
                .getDataByType(new TypeToken<List<HistoryJob>>() {
                }.getType());
    }

    private String text(String target) {
        return ((TextView) host.find(target)).getText().toString();
    }

    private void toMain() {
        host.start();
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 10000));
    }

    @Test
    public void historyPagesMarksFavouriteAndRatesATrip() {
        knownPassenger("0902000001", "Hoa", "hoa@example.com");
        trips(11);
        toMain();
        host.tap("menu_history");
        assertTrue(host.until(() -> host.find("from_address_tv:0") != null, 10000));
        assertEquals("11 Le Loi, District 1", text("from_address_tv:0"));
        RecyclerView list = (RecyclerView) host.find("recycler_view");
        assertEquals(10, list.getAdapter().getItemCount());
        host.scroll("recycler_view");
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 11, 10000));

        host.tap("favorite_image:1");
        assertTrue(host.until(() -> history().get(1).isFavorite(), 5000));

        host.tap("from_address_tv:1");
        assertTrue(host.until(() -> host.front() instanceof JobDetailHistoryActivity, 5000));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) host.front()).getSupportFragmentManager().findFragmentById(host.id("map_fragment")))
                .getMapAsync(m -> map[0] = m);
        assertTrue(host.until(() -> map[0].getMarkers().size() == 2 && map[0].getPolylines().size() == 1, 5000));
        assertEquals("Nguyen Van An", text("driver_name_tv"));
        host.tap("rating_btn");
        ((RatingBar) host.find("rating_bar")).setRating(4);
        host.type("input_content_edt", "Clean car");
        host.tap("positive_btn");
        assertTrue(host.until(() -> host.find("rating_btn") == null && history().get(1).getDriverRating() == 4, 5000));
    }
}
