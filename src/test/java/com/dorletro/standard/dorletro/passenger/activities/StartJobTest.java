package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1, the start: splash, permissions, then login, the main screen, or the disconnect dialog. */
public class StartJobTest extends AppTestBase {

    @Test
    public void newInstallGoesToLogin() {
        host.start();
        assertTrue(host.until(() -> host.front() instanceof LoginActivity, 10000));
    }

    @Test
    public void savedTokenLogsOnToTheMainScreen() {
        knownPassenger("0901111222", "Lan", "lan@example.com");
        host.start();
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 10000));
    }

    @Test
    public void unknownTokenGoesToLogin() {
        TaxiApp.getInstance().getAppPreferences().putToken("not-a-token");
        host.start();
        assertTrue(host.until(() -> host.front() instanceof LoginActivity, 10000));
    }

    @Test
    public void noNetworkShowsTheDisconnectDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        host.start();
        host.run(500);
        assertTrue(host.dialog() != null && host.screen().contains(RuntimeEnvironment.getApplication().getString(R.string.lost_connection_content)));
    }
}
