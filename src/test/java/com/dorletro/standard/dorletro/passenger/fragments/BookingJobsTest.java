/*
 * UI tests that drive the booking screen through the inherited host and server, with geocoding
 * answered by ShadowGeocoderHost. Before each test, two places are registered with the host and
 * the device is put at the first, so the pickup field fills with it. start brings a known
 * passenger to MainActivity, closes the ads slideshow if it shows, and returns the booking
 * fragment. The tests book, rebook and cancel, choose addresses from favourites and the map, check
 * tab prices and the button label, the vehicle-type cache, dialogs that need a drop-off, and a
 * schedule that blocks a booking.
 */
package com.dorletro.standard.dorletro.passenger.fragments;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.ShadowGeocoderHost;
import com.dorletro.standard.dorletro.passenger.activities.FindingTaxiActivity;
import com.dorletro.standard.dorletro.passenger.activities.MainActivity;
import com.dorletro.standard.dorletro.passenger.activities.SelectAddressActivity;
import com.dorletro.standard.dorletro.passenger.activities.SelectAddressOnMapActivity;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.Vehicle;
import com.dorletro.standard.dorletro.passenger.models.requests.BookScheduleRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.CancelJobRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.LogonRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.TokenRequestModel;
import com.dorletro.standard.dorletro.passenger.models.responses.AmountAllVehicleTypesResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.LogonResponse;
import com.dorletro.standard.dorletro.passenger.uis.PromotionCodeDialog;
import com.dorletro.standard.dorletro.passenger.uis.RemoveScheduleJobDialog;
import com.dorletro.standard.dorletro.passenger.uis.SchedulerDialog;
import com.dorletro.standard.dorletro.passenger.uis.SlidingImageDialog;
import com.dorletro.standard.dorletro.passenger.utils.AppPreferences;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 3 to 5: the booking screen, choosing addresses, and booking up to finding a taxi; then the rules they rest on. */
@Config(shadows = ShadowGeocoderHost.class)
public class BookingJobsTest extends AppTestBase {
    /**
     * The device position, which becomes the pickup. It is also the scheduled pickup in the last
     * test, where it is sent in millionths of a degree.
     */
    private static final double LAT = 10.7626, LNG = 106.6602;

    @Before
    public void device() {
        // The address table is static on the shadow class, so it is cleared before each test to
        // keep places from an earlier test out.
        ShadowGeocoderHost.addresses.clear();
        // Each place pairs coordinates with the address the geocoder returns for them; the second
        // is the drop-off the tests choose.
        host.place(LAT, LNG, "12 Ly Thuong Kiet, District 10");
        host.place(10.7725, 106.6980, "Ben Thanh Market, District 1");
        host.position(LAT, LNG);
    }

    /** The booking screen of a known passenger, the ads slideshow closed. */
    private BookVehicleFragment start(String phone) {
        knownPassenger(phone, "Lan", "lan@example.com");
        host.start();
        // MainActivity showing the geocoded pickup is taken as the sign that location and
        // geocoding have finished; the wait allows up to 15 s.
        assertTrue(host.until(() -> host.front() instanceof MainActivity && text("from_address_tv").startsWith("12 Ly"), 15000));
        // The slideshow may or may not appear, so start waits up to 2 s for it and taps skip only
        // if it shows.
        if (host.until(() -> host.dialog() instanceof SlidingImageDialog, 2000)) host.tap("skip_tv");
        host.run(300);
        // The booking fragment is tagged with the call-taxi menu id turned into a string, so it is
        // found by that tag.
        return (BookVehicleFragment) ((MainActivity) host.front()).getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.menu_call_taxi));
    }

    private GoogleMap map(android.support.v4.app.FragmentManager fm, int id) {
        // getMapAsync answers through a callback, so the map is caught in a one-slot array and
        // host.run(50) lets the callback happen; if it has not arrived, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fm.findFragmentById(id)).getMapAsync(m -> map[0] = m);
        host.run(50);
        return map[0];
    }

    @Test
    public void bookATaxiThenRebookAndCancel() {
        BookVehicleFragment booking = start("0902000001");
        assertEquals(2, ((TabLayout) host.find("tab_layout")).getTabCount());
        GoogleMap map = map(booking.getChildFragmentManager(), R.id.map_fragment);
        // Cars carry a Vehicle tag while the other markers have none. The loop keeps the last
        // tagged marker, and if none is tagged, car stays null and the click fails.
        assertTrue(host.until(() -> map.getMarkers().size() >= 3, 5000));
        // a car's info window shows its driver
        Marker car = null;
        for (Marker m : map.getMarkers()) if (m.getTag() != null) car = m;
        map.clickMarker(car);
        // The info window puts TaxiNo in the driver name field and the plate in the place field.
        View info = map.getInfoWindowAdapter().getInfoContents(car);
        assertEquals(((Vehicle) car.getTag()).getTaxiNo(), ((TextView) info.findViewById(R.id.driver_name_tv)).getText().toString());
        assertEquals(((Vehicle) car.getTag()).getPlate(), ((TextView) info.findViewById(R.id.place_tv)).getText().toString());
        map.clickInfoWindow(car);
        // closed before the driver's photo comes, it stays closed
        car.hideInfoWindow();
        // Waits 1.5 s for the photo load to finish; the window must stay hidden when it does.
        host.run(1500);
        assertFalse(car.isInfoWindowShown());
        // a car with no photo address shows the placeholder
        Marker noPhoto = map.addMarker(new MarkerOptions().position(new LatLng(LAT, LNG)));
        // A Vehicle parsed with an empty Url takes the no-photo path. The marker is removed
        // afterwards so later marker counts are unchanged.
        noPhoto.setTag(new Gson().fromJson("{\"Id\":999,\"TaxiNo\":\"T9\",\"Plate\":\"51A-99999\",\"Url\":\"\"}", Vehicle.class));
        map.clickMarker(noPhoto);
        assertTrue(noPhoto.isInfoWindowShown());
        noPhoto.remove();

        dropOffBenThanh();
        assertEquals("Ben Thanh Market, District 1", text("to_address_tv"));
        // The server's fare for this route, shown with a thousands comma and the đ sign.
        assertEquals("48,000đ", text("item_tab_money_tv"));
        // The remark is typed in a dialog and appears on the booking screen only after positive
        // confirms it.
        host.tap("remark_tv");
        host.type("input_content_edt", "Gate 2");
        host.tap("positive_btn");
        assertEquals("Gate 2", text("remark_tv"));

        host.tap("book_car_btn");
        // Booking counts as done once FindingTaxiActivity is in front and the current job has a
        // server id.
        assertTrue(host.until(() -> host.front() instanceof FindingTaxiActivity && !TaxiApp.getInstance().getCurrentJob().getId().isEmpty(), 5000));
        assertTrue(server.command("jobs").contains("to Ben Thanh Market"));
        // The pending command makes the finding screen offer rebook and show the order_pending
        // text.
        server.command("pending");
        assertTrue(host.until(() -> host.find("rebook_btn") != null, 5000));
        assertEquals(host.front().getString(R.string.order_pending), text("message_fail_tv"));
        host.tap("rebook_btn");
        // Rebooking waits until the cancel button appears and the server's job list shows status
        // 1.
        assertTrue(host.until(() -> host.find("cancel_job_btn") != null && server.command("jobs").contains("status 1"), 5000));
        host.tap("cancel_job_btn");
        host.tap("positive_btn");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 5000));
        // After cancel and its confirmation, the server no longer lists a job for this passenger.
        assertFalse(server.command("jobs").contains("passenger 0902000001"));
    }

    @Test
    public void addressesFromHistoryFavouriteAndMap() {
        knownPassenger("0902000002", "Lan", "lan@example.com");
        // A job is booked from Ben Thanh and cancelled at once before the app starts, so that
        // address is already in the passenger's history.
        TaxiApp.getInstance().getTempJob().setFromAddress("Ben Thanh Market, District 1");
        TaxiApp.getInstance().getTempJob().setFromLatitude(10.7725);
        TaxiApp.getInstance().getTempJob().setFromLongitude(106.6980);
        TaxiApp.getInstance().getTempJob().setVehicleTypeId(1);
        String job = RetrofitAdapter.getApi().bookVehicle(new RequestMode(new com.dorletro.standard.dorletro.passenger.models.requests.BookVehicleRequest()))
                .toBlocking().first().getData(com.dorletro.standard.dorletro.passenger.models.responses.CreateJobResponse.class).getJobId();
        RetrofitAdapter.getApi().cancelJob(new RequestMode(new CancelJobRequest(job, 1, ""))).toBlocking().first();
        TaxiApp.getInstance().resetJob();
        host.start();
        assertTrue(host.until(() -> host.front() instanceof MainActivity && text("from_address_tv").startsWith("12 Ly"), 15000));
        if (host.until(() -> host.dialog() instanceof SlidingImageDialog, 2000)) host.tap("skip_tv");

        // Opening the drop-off picker shows the favourite container; tapping it marks the history
        // address, which getHistoryAddressList then reports with IsFavorite true.
        host.tap("to_address_tv");
        assertTrue(host.until(() -> host.find("favorite_container_ll") != null, 3000));
        host.tap("favorite_container_ll");
        host.run(500);
        assertTrue(RetrofitAdapter.getApi().getHistoryAddressList(new TokenRequestModel()).toBlocking().first().getData().contains("\"IsFavorite\":true"));
        // Choosing the address by its text returns to MainActivity with it as the drop-off.
        host.tap("Ben Thanh Market");
        assertTrue(host.until(() -> host.front() instanceof MainActivity && text("to_address_tv").startsWith("Ben Thanh"), 5000));

        // pick the pickup on the map: the centre pin over the camera's target, named by the geocoder
        host.tap("from_address_tv");
        assertTrue(host.until(() -> host.front() instanceof SelectAddressActivity, 3000));
        host.tap("show_map_img");
        assertTrue(host.until(() -> host.front() instanceof SelectAddressOnMapActivity, 3000));
        GoogleMap map = map(((SelectAddressOnMapActivity) host.front()).getSupportFragmentManager(), R.id.map);
        // Moving the camera to the registered Ben Thanh point lets the screen name the new target;
        // the test waits until both the name and an enabled select button appear.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10.7725, 106.6980), 16));
        assertTrue(host.until(() -> text("address_tv").startsWith("Ben Thanh") && host.find("select_btn").isEnabled(), 3000));
        host.tap("select_btn");
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 3000));
        assertEquals("Ben Thanh Market, District 1", text("from_address_tv"));
        // The chosen point is written to the temp job's pickup latitude, to within 1e-9.
        assertEquals(10.7725, TaxiApp.getInstance().getTempJob().getFromLatitude(), 1e-9);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void pricesOnTheTabs() {
        BookVehicleFragment booking = start("0902000003");
        // The single amount is for vehicle type 2. Tab 0 gets none, so its price is hidden and its
        // amount tag is 0, while tab 1 shows 123,000đ.
        AmountAllVehicleTypesResponse one = new Gson().fromJson("{\"VehicleTypeId\":2,\"Amount\":123000}", AmountAllVehicleTypesResponse.class);
        booking.setAmountForTabLayout(Collections.singletonList(one));
        TabLayout tabs = booking.mTabLayout;
        assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.item_tab_money_tv).getVisibility());
        assertEquals(0, tabs.getTabAt(0).getCustomView().getTag(R.string.amount_set_tag));
        assertEquals("123,000đ", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.item_tab_money_tv)).getText().toString());
        // Selecting the priced tab makes its amount the booking amount that getAmount returns.
        tabs.getTabAt(1).select();
        host.run(100);
        // the tab bar holds its image, name and price
        View price = tabs.getTabAt(1).getCustomView().findViewById(R.id.item_tab_money_tv);
        // Window coordinates check that the price has height and lies vertically inside the tab
        // bar; native graphics give the text a real measured size.
        int[] at = new int[2], bar = new int[2];
        price.getLocationInWindow(at);
        tabs.getLocationInWindow(bar);
        assertTrue(price.getHeight() > 0 && at[1] >= bar[1] && at[1] + price.getHeight() <= bar[1] + tabs.getHeight());
        assertEquals(123000, booking.getAmount());
        assertEquals(booking.getString(R.string.book_vehicle), text("book_car_btn"));
        // With a scheduler id on the temp job, the same prices change the button to the update
        // text. Null prices ask for a drop-off instead and hide the price again.
        TaxiApp.getInstance().getTempJob().setSchedulerId("7");
        booking.setAmountForTabLayout(Collections.singletonList(one));
        assertEquals(booking.getString(R.string.update), text("book_car_btn"));
        booking.setAmountForTabLayout(null);
        assertEquals(booking.getString(R.string.choose_your_drop_off), text("book_car_btn"));
        assertEquals(View.GONE, tabs.getTabAt(1).getCustomView().findViewById(R.id.item_tab_money_tv).getVisibility());
    }

    @Test
    public void vehicleTypesCachedUntilTheUpdateTimeChanges() {
        knownPassenger("0902000004", "Lan", "lan@example.com");
        // The vehicle-type update time the server reports at logon.
        int updated = RetrofitAdapter.getApi().logon(new RequestMode(new LogonRequest())).toBlocking().first()
                .getData(LogonResponse.class).getLastTimeVehicleTypeUpdate();
        AppPreferences preferences = TaxiApp.getInstance().getAppPreferences();
        // A cached list holding one type the server does not send, stamped with that same time, is
        // shown as it is, so the cache is used.
        preferences.setVehicleTypeList("[{\"VehicleTypeId\":1,\"VName\":\"Xe cu\",\"EName\":\"Old car\"}]");
        preferences.putInt(AppPreferences.LAST_TIME_VEHICLE_TYPE_UPDATE, updated);
        host.start();
        assertTrue(host.until(() -> host.front() instanceof MainActivity && host.find("Old car") != null, 10000));
        // An older stamp makes the app fetch the types again on restart; the server's list then
        // replaces the cached one both on screen and in preferences.
        preferences.putInt(AppPreferences.LAST_TIME_VEHICLE_TYPE_UPDATE, updated - 1);
        host.restart();
        assertTrue(host.until(() -> host.front() instanceof MainActivity && host.find("7-seat taxi") != null, 10000));
        assertNull(host.find("Old car"));
        assertTrue(preferences.getVehicleTypeList().contains("7-seat taxi"));
    }

    @Test
    public void promotionAndScheduleNeedADropOff() {
        start("0902000005");
        // With no drop-off chosen, tapping promotion and scheduler opens neither dialog.
        host.tap("promotion_tv");
        host.tap("scheduler_tv");
        host.run(300);
        assertFalse(host.dialog() instanceof PromotionCodeDialog || host.dialog() instanceof SchedulerDialog);

        dropOffBenThanh();
        host.tap("promotion_tv");
        // Waits until the spinner, filled from the server, has more than one entry, then picks the
        // WELCOME code by typing it.
        assertTrue(host.until(() -> ((Spinner) host.find("promotion_spinner")).getCount() > 1, 3000));
        assertTrue(host.type("promotion_spinner", "WELCOME"));
        host.tap("positive_btn");
        assertEquals("WELCOME", text("promotion_tv"));
        host.tap("scheduler_tv");
        assertTrue(host.dialog() instanceof SchedulerDialog);
        // Closing the scheduler dialog with negative leaves the scheduler field empty.
        host.tap("negative_btn");
        assertEquals("", text("scheduler_tv"));
        // Once the drop-off is cleared, the book button opens SelectAddressActivity instead of
        // booking.
        host.tap("clear_to_address_ll");
        host.tap("book_car_btn");
        assertTrue(host.until(() -> host.front() instanceof SelectAddressActivity, 3000));
    }

    @Test
    public void prepareBookingAsksToRemoveABlockingSchedule() {
        BookVehicleFragment booking = start("0902000006");
        // A scheduled job 30 minutes ahead from the same pickup is created directly through the
        // API, with coordinates in millionths of a degree.
        RetrofitAdapter.getApi().bookVehicleBySchedule(new RequestMode(new BookScheduleRequest(System.currentTimeMillis() + 30 * 60000,
                (int) (LAT * 1E6), (int) (LNG * 1E6), "12 Ly Thuong Kiet", 0, 0, "", "", "", 0, 1, 0, false))).toBlocking().first();
        dropOffBenThanh();
        host.tap("book_car_btn");
        assertTrue(host.until(() -> host.dialog() instanceof RemoveScheduleJobDialog, 5000));
        // Declining the removal dialog keeps the passenger on MainActivity without booking.
        host.tap("negative_btn");
        host.run(300);
        assertTrue(host.front() instanceof MainActivity);
        host.tap("book_car_btn");
        assertTrue(host.until(() -> host.dialog() instanceof RemoveScheduleJobDialog, 5000));
        // Accepting removes the blocking schedule and the booking goes through, leaving the
        // schedule list as an empty JSON array.
        host.tap("positive_btn");
        assertTrue(host.until(() -> host.front() instanceof FindingTaxiActivity && !TaxiApp.getInstance().getCurrentJob().getId().isEmpty(), 5000));
        assertEquals("[]", RetrofitAdapter.getApi().getScheduleList(new TokenRequestModel()).toBlocking().first().getData());
    }
}
