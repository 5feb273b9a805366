package com.dorletro.standard.dorletro.passenger;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorletro.standard.dorletro.passenger.activities.SplashActivity;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.firebase.PromotionFirebaseIDService;
import com.dorletro.standard.dorletro.passenger.firebase.PromotionFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests and the launcher: runs the app's activity stack and services
 * under Robolectric as the system would, passes taps, typing and back presses to the front screen,
 * and prints intents that no screen of the app takes.
 */
public class Host {
    /** One screen of the stack, with the request that opened it when a result is awaited. */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent request;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent request, int requestCode) {
            this.controller = controller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    public final List<Entry> stack = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    public Intent pendingResultRequest;
    private final List<Service> services = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    public Host start() {
        grantAll();
        // the device plays any sound file
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        stack.add(new Entry(focus(Robolectric.buildActivity(SplashActivity.class, launch).setup()), null, -1));
        return this;
    }

    /** The app's process ends and the person opens it again: every screen and service closes and what the app held in memory goes; saved preferences stay. */
    public Host restart() {
        close();
        outside.clear();
        pendingResultRequest = null;
        TaxiApp memory = TaxiApp.getInstance();
        memory.resetJob();
        memory.setToken(null);
        memory.setHideInfo(false);
        memory.setLatLngBounds(null);
        TaxiApp.setCurrentLocation(null);
        TaxiApp.ACTIVITY_FOREGROUND_NUMBER = 0;
        return start();
    }

    public void grantAll() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every screen and service, as when the app's process ends. */
    public void close() {
        destroyFrom(0);
        for (Service s : services) s.onDestroy();
        services.clear();
        reportServices();
    }

    /** The person leaves the app for this long (home) and comes back to it: the front screen stops, then starts again. */
    public void away(long millis) {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1).controller;
        c.pause().stop();
        run(millis);
        c.restart().resume();
    }

    /** The device turns: the front screen is made anew from its saved state. */
    public void rotate() {
        focus(stack.get(stack.size() - 1).controller.recreate());
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Lets the app run for about this long: the main looper, its timers and the network. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            sleep(25);
            sync();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds or the time runs out; answers whether it holds. */
    public boolean until(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            try {
                if (Boolean.TRUE.equals(condition.call())) return true;
            } catch (Exception ignored) {
                // not yet
            }
            if (System.currentTimeMillis() > end) return false;
            run(50);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Takes the activities and services the app started or stopped, and the finished screens. */
    public void sync() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) started.add(next);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the same starts, drained
        }
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult s : started) open(s.intent, s.requestCode);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) startService(service);
        while ((service = shadowOf(app).getNextStoppedService()) != null) stopService(service);
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) close(i);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null || app.getPackageManager().resolveActivity(intent, 0) == null
                || !component.getClassName().startsWith(getClass().getPackage().getName())) {
            outside.add(intent);
            if (requestCode >= 0) pendingResultRequest = intent;
            System.out.println("[host] intent for outside the app: " + describe(intent));
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    Entry e = stack.remove(i);
                    pauseFront();
                    stack.add(e);
                    e.controller.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            destroyFrom(0);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    destroyFrom(i);
                    break;
                }
            }
        }
        // only a screen in front is paused and stopped, as Android does
        Entry below = stack.isEmpty() || front().isFinishing() || !front().isResumed() ? null : stack.get(stack.size() - 1);
        if (below != null) below.controller.pause();
        stack.add(new Entry(focus(Robolectric.buildActivity(cls, intent).setup()), intent, requestCode));
        if (below != null) below.controller.stop();
    }

    /** Destroys the screens from this place of the stack up. */
    private void destroyFrom(int index) {
        while (stack.size() > index) destroy(stack.remove(stack.size() - 1));
    }

    /** Activity.getCurrentFocus answers the focused view, as on a device (Robolectric's shadow keeps its own). */
    private static <T extends Activity> ActivityController<T> focus(ActivityController<T> c) {
        T a = c.get();
        View decor = a.getWindow().getDecorView();
        shadowOf(a).setCurrentFocus(decor.findFocus());
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> shadowOf(a).setCurrentFocus(now));
        return c;
    }

    private void pauseFront() {
        if (!stack.isEmpty() && front().isResumed()) stack.get(stack.size() - 1).controller.pause().stop();
    }

    private void close(int index) {
        Entry entry = stack.remove(index);
        boolean wasFront = index == stack.size();
        Activity activity = entry.controller.get();
        destroy(entry);
        if (wasFront && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (entry.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(below.controller.get()).receiveResult(entry.request, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (!below.controller.get().isFinishing()) below.controller.restart().resume();
        }
    }

    private void destroy(Entry entry) {
        try {
            // pauses and stops the screen only where it is resumed or started, then destroys it
            entry.controller.close();
        } catch (RuntimeException e) {
            System.out.println("[host] " + entry.controller.get().getClass().getSimpleName() + " on close: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (Service s : services) {
                if (s.getClass() == cls) {
                    s.onStartCommand(intent, 0, 1);
                    return;
                }
            }
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
            reportServices();
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("[host] service for outside the app: " + describe(intent));
        }
    }

    private void stopService(Intent intent) {
        for (Service s : new ArrayList<>(services)) {
            if (intent.getComponent() != null && s.getClass().getName().equals(intent.getComponent().getClassName())) {
                services.remove(s);
                s.onDestroy();
            }
        }
        reportServices();
    }

    /** What ActivityManager.getRunningServices answers: the services this host runs. */
    private void reportServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Service s : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, s.getClass());
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Firebase hands the app a new token, as its instance id service does on a refresh. */
    public void firebaseToken() {
        Robolectric.buildService(PromotionFirebaseIDService.class).create().get().onTokenRefresh();
    }

    /** Firebase delivers a data message (e.g. title and body) to the app's messaging service. */
    public void firebaseMessage(Map<String, String> data) {
        Robolectric.buildService(PromotionFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    public <T extends Service> T service(Class<T> cls) {
        for (Service s : services) if (cls.isInstance(s)) return cls.cast(s);
        return null;
    }

    /** The open dialog of the front screen, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !behind(d.getContext()) ? d : null;
    }

    /** Whether the screen a dialog was shown on is gone or behind the front one (its windows go with it). */
    private boolean behind(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity && c != front();
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : front().getWindow().getDecorView();
    }

    public int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "com.dorletro.standard.dorletro.passenger");
        return id;
    }

    /** The n-th shown view with this id name, or with this text, in the dialog or the front screen. */
    public View find(String target) {
        String name = target;
        int n = 0;
        int colon = target.lastIndexOf(':');
        if (colon > 0 && target.substring(colon + 1).matches("\\d+")) {
            name = target.substring(0, colon);
            n = Integer.parseInt(target.substring(colon + 1));
        }
        List<View> found = new ArrayList<>();
        collect(root(), id(name), name, found);
        if (found.isEmpty() && dialog() != null) collect(front().getWindow().getDecorView(), id(name), name, found);
        return n < found.size() ? found.get(n) : null;
    }

    private static void collect(View v, int id, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if ((id != 0 && v.getId() == id) || (v instanceof TextView && text.contentEquals(((TextView) v).getText()))) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, text, out);
        }
    }

    /** Taps a view (a list row through its list), else a drawer or options menu item. */
    public boolean tap(String target) {
        View v = find(target);
        if (v != null) {
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                if (c.getParent() instanceof RecyclerView || c.getParent() instanceof AdapterView) {
                    // a list row: the innermost clickable view from the target up to the row takes the tap
                    for (View t = v; t != c.getParent(); t = (View) t.getParent()) {
                        if (t.isClickable()) {
                            t.performClick();
                            return true;
                        }
                    }
                }
                if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int pos = list.getPositionForView(c);
                    list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                    return true;
                }
            }
            if (!v.performClick() && !v.callOnClick()) touch(v);
            return true;
        }
        int id = id(target);
        if (id == 0) return false;
        NavigationView nav = findNav(front().getWindow().getDecorView());
        if (nav != null && nav.getMenu().findItem(id) != null) {
            return nav.getMenu().performIdentifierAction(id, 0);
        }
        // a view of the drawer's header (the drawer opened first, as a person would)
        View header = nav != null && nav.getHeaderCount() > 0 ? nav.getHeaderView(0).findViewById(id) : null;
        if (header != null) return header.performClick();
        return shadowOf(front()).clickMenuItem(id);
    }

    /** A finger's tap on the middle of a view that takes no click itself: the window hands it on (e.g. to an overlay on top). */
    private static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The device's position, as its GPS gives it: the last known fix and an update to listeners. */
    public void position(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        shadowOf(manager).simulateLocation(l);
    }

    /** The device loses or regains its connection: the connectivity state changes and Android's broadcast goes out. */
    public void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    /** A place the device's geocoder knows (in Vietnam): its first line, and its name up to the first comma. */
    public void place(double latitude, double longitude, String line) {
        Address a = new Address(Locale.ROOT);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        a.setAddressLine(0, line);
        a.setFeatureName(line.split(",")[0]);
        a.setCountryCode("VN");
        ShadowGeocoderHost.addresses.add(a);
    }

    public boolean longTap(String target) {
        View v = find(target);
        // the innermost view from the target up that takes a long press
        while (v != null && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v != null && v.performLongClick();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The app's notifications in the status bar, a line each (title | text). */
    public String statusBar() {
        StringBuilder sb = new StringBuilder();
        for (Notification n : notifications()) {
            sb.append("-- notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return sb.toString();
    }

    /** A person's tap on the app's notification in the status bar: its content intent is sent, and an auto-cancel one leaves the bar. */
    public boolean notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shown = manager.getActiveNotifications();
        Notification first = shown.length == 0 ? null : shown[0].getNotification();
        try {
            if (first == null || first.contentIntent == null) return false;
            first.contentIntent.send();
            if ((first.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(shown[0].getTag(), shown[0].getId());
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }

    /** Swipes the list with this id name to its end, where it comes to rest (a list may then load more). */
    public boolean scroll(String target) {
        View v = find(target);
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            ((RecyclerView) v).smoothScrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
        } else if (v instanceof AbsListView) {
            ((AbsListView) v).smoothScrollToPosition(((AbsListView) v).getCount() - 1);
        } else {
            return false;
        }
        return true;
    }

    private static NavigationView findNav(View v) {
        if (v instanceof NavigationView) return (NavigationView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NavigationView n = findNav(((ViewGroup) v).getChildAt(i));
                if (n != null) return n;
            }
        }
        return null;
    }

    /** Types into a field, or sets a control as a finger would: a time picker (HH:MM), a spinner (its item with this shown text), a rating bar (stars). */
    public boolean type(String target, String text) {
        View v = find(target);
        if (v instanceof TimePicker && text.matches("\\d{1,2}:\\d{2}")) {
            String[] hm = text.split(":");
            ((TimePicker) v).setHour(Integer.parseInt(hm[0]));
            ((TimePicker) v).setMinute(Integer.parseInt(hm[1]));
            return true;
        }
        if (v instanceof Spinner && ((Spinner) v).getAdapter() != null) {
            Spinner spinner = (Spinner) v;
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                List<View> shown = new ArrayList<>();
                collect(spinner.getAdapter().getDropDownView(i, null, spinner), 0, text, shown);
                if (!shown.isEmpty()) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        }
        if (v instanceof RatingBar && text.matches("\\d+(\\.\\d+)?")) {
            ((RatingBar) v).setRating(Float.parseFloat(text));
            return true;
        }
        if (!(v instanceof EditText)) return false;
        v.requestFocus();
        ((EditText) v).setText(text);
        // typed keys clear the field's error, as Android does
        ((EditText) v).setError(null);
        return true;
    }

    public void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            front().onBackPressed();
        }
    }

    /** Answers the request for a result that no screen of the app took, such as a sign-in. */
    public void answer(int resultCode, Intent data) {
        if (pendingResultRequest == null) return;
        shadowOf(front()).receiveResult(pendingResultRequest, resultCode, data);
        pendingResultRequest = null;
    }

    /** The texts a person sees on the front screen and its dialog, one a line. */
    public String screen() {
        StringBuilder sb = new StringBuilder("== " + front().getClass().getSimpleName() + "\n");
        texts(front().getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("-- toast: ").append(toast).append('\n');
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String name = v.getId() > 0 ? idName(v.getId()) : "";
            if (t.getText().length() > 0) {
                sb.append(name.isEmpty() ? "" : "[" + name + "] ").append(t.getText()).append('\n');
            } else if (t instanceof EditText && t.getHint() != null) {
                sb.append("[").append(name).append("] (").append(t.getHint()).append(")\n");
            }
            // the error a field shows in its popup
            if (t.getError() != null) sb.append("[").append(name).append("] ! ").append(t.getError()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Saves a PNG of the front screen and its dialog (needs NATIVE graphics mode). */
    public void savePng(File file) {
        View decor = front().getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            if (dv.getWidth() > 0) {
                canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
                dv.draw(canvas);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("[host] png: " + e);
        }
    }

    static String describe(Intent intent) {
        return intent.getAction() + " " + (intent.getData() != null ? intent.getData() + " " : "")
                + (intent.getComponent() != null ? intent.getComponent().getClassName() + " " : "")
                + (intent.getExtras() != null ? intent.getExtras().toString() : "");
    }
}
