/*
 * Robolectric tests that drive the passenger app's main screen through the shared host from
 * AppTestBase. The main helper seeds a known passenger and the operator-news flag, reaches the
 * main screen and dismisses the ads slideshow, so each test starts on a bare booking screen. One
 * test opens and closes the drawer, walks each menu entry to its activity and back, checks the
 * outside call and share intents and the notify icon, then presses back twice to leave. The other
 * test runs the six-step introduction tour after a rotation, then checks the pickup marker and the
 * show-introduction preference.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.AppTestBase;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.ShadowGeocoderHost;
import com.dorletro.standard.dorletro.passenger.uis.SlidingImageDialog;
import com.dorletro.standard.dorletro.passenger.utils.AppPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: the main screen (drawer, menu, notify icon, back twice) and the introduction tour. */
@Config(shadows = ShadowGeocoderHost.class)
public class MainScreenJobTest extends AppTestBase {

    /**
     * newInfo is stored as IS_NEW_INFO_FROM_OPERATOR before the main screen opens;
     * drawerMenuNotifyIconAndBackTwice passes true and then expects notify_img to be visible,
     * while guideShowsTheTourStepByStep passes false.
     */
    private void main(boolean newInfo) {
        knownPassenger("0903000001", "Mai", "mai@example.com");
        TaxiApp.getInstance().getAppPreferences().putBoolean(AppPreferences.IS_NEW_INFO_FROM_OPERATOR, newInfo);
        toMainScreen();
        // the ads slideshow shows over the booking screen; "don't show again" closes it
        assertTrue(host.until(() -> host.dialog() instanceof SlidingImageDialog, 5000));
        // Tapping skip_tv and then running the host for 300 ms lets the dismissal finish before
        // assertNull checks that no dialog is left.
        host.tap("skip_tv");
        host.run(300);
        assertNull(host.dialog());
    }

    /** The screen as the display shows it after the drawer's slide: drawing lets the slide finish. */
    private void drawn() {
        host.run(500);
        // Draws the front window's decor view into a 1x1 ARGB_8888 bitmap; only the drawing pass
        // matters here, and the pixels are thrown away.
        host.front().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // A short run after the draw lets any work posted during that pass complete before the
        // caller reads isDrawerOpen.
        host.run(50);
    }

    @Test
    public void drawerMenuNotifyIconAndBackTwice() {
        main(true);
        DrawerLayout drawer = (DrawerLayout) host.find("drawer_layout");
        Toolbar toolbar = (Toolbar) host.find("toolbar");
        // Clicks each ImageButton child of the toolbar instead of finding one by id; after this
        // the drawer must be open at START.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        drawn();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The drawer header must show the name and phone that main seeded through knownPassenger.
        assertEquals("Mai", ((TextView) host.find("username_tv")).getText().toString());
        assertEquals("0903000001", ((TextView) host.find("phone_number_tv")).getText().toString());
        // Back closes the open drawer instead of leaving the screen.
        host.back();
        drawn();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Pairs of a view id name and the simple class name of the activity that tapping it must
        // bring to the front.
        String[][] items = {{"menu_become_to_driver", "BecomeToDriverActivity"}, {"menu_favorite_trip", "FavoriteTripActivity"},
                {"menu_history", "HistoryJobActivity"}, {"menu_hot_information", "InformationActivity"},
                {"menu_info_app", "AboutAppActivity"}, {"menu_language", "LanguageActivity"},
                {"menu_promotion", "PromotionListActivity"}, {"menu_schedule_order_taxi", "SchedulerJobActivity"},
                {"avatar_img", "UpdateProfileActivity"}};
        for (String[] item : items) {
            // The id and the class name are passed as assertion messages, so a failure names the
            // entry that broke.
            assertTrue(item[0], host.tap(item[0]));
            assertTrue(item[1], host.until(() -> host.front().getClass().getSimpleName().equals(item[1]), 5000));
            // The opened activity is finished, and MainActivity must be in front again before the
            // next entry is tapped.
            host.front().finish();
            assertTrue(host.until(() -> host.front() instanceof MainActivity, 3000));
        }
        host.tap("menu_call_operation");
        host.tap("menu_share_app");
        host.run(300);
        // Both taps launch intents outside the app, which are recorded in host.outside in order:
        // the call item's action must contain CALL or DIAL, and the share item must come last,
        // wrapped in ACTION_CHOOSER.
        assertTrue(host.outside.get(host.outside.size() - 2).getAction().contains("CALL") || host.outside.get(host.outside.size() - 2).getAction().contains("DIAL"));
        assertEquals(Intent.ACTION_CHOOSER, host.outside.get(host.outside.size() - 1).getAction());

        assertEquals(View.VISIBLE, host.find("notify_img").getVisibility());
        host.tap("notify_img");
        assertTrue(host.until(() -> host.front() instanceof InformationActivity, 5000));
        // Opening from notify_img must send onlyNew=true; with a default of false, a missing extra
        // fails the test.
        assertTrue(host.front().getIntent().getBooleanExtra("onlyNew", false));
        host.front().finish();
        assertTrue(host.until(() -> host.front() instanceof MainActivity, 3000));

        // The first back must leave the activity running, not finishing; the second back must
        // empty the host's activity stack.
        host.back();
        host.run(300);
        assertFalse(host.front().isFinishing());
        host.back();
        host.run(300);
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void guideShowsTheTourStepByStep() {
        // ShadowGeocoderHost.addresses is static, so it is cleared before this test registers its
        // single place.
        ShadowGeocoderHost.addresses.clear();
        // The place and the device position use the same point, so the pickup marker checked at
        // the end must lie at latitude 10.7626.
        host.place(10.7626, 106.6602, "12 Ly Thuong Kiet, District 10");
        host.position(10.7626, 106.6602);
        main(false);
        host.rotate(); // the booking screen comes back with the activity
        host.run(500);
        host.tap("menu_guide");
        // Tour titles in the order the steps must appear; each step is checked and then dismissed
        // by tapping the tap-to-continue text.
        int[] titles = {R.string.intro_center_pin, R.string.intro_to_address, R.string.intro_tab_vehicle, R.string.intro_driver,
                R.string.intro_book_vehicle, R.string.intro_menu};
        for (int title : titles) {
            host.run(500);
            assertEquals(host.front().getString(title), ((TextView) host.find("intro_title_tv")).getText().toString());
            assertTrue(((TextView) host.find("intro_info_tv")).getText().length() > 0);
            assertNull(host.find("intro_title_tv:1"));
            assertNull(host.find(host.front().getString(title) + ":1"));
            assertTrue(host.tap(host.front().getString(R.string.lb_tap_to_continue)));
        }
        host.run(500);
        // Once the last step is dismissed, neither intro_title_tv nor center_pin may remain on
        // screen.
        assertNull(host.find("intro_title_tv"));
        assertNull(host.find("center_pin"));
        // A one-element array lets the getMapAsync lambda store the map, and host.run(100) gives
        // the callback time to deliver it.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((MainActivity) host.front()).getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.menu_call_taxi))
                .getChildFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> map[0] = m);
        host.run(100);
        boolean pickup = false;
        // The pickup marker is an untagged marker at the given latitude; == works because the same
        // literal 10.7626 was passed to host.place and host.position.
        for (Marker m : map[0].getMarkers()) pickup |= m.getTag() == null && m.getPosition().latitude == 10.7626;
        assertTrue(pickup);
        // The default is true, so only a stored false passes: finishing the tour must turn the
        // show-introduction preference off.
        assertFalse(TaxiApp.getInstance().getAppPreferences().getBoolean(AppPreferences.KEY_PREFS_SHOW_INTRODUCTION, true));
    }

}
