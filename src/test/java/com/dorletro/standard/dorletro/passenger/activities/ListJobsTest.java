/*
 * Runs the drawer screens of the main screen against the test server: trip history, favourite
 * trips, information, promotions and scheduled trips, followed by the paging and edge rules they
 * rest on. Data is prepared without the UI: trips books and drives trips through server commands,
 * rates the newest over the API, then reads the pending pushes off a raw socket. history,
 * favourites, notifications and schedules read server state through the same Retrofit API, to
 * check what the screens sent. await asserts a host.until condition, using the screen text as the
 * failure message. Tests that switch passenger close the host and create a new one.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.Host;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.LocalJob;
import com.dorletro.standard.dorletro.passenger.models.requests.BookScheduleRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.CancelJobRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.GetNotificationRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.HistoryJobRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.MarkFavoriteRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.requests.UpdateDriverRatingRequest;
import com.dorletro.standard.dorletro.passenger.models.responses.AdsInformation;
import com.dorletro.standard.dorletro.passenger.models.responses.FavoriteJobResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.HistoryJob;
import com.dorletro.standard.dorletro.passenger.models.responses.SchedulerResponse;
import com.dorletro.standard.dorletro.passenger.utils.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 9 to 13 from the main screen's drawer: history, favourite trips, information, promotions, scheduled trips. */
public class ListJobsTest extends AppTestBase {

    /** Trips the passenger took, oldest first: each booked, driven and finished; a later booking closes the one before. */
    private void trips(int count) {
        // Trip k gets a from address that begins with k, so with three trips the third is the
        // newest. History lists the newest first, as the "11 ..." row 0 shows in the paging test.
        String id = null;
        for (int k = 1; k <= count; k++) {
            id = book(k + " Le Loi, District 1");
            server.command("accept " + id);
            server.command("pickup " + id);
            server.command("move 10.768 106.68 " + id);
            server.command("finish " + id);
        }
        // the newest one rated on its finish screen, which closes it
        RetrofitAdapter.getApi().updateDriverRating(new RequestMode(new UpdateDriverRatingRequest(id, 5, "Good"))).toBlocking().first();
        TaxiApp.getInstance().resetJob();
        // the trips' pushes (accept, pickup, finish) reached the device at the time
        try (Socket device = new Socket(Constants.SERVER_IP, Constants.SERVER_PORT)) {
            device.getOutputStream().write(("$" + TaxiApp.getInstance().getToken().toLowerCase() + "\r\n").getBytes());
            device.setSoTimeout(1500);
            while (device.getInputStream().read(new byte[8192]) > 0) {
                // read until the channel is quiet
            }
        } catch (IOException quiet) {
            // all read
        }
    }

    /**
     * Every booking starts from the same coordinates, and only the from address changes.
     */
    private String book(String from) {
        return booked(from, 10.762622, 106.660172);
    }

    private List<HistoryJob> history() {
        return history(0);
    }

    private List<HistoryJob> history(int page) {
        // The anonymous TypeToken subclass keeps the generic List type, so getDataByType can build
        // HistoryJob items.
        return RetrofitAdapter.getApi().getHistoryJobs(new RequestMode(new HistoryJobRequest(page))).toBlocking().first()
                .getDataByType(new TypeToken<List<HistoryJob>>() {
                }.getType());
    }

    private void await(Callable<Boolean> condition, long millis) {
        // The message is the screen dump, or "no screen" when no activity is in front, so a failed
        // wait shows what was showing.
        assertTrue(host.front() == null ? "no screen" : host.screen(), host.until(condition, millis));
    }

    private void toMain() {
        toMainScreen();
        // the one-time ads slideshow, put away
        await(() -> host.dialog() != null, 5000);
        host.back();
    }

    @Test
    public void historyPagesMarksFavouriteAndRatesATrip() throws IOException {
        knownPassenger("0902000001", "Hoa", "hoa@example.com");
        trips(11);
        toMain();
        host.tap("menu_history");
        await(() -> host.front() instanceof HistoryJobActivity && host.find("from_address_tv:0") != null, 10000);
        assertEquals("11 Le Loi, District 1", text("from_address_tv:0"));
        assertTrue(text("time_tv:0").endsWith(" today"));
        RecyclerView list = (RecyclerView) host.find("recycler_view");
        // Eleven trips give a first page of 10 rows, with the newest at index 0.
        assertEquals(10, list.getAdapter().getItemCount());
        // The star at index 1 marks the second-newest trip, which the server's history().get(1)
        // reflects.
        host.tap("favorite_image:1");
        await(() -> history().get(1).isFavorite(), 5000);

        host.tap("from_address_tv:1");
        await(() -> host.front() instanceof JobDetailHistoryActivity, 5000);
        // A one-element array lets the lambda store the map. The await then expects two markers
        // and one polyline on it.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) host.front()).getSupportFragmentManager().findFragmentById(host.id("map_fragment")))
                .getMapAsync(m -> map[0] = m);
        await(() -> map[0].getMarkers().size() == 2 && map[0].getPolylines().size() == 1, 5000);
        assertEquals("Nguyen Van An", text("driver_name_tv"));
        host.tap("rating_btn");
        assertTrue(host.type("rating_bar", "4"));
        host.type("input_content_edt", "Clean car");
        host.tap("positive_btn");
        // The rating button disappears and the server stores 4 for history row 1.
        await(() -> host.find("rating_btn") == null && history().get(1).getDriverRating() == 4, 5000);

        host.tap("back_img");
        await(() -> host.front() instanceof HistoryJobActivity, 5000);
        pageFailsThenComes(list);
        host.scroll("recycler_view");
        host.run(500);
        // The eleventh row, the oldest trip, appears only after the page load that failed has been
        // retried.
        assertTrue(host.screen().contains("[from_address_tv] 1 Le Loi, District 1"));
    }

    /** The next page fails to come while the server is out of reach; the next swipe brings it. */
    private void pageFailsThenComes(RecyclerView list) throws IOException {
        // before + 1 holds only when the next page has exactly one item, as with 11 trips or 11
        // favourites and 10 per page.
        int before = list.getAdapter().getItemCount();
        server.stop();
        host.scroll("recycler_view");
        host.run(1500);
        // The server restarts on SERVER_IP and SERVER_PORT together with port 60001. Scrolling
        // back to the top before swiping again gives the list a fresh scroll to the end.
        server.start(Constants.SERVER_IP, 60001, Constants.SERVER_PORT);
        list.scrollToPosition(0);
        host.run(300);
        host.scroll("recycler_view");
        await(() -> list.getAdapter().getItemCount() == before + 1, 5000);
    }

    @Test
    public void favouriteTripsUnmarkAndBookAgain() {
        knownPassenger("0902000002", "Minh", "minh@example.com");
        trips(3);
        // subList(1, 3) marks history rows 1 and 2, which are trips 2 and 1. The favourites screen
        // then lists trip 2 first.
        for (HistoryJob job : history().subList(1, 3)) {
            RetrofitAdapter.getApi().markJobFavorite(new RequestMode(new MarkFavoriteRequest(true, job.getJobId()))).toBlocking().first();
        }
        toMain();
        host.tap("menu_favorite_trip");
        await(() -> host.front() instanceof FavoriteTripActivity && host.find("from_address_tv:1") != null, 10000);
        assertEquals("2 Le Loi, District 1", text("from_address_tv:0"));
        host.tap("delete_tv:0");
        // Deleting row 0 leaves one favourite on the server and one row on the screen.
        await(() -> host.find("from_address_tv:1") == null && favourites().size() == 1, 5000);

        host.tap("booking_tv:0");
        await(() -> host.front() instanceof MainActivity && host.find("Book a taxi") != null, 5000);
        host.tap("book_car_btn");
        // The booking from the favourite is checked through the server's job list, which must show
        // that trip's from address.
        await(() -> host.front() instanceof FindingTaxiActivity && server.command("jobs").contains("from 1 Le Loi, District 1 to Ben Thanh"), 10000);
    }

    private List<FavoriteJobResponse> favourites() {
        return RetrofitAdapter.getApi().getJobFavorite(new RequestMode(new HistoryJobRequest(0))).toBlocking().first()
                .getDataByType(new TypeToken<List<FavoriteJobResponse>>() {
                }.getType());
    }

    private void firebaseMessage() {
        Map<String, String> data = new HashMap<>();
        // Only a title is sent in the message data.
        data.put("title", "New 7-seat taxis");
        host.firebaseMessage(data);
    }

    @Test
    public void informationNewOnlyReadAndDelete() {
        knownPassenger("0902000003", "Lan", "lan@example.com");
        toMain();
        firebaseMessage();
        host.tap("menu_hot_information");
        await(() -> host.front() instanceof InformationActivity && host.find("title_tv:1") != null, 10000);
        assertEquals("New 7-seat taxis", text("title_tv:0"));
        // Tapping the welcome item only marks it read. The unread Firebase item keeps notify_img
        // on the main screen.
        host.tap("Welcome"); // no page to open: only read
        host.back();
        await(() -> host.front() instanceof MainActivity && host.find("notify_img") != null, 5000);

        host.tap("notify_img");
        await(() -> host.front() instanceof InformationActivity && host.find("title_tv:0") != null, 10000);
        // Opened from notify_img, the screen lists only unread items. After the one unread item
        // has been opened, the list is empty and notify_img disappears.
        assertTrue(host.find("title_tv:1") == null); // only the unread one
        host.tap("title_tv:0");
        await(() -> host.front() instanceof InformationDetailActivity, 5000);
        host.back();
        await(() -> host.front() instanceof InformationActivity && host.find("history_empty_container_ll") != null, 10000);
        host.back();
        await(() -> host.front() instanceof MainActivity && host.find("notify_img") == null, 5000);

        host.tap("menu_hot_information");
        await(() -> host.front() instanceof InformationActivity && host.find("title_tv:1") != null, 10000);
        host.tap("delete_img:0");
        // Deleting row 0, the newer item, leaves only the welcome item on the server.
        await(() -> host.find("title_tv:1") == null && notifications().size() == 1, 5000);
        assertEquals("Welcome", text("title_tv:0"));
    }

    @Test
    public void firebaseNotificationOpensInformation() {
        knownPassenger("0902000004", "Tuan", "tuan@example.com");
        firebaseMessage(); // no screen in front: a notification
        // With no activity in front, the message becomes a notification. Opening it shows
        // InformationActivity, and back returns to the main screen.
        assertTrue(host.notification());
        await(() -> host.front() instanceof InformationActivity && host.find("title_tv:1") != null, 10000);
        host.back();
        await(() -> host.front() instanceof MainActivity, 10000);
    }

    private List<AdsInformation> notifications() {
        return RetrofitAdapter.getApi().getNotifications(new RequestMode(new GetNotificationRequest(false))).toBlocking().first()
                .getDataByType(new TypeToken<List<AdsInformation>>() {
                }.getType());
    }

    @Test
    public void promotionsWithDiscountAndDate() {
        knownPassenger("0902000005", "Nam", "nam@example.com");
        toMain();
        host.tap("menu_promotion");
        await(() -> host.front() instanceof PromotionListActivity && host.find("promotion_code_tv:1") != null, 10000);
        // The L suffix keeps 30 × 86400000 = 2592000000 ms in long range, since it is larger than
        // Integer.MAX_VALUE.
        String in30Days = new SimpleDateFormat("dd/MM").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertTrue(host.screen(), host.screen().contains("[promotion_code_tv] WELCOME\n[money_tv] Discount 20,000 đ\nValid until\n[time_expire_tv] " + in30Days));
        assertTrue(host.screen(), host.screen().contains("[promotion_code_tv] HALF50"));
        assertTrue(host.screen(), host.screen().contains("[money_tv] Discount 50%, up to 50,000 đ"));
    }

    private void pickTime(int hoursAhead) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, hoursAhead);
        // Types H:mm with the minute padded to two digits, for example "9:05". Only hour and
        // minute are typed, so an offset that passes midnight carries no date.
        assertTrue(host.type("time_picker", at.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", at.get(Calendar.MINUTE))));
        host.tap("positive_btn");
    }

    private List<SchedulerResponse> schedules() {
        return RetrofitAdapter.getApi().getScheduleList(new TokenRequestModel()).toBlocking().first()
                .getDataByType(new TypeToken<List<SchedulerResponse>>() {
                }.getType());
    }

    @Test
    public void scheduleTripsChangeATimeAndRemoveThem() {
        knownPassenger("0902000006", "Thu", "thu@example.com");
        // Stores a schedule 5 × 3600000 ms, five hours, ahead through the API, before the UI books
        // one from a favourite.
        RetrofitAdapter.getApi().bookVehicleBySchedule(new RequestMode(new BookScheduleRequest(System.currentTimeMillis() + 5 * 3600000L,
                106698000, 10772500, "Ben Thanh Market, District 1", 106660172, 10762622, "12 Le Loi, District 1", "", "", 0, 2, 0, false)))
                .toBlocking().first();
        trips(1);
        RetrofitAdapter.getApi().markJobFavorite(new RequestMode(new MarkFavoriteRequest(true, history().get(0).getJobId()))).toBlocking().first();
        toMain();
        host.tap("menu_favorite_trip"); // the trip's addresses from a favourite
        await(() -> host.front() instanceof FavoriteTripActivity && host.find("booking_tv:0") != null, 10000);
        host.tap("booking_tv:0");
        await(() -> host.front() instanceof MainActivity && host.find("Book a taxi") != null, 10000);
        host.tap("scheduler_tv");
        pickTime(2);
        host.tap("book_car_btn");
        await(() -> host.front() instanceof BookSchedulerVehicleActivity && host.find("Your scheduled trip has been booked") != null, 10000);
        host.tap("right_btn");
        await(() -> host.front() instanceof MainActivity, 5000);
        host.tap("menu_schedule_order_taxi");
        await(() -> host.front() instanceof SchedulerJobActivity && host.find("from_address_tv:0") != null, 10000);
        int before = schedules().get(0).getTime();
        host.tap("from_address_tv:0");
        pickTime(3);
        // Moving the pickup one hour later must raise the stored time by more than 3000, in
        // whatever units getTime returns.
        await(() -> schedules().get(0).getTime() - before > 3000, 5000);

        // A long tap starts selection on row 0, and a tap adds row 1, so a single remove with
        // confirmation deletes both.
        host.longTap("from_address_tv:0");
        host.tap("from_address_tv:1");
        host.tap("remove_tv");
        host.tap("positive_btn");
        await(() -> host.find("You have no scheduled trips") != null && schedules().isEmpty(), 10000);
    }

    // ---- the rules these jobs rest on

    @Test
    public void historyPagingEnd() {
        knownPassenger("0902000007", "Khoa", "khoa@example.com");
        // Ten trips fill exactly one page. The next load comes back empty, so all 10 rows stay,
        // and neither the empty panel nor the error row appears.
        trips(10); // one full page, then an empty one: the rows stay and no empty panel shows
        toMain();
        host.tap("menu_history");
        await(() -> host.front() instanceof HistoryJobActivity && host.find("from_address_tv:0") != null, 10000);
        RecyclerView list = (RecyclerView) host.find("recycler_view");
        host.scroll("recycler_view");
        host.run(1500);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(host.find("history_empty_container_ll") == null && host.find("error_ll") == null);

        // A fresh host with a passenger who has no trips shows the empty panel directly.
        host.close(); // another passenger, with no trips: shown as empty
        host = new Host();
        knownPassenger("0902000010", "Duc", "duc@example.com");
        toMain();
        host.tap("menu_history");
        await(() -> host.front() instanceof HistoryJobActivity && host.find("history_empty_container_ll") != null, 10000);
    }

    @Test
    public void favouritesNextPageAfterAFailureAndTwoQuickUnmarks() throws IOException {
        knownPassenger("0902000011", "Tam", "tam@example.com");
        // Marks both history pages, so all 11 trips become favourites and the favourites list also
        // needs a second page.
        trips(11);
        for (int page = 0; page < 2; page++) {
            for (HistoryJob job : history(page)) {
                RetrofitAdapter.getApi().markJobFavorite(new RequestMode(new MarkFavoriteRequest(true, job.getJobId()))).toBlocking().first();
            }
        }
        toMain();
        host.tap("menu_favorite_trip");
        await(() -> host.front() instanceof FavoriteTripActivity && host.find("from_address_tv:2") != null, 10000);
        RecyclerView list = (RecyclerView) host.find("recycler_view");
        pageFailsThenComes(list);
        list.scrollToPosition(0);
        host.run(300);
        // two rows unmarked before the first answer comes: those two go
        String third = text("from_address_tv:2");
        host.tap("delete_tv:0");
        host.tap("delete_tv:1");
        // Two deletes tapped before the first answer arrives remove two of the 11, leaving 9. The
        // former third row moves to index 0.
        await(() -> favourites().size() == 9 && third.equals(text("from_address_tv:0")), 5000);
    }

    @Test
    public void favouriteToggleAndCancelledTrips() {
        knownPassenger("0902000008", "Vy", "vy@example.com");
        trips(1);
        // The cancelled booking is newer than the one finished trip, so it takes history row 0.
        RetrofitAdapter.getApi().cancelJob(new RequestMode(new CancelJobRequest(book("2 Le Loi"), 1, "Changed plans"))).toBlocking().first();
        TaxiApp.getInstance().resetJob();
        toMain();
        host.tap("menu_history");
        await(() -> host.front() instanceof HistoryJobActivity && host.find("from_address_tv:1") != null, 10000);
        // a cancelled trip shows its status, has no star and opens no detail
        assertTrue(host.find("status_tv:0") != null && host.find("status_tv:1") == null && host.find("favorite_image:1") == null);
        host.tap("from_address_tv:0");
        host.run(500);
        assertTrue(host.front() instanceof HistoryJobActivity);
        // the star sends the new value each time
        host.tap("favorite_image:0");
        await(() -> history().get(1).isFavorite(), 5000);
        host.tap("favorite_image:0");
        await(() -> !history().get(1).isFavorite(), 5000);
        // a trip whose driver photo lies outside the driver folder opens without it
        JsonObject trip = new Gson().toJsonTree(history().get(1)).getAsJsonObject();
        trip.addProperty("Url", "http://127.0.0.1/img/a.jpg");
        host.front().startActivity(new Intent(host.front(), JobDetailHistoryActivity.class).putExtra("data", new Gson().fromJson(trip, HistoryJob.class)));
        await(() -> host.front() instanceof JobDetailHistoryActivity, 5000);
    }

    @Test
    public void scheduleTimeTooSoonIsRefused() {
        knownPassenger("0902000009", "Bao", "bao@example.com");
        toMain();
        // a pickup time chosen 16 minutes ahead, sent when less than 10 are left
        LocalJob job = TaxiApp.getInstance().getTempJob();
        job.setFromAddress("12 Le Loi, District 1");
        job.setFromLatitude(10.762622);
        job.setFromLongitude(106.660172);
        job.setVehicleTypeId(1);
        // The pickup time is 5 × 60000 ms, five minutes ahead, below the 15 minutes the expected
        // message asks for.
        job.setSchedulerTime(System.currentTimeMillis() + 5 * 60000L);
        host.front().startActivity(new Intent(host.front(), BookSchedulerVehicleActivity.class));
        await(() -> host.find("The pickup time must be at least 15 minutes from now") != null, 10000);
        assertTrue(host.find("left_button") == null);
        host.tap("right_btn");
        // The refused booking goes back to the main screen and stores no schedule.
        await(() -> host.front() instanceof MainActivity && schedules().isEmpty(), 5000);
    }
}
