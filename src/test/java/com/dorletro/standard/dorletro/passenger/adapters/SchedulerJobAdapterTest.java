/*
 * Drives SchedulerJobAdapter under Robolectric with a listener that records every call in calls.
 * Rows are built through getView with no recycled view, so each check sees a freshly bound row.
 * The first test places trips at fixed offsets from the current local day and checks the time text
 * and the expired label. The second goes through a tap, a long press, more taps, and the
 * deselection of every row, reading both the recorded calls and the adapter's selection state.
 */
package com.dorletro.standard.dorletro.passenger.adapters;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.models.responses.SchedulerResponse;
import com.dorletro.standard.dorletro.passenger.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scheduled trips' rows: date words of DateUtils, the expired mark, and the selection mode of a long press. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerJobAdapterTest {
    /**
     * Each listener call is stored as a short string, so a test can check the order of calls and
     * also that a tap in selection mode added none.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test method, so each test gets its own adapter and no
     * selection state carries over from an earlier test.
     */
    private final SchedulerJobAdapter adapter = new SchedulerJobAdapter(new SchedulerJobAdapter.Listener() {
        @Override
        public void onItemLongClick(int position) {
            calls.add("long " + position);
        }

        @Override
        public void onItemClick(int position) {
            calls.add("click " + position);
        }

        @Override
        public void cancelItemLongClick() {
            calls.add("cancel");
        }
    });
    /**
     * The parent's context is wrapped in the app theme, which the inflated rows take their
     * attributes from; the parent is only passed to getView.
     */
    private final FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    /** A trip at this local day and time, in the list's seconds since the 2010 base. */
    private static SchedulerResponse at(int daysFromToday, int hour, int minute) {
        // Uses local calendar arithmetic: add moves the day and rolls the month or year when
        // needed, then hour and minute are set, so at(-1, 23, 59) is 23:59 local time yesterday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the shown time is exactly the hour and minute; leftover
        // milliseconds are dropped by the integer division by 1000 below.
        c.set(Calendar.SECOND, 0);
        SchedulerResponse s = new SchedulerResponse();
        // The offset is in whole seconds from the date DateUtils.getDateFromInt2010(0) returns;
        // the int cast holds while that offset stays under about 68 years.
        s.setTime((int) ((c.getTimeInMillis() - DateUtils.getDateFromInt2010(0).getTime()) / 1000));
        return s;
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate a new row each time, so a row read after a
        // state change shows that change.
        return adapter.getView(position, null, parent);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void dateWordsAndExpiredMark() {
        List<SchedulerResponse> list = new ArrayList<>();
        list.add(at(0, 0, 0)); // today from its first minute
        list.add(at(0, 23, 59)); // to its last
        list.add(at(-1, 23, 59));
        list.add(at(1, 0, 0));
        list.add(at(2, 8, 5));
        list.add(at(-2, 8, 5));
        adapter.setList(list);
        // Rows 4 and 5 are more than a day from today, so they get a numeric date instead of a
        // word. The pattern below checks only the shape (two digits, two digits, four digits),
        // because the real date depends on the day the test runs.
        String[] expected = {"00:00 today", "23:59 today", "23:59 yesterday", "00:00 tomorrow", null, null};
        for (int i = 0; i < expected.length; i++) {
            View row = row(i);
            // Only VISIBLE counts as marked; GONE or INVISIBLE both count as not expired.
            boolean expired = row.findViewById(R.id.scheduler_expire_tv).getVisibility() == View.VISIBLE;
            if (expected[i] != null) assertEquals(expected[i], text(row, R.id.time_tv));
            else assertTrue(text(row, R.id.time_tv).matches("08:05 \\d\\d/\\d\\d/\\d{4}"));
            assertEquals("row " + i, i == 2 || i == 5, expired); // yesterday and earlier days are marked; today and later days not
        }
    }

    @Test
    public void longPressSelectsAndTheLastDeselectionLeavesSelection() {
        List<SchedulerResponse> list = new ArrayList<>();
        list.add(at(0, 23, 59));
        list.add(at(1, 9, 0));
        adapter.setList(list);
        // Before any long press, a tap is passed on to onItemClick with the row's position.
        row(0).findViewById(R.id.root_view).performClick();
        assertEquals("click 0", calls.get(0));

        // A long press reports the position and starts selection mode with that row already
        // selected.
        row(1).findViewById(R.id.root_view).performLongClick();
        assertEquals("long 1", calls.get(1));
        assertEquals(1, adapter.getSelectedCount());
        // The selected ids are keyed by row position, so position 1 reads true here.
        assertTrue(adapter.getSelectedIds().get(1));
        View first = row(0);
        // A row built after selection starts shows the delete check box.
        assertEquals(View.VISIBLE, first.findViewById(R.id.delete_check_box).getVisibility());
        first.findViewById(R.id.root_view).performClick(); // a tap now adds to the selection, opens nothing
        assertEquals(2, adapter.getSelectedCount());
        assertEquals(2, calls.size());

        // Each tap now toggles a selected row off. Removing the last one makes the adapter call
        // cancelItemLongClick, set getSelectedIds to null and hide the check box again.
        row(0).findViewById(R.id.root_view).performClick();
        row(1).findViewById(R.id.root_view).performClick();
        assertEquals("cancel", calls.get(2));
        assertEquals(null, adapter.getSelectedIds());
        assertEquals(View.GONE, row(0).findViewById(R.id.delete_check_box).getVisibility());
    }
}
