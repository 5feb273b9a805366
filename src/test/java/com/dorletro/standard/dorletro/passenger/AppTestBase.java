package com.dorletro.standard.dorletro.passenger;

import android.view.View;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.activities.MainActivity;
import com.dorletro.standard.dorletro.passenger.activities.SelectAddressActivity;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.api.RetrofitAdapter;
import com.dorletro.standard.dorletro.passenger.models.LocalJob;
import com.dorletro.standard.dorletro.passenger.models.requests.BookVehicleRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.RequestMode;
import com.dorletro.standard.dorletro.passenger.models.requests.SendActiveCodeRequest;
import com.dorletro.standard.dorletro.passenger.models.requests.UpdateProfileRequest;
import com.dorletro.standard.dorletro.passenger.models.responses.CreateJobResponse;
import com.dorletro.standard.dorletro.passenger.models.responses.RegisterPhoneResponse;
import com.dorletro.standard.dorletro.passenger.utils.AppPreferences;
import com.dorletro.standard.dorletro.passenger.utils.Constants;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import companyserver.CompanyServer;

import static org.junit.Assert.assertTrue;

/**
 * The app against the replacement of the company server in-process, with the host that plays
 * Android's part; each test starts from a new install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static CompanyServer server;
    protected Host host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CompanyServer();
        server.start(Constants.SERVER_IP, 60001, Constants.SERVER_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newInstall() {
        TaxiApp.getInstance().resetJob();
        host = new Host();
    }

    @After
    public void closeApp() {
        host.close();
    }

    protected static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The text of the shown view with this id name (or text), or null where none shows. */
    protected String text(String target) {
        View v = host.find(target);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The text of the front screen's view with this id. */
    protected String text(int id) {
        return ((TextView) host.front().findViewById(id)).getText().toString();
    }

    /** A passenger saved by knownPassenger, from the start to the main screen. */
    protected void toMainScreen() {
        host.start();
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 10000));
    }

    /** Ben Thanh Market chosen as the drop-off on the booking screen, through the address search. */
    protected void dropOffBenThanh() {
        host.tap("to_address_tv");
        assertTrue(host.until(() -> host.front() instanceof SelectAddressActivity, 3000));
        host.type("input_address_autocomplete", "ben thanh");
        assertTrue(host.until(() -> host.find("Ben Thanh Market") != null, 3000));
        host.tap("Ben Thanh Market");
        assertTrue(host.until(() -> host.front() instanceof MainActivity && host.find("item_tab_money_tv") != null, 5000));
    }

    /** A 4-seat booking from the pickup to Ben Thanh Market, sent through the app's api as the booking screen sends it. */
    protected String booked(String from, double latitude, double longitude) {
        LocalJob job = TaxiApp.getInstance().getTempJob();
        job.setFromAddress(from);
        job.setFromLatitude(latitude);
        job.setFromLongitude(longitude);
        job.setToAddress("Ben Thanh Market, District 1");
        job.setToLatitude(10.7725);
        job.setToLongitude(106.698);
        job.setVehicleTypeId(1);
        String id = RetrofitAdapter.getApi().bookVehicle(new RequestMode(new BookVehicleRequest())).toBlocking().first()
                .getData(CreateJobResponse.class).getJobId();
        TaxiApp.getInstance().resetJob();
        return id;
    }

    /** A known passenger whose token is saved, as after an earlier activation and profile. */
    protected String knownPassenger(String phone, String name, String email) {
        AppPreferences preferences = TaxiApp.getInstance().getAppPreferences();
        RegisterPhoneResponse registered = RetrofitAdapter.getApi().passengerRegister(new RequestMode(
                new RegisterPhoneRequest("device", phone, name, email))).toBlocking().first().getData(RegisterPhoneResponse.class);
        TaxiApp.getInstance().setToken(registered.getToken());
        String token = RetrofitAdapter.getApi().sendActiveCode(new RequestMode(new SendActiveCodeRequest(server.codeFor(phone), "", "")))
                .toBlocking().first().getData(RegisterPhoneResponse.class).getToken();
        TaxiApp.getInstance().setToken(token);
        RetrofitAdapter.getApi().updateProfile(new RequestMode(new UpdateProfileRequest(phone, name, email))).toBlocking().first();
        preferences.putToken(token);
        preferences.setRegisteredPhone(phone);
        preferences.putString(AppPreferences.KEY_PREFS_FULL_NAME, name);
        preferences.putString(AppPreferences.KEY_PREFS_EMAIL, email);
        return token;
    }
}
