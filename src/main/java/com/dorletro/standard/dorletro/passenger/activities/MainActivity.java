/*
 * Hosts the main screen: a navigation drawer, a toolbar button that opens it, and one content
 * fragment, starting with BookVehicleFragment. init wires the toolbar, drawer toggle, header and
 * menu listener, then installs the first fragment through setupFragment, which also tracks
 * currentFragment. onResume refreshes the drawer header and the notify icon from app preferences
 * on every return to the screen. Menu items either start other activities or go back to the
 * booking fragment, and onBackPressed asks for a second press while a snackbar is showing before
 * clearing the temp job, stopping the background service and exiting.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.fragments.BaseFragment;
import com.dorletro.standard.dorletro.passenger.fragments.BookVehicleFragment;
import com.dorletro.standard.dorletro.passenger.message.EventMessage;

public class MainActivity extends BaseActivity {
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private Toolbar mToolbar;
    private View mNavHeader;
    /**
     * Fragment last installed by setupFragment. The guide item uses it to decide whether it can
     * reuse the booking fragment.
     */
    private BaseFragment currentFragment;
    private ImageView mNotifyImg;

    /**
     * Built once in onCreate. onBackPressed treats "currently shown" as "back was pressed
     * recently", which makes exit a two-press action.
     */
    private Snackbar mSnackbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Anchored on the drawer layout and tinted blue.
        mSnackbar = Snackbar.make(findViewById(R.id.drawer_layout), getString(R.string.press_again_to_exit), Snackbar.LENGTH_SHORT);
        mSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        init();
    }

    private void init() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rebuilds the options menu each time the drawer finishes opening or closing.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        // With the drawer indicator off, the toolbar shows the custom ic_nv_menu drawable. Its
        // clicks go to the navigation click listener below instead of the toggle's default
        // handling.
        toggle.setDrawerIndicatorEnabled(false);

        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_nv_menu, getTheme());
        toggle.setHomeAsUpIndicator(upArrow);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the drawer by hand because the disabled indicator no longer does it.
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        mDrawerLayout.setDrawerListener(toggle);
        // Synced after the toggle is attached so the toolbar icon matches the drawer's current
        // state.
        toggle.syncState();

        mNotifyImg = (ImageView) findViewById(R.id.notify_img);
        mNotifyImg.setOnClickListener(onClick);

        // The header is the first header view of the NavigationView. onResume later fills its
        // name, phone and point fields.
        mNavHeader = mNavigationView.getHeaderView(0);
        mNavHeader.findViewById(R.id.avatar_img).setOnClickListener(onClick);

        setupNavigationView();
        // Tags the booking fragment with the menu id as a string, which lets setupFragment detect
        // that it is already present.
        setupFragment(R.id.menu_call_taxi, new BookVehicleFragment());
    }

    private void setupNavigationView() {
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer is closed before any item is handled.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                switch (item.getItemId()) {
                    case R.id.menu_become_to_driver:
                        Intent becomeDriver = new Intent(MainActivity.this, BecomeToDriverActivity.class);
                        startActivity(becomeDriver);
                        break;
                    case R.id.menu_call_operation:
                        callToPhone("012 34 567 890");
                        break;
                    case R.id.menu_favorite_trip:
                        Intent intent = new Intent(MainActivity.this, FavoriteTripActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.menu_guide:
                        // Sets the preference flag first, then either replays the introduction on
                        // the booking fragment already shown or installs a new one.
                        TaxiApp.getInstance().getAppPreferences().putBoolean("show_introduction_app", true);
                        if (currentFragment != null && currentFragment instanceof BookVehicleFragment) {
                            ((BookVehicleFragment) currentFragment).showIntroduction();
                        } else {
                            // setupFragment keeps a fragment tagged with R.id.menu_call_taxi
                            // that is already attached, so this only replaces another fragment.
                            setupFragment(R.id.menu_call_taxi, new BookVehicleFragment());
                        }
                        break;
                    case R.id.menu_history:
                        Intent history = new Intent(MainActivity.this, HistoryJobActivity.class);
                        startActivity(history);
                        break;
                    case R.id.menu_hot_information:
                        Intent hotInfo = new Intent(MainActivity.this, InformationActivity.class);
                        startActivity(hotInfo);
                        break;
                    case R.id.menu_info_app:
                        Intent infoApp = new Intent(MainActivity.this, AboutAppActivity.class);
                        startActivity(infoApp);
                        break;
                    case R.id.menu_language:
                        Intent language = new Intent(MainActivity.this, LanguageActivity.class);
                        startActivity(language);
                        break;
                    case R.id.menu_promotion:
                        Intent promotion = new Intent(MainActivity.this, PromotionListActivity.class);
                        startActivity(promotion);
                        break;
                    case R.id.menu_schedule_order_taxi:
                        Intent schedule = new Intent(MainActivity.this, SchedulerJobActivity.class);
                        startActivity(schedule);
                        break;
                    case R.id.menu_share_app:
                        shareLink();
                        break;
                }
                // Returns true for every item, including ids not handled by the switch.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Header values fall back to defaults: the new_user string when no name is stored, and 0
        // points formatted through the point string.
        if (mNavHeader != null) {
            ((TextView) mNavHeader.findViewById(R.id.username_tv)).setText(TaxiApp.getInstance().getAppPreferences().getString("register_full_name", getString(R.string.new_user)));
            ((TextView) mNavHeader.findViewById(R.id.phone_number_tv)).setText(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone());
            ((TextView) mNavHeader.findViewById(R.id.point_tv)).setText(getString(R.string.point, TaxiApp.getInstance().getAppPreferences().getInt("points", 0)));
        }
        // The notify icon is visible only while the "is_new_info_from_operator" flag is true, and
        // this is rechecked on each resume.
        if (TaxiApp.getInstance().getAppPreferences().getBoolean("is_new_info_from_operator", false)) {
            mNotifyImg.setVisibility(View.VISIBLE);
        } else {
            mNotifyImg.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the drawer, then replaces the content frame only if no fragment with the tag
     * String.valueOf(id) exists. For example, a second call with R.id.menu_call_taxi while that
     * fragment is attached returns early and leaves currentFragment unchanged.
     */
    private void setupFragment(int id, BaseFragment fragment) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        if (getSupportFragmentManager().findFragmentByTag(id + "") != null) {
            // Restored with the activity, as after a rotation: that fragment is the current one.
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(id + "");
            return;
        }
        currentFragment = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame_layout, currentFragment, id + "")
                .commit();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.avatar_img) {
                Intent intent = new Intent(MainActivity.this, UpdateProfileActivity.class);
                startActivity(intent);
            } else if (view.getId() == R.id.notify_img) {
                // The flag is checked again on click, so tapping does nothing once the flag is
                // false. The "onlyNew" extra asks InformationActivity to open in that mode.
                if (TaxiApp.getInstance().getAppPreferences().getBoolean("is_new_info_from_operator", false)) {
                    Intent intent = new Intent(MainActivity.this, InformationActivity.class);
                    intent.putExtra("onlyNew", true);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void handleDisconnectNetwork() {
        // Closes an open drawer before showing the disconnect dialog.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        showDisconnectDialog();
    }

    @Override
    public void onEvent(EventMessage event) {
        super.onEvent(event);
        // Events arriving after the activity is finishing or destroyed are ignored. Otherwise the
        // view change is posted to the UI thread so it is valid whatever thread delivered the
        // event.
        if (isFinishing() || isDestroyed()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Changes the icon background only. Its visibility is still controlled in
                // onResume.
                mNotifyImg.setBackgroundResource(R.drawable.ic_new_notify);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise, the first press shows the snackbar, and a
        // second press while it is still visible exits. Once the snackbar has hidden, the next
        // press just shows it again.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (!mSnackbar.isShown()) {
                mSnackbar.show();
            } else {
                // The temp job is cleared and the background service stopped before the activity
                // finishes.
                TaxiApp.getInstance().setTempJob(null);
                stopBackgroundService();
                super.onBackPressed();
            }
        }
    }

    public void shareLink() {
        // Sends plain text through a system chooser whose title is the share_text format filled
        // with the app name.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dorletro.taxi.campha.passenger");
        startActivity(Intent.createChooser(share, String.format(getString(R.string.share_text), getString(R.string.app_name))));
    }
}
