/*
 * Robolectric tests of the app's start path from host.start: a fresh install, a saved token for a
 * known passenger, an unknown token, leaving the app after the logo animation, and starting
 * without network. Each test asserts which activity ends up in front within a time limit.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Job 1, the start: splash, permissions, then login, the main screen, or the disconnect dialog. */
public class StartJobTest extends AppTestBase {

    @Test
    public void newInstallGoesToLogin() {
        host.start();
        assertTrue(host.until(() -> host.front() instanceof LoginActivity, 10000));
    }

    @Test
    public void leftDuringThePauseAfterTheLogoGoesOnOnReturn() {
        host.start();
        // Waits until logo_img has no animation or its animation has ended, so that away(2000)
        // falls in the pause after the logo.
        assertTrue(host.until(() -> host.find("logo_img").getAnimation() == null || host.find("logo_img").getAnimation().hasEnded(), 5000));
        host.away(2000);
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
    public void noNetworkWaitsOnTheDisconnectDialogUntilItComesBack() {
        host.network(false);
        host.start();
        host.run(500);
        assertTrue(host.dialog() != null && host.screen().contains(str(R.string.lost_connection_content)));
        // Without network, the splash stays in front behind the lost-connection dialog for three
        // more seconds; once the network returns, the app must carry on to login.
        host.run(3000);
        assertTrue(host.front() instanceof SplashActivity);
        host.network(true);
        assertTrue(host.until(() -> host.front() instanceof LoginActivity, 10000));
    }
}
