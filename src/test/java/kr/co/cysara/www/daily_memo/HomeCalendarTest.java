/*
 * Drives MainActivity under Robolectric at a fixed screen size and checks the home calendar. It
 * covers the header title, the month buttons, and the day decorators read from the calendar view's
 * private decorator list. It also checks holiday marking under the ko qualifier and how taps, grid
 * swipes and the Today button change the selected day and the memo grid. addMemos writes rows into
 * the database before start() builds the activity, so the screen reads them at launch. Each UI
 * action is followed by idle() so that posted work finishes before the assertions run.
 */
package kr.co.cysara.www.daily_memo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeCalendarTest {

    /** Job 3: header and month buttons; the decorators set up at start and rebuilt on a month change, the picked day kept. */
    @Test
    public void headerFollowsMonthButtonsAndDecoratorsPickTheirDays() throws Exception {
        Calendar memoDay = Calendar.getInstance();
        // The memo is two days ahead, so the memo decorator can be told apart from the today
        // decorator, and today itself has no memo.
        memoDay.add(Calendar.DATE, 2);
        addMemos(memoDay, 1);
        MainActivity a = start();
        MaterialCalendarView cal = a.findViewById(R.id.materialCalendarView);
        TextView header = a.findViewById(R.id.headerTitle);
        Calendar shown = Calendar.getInstance();
        assertEquals(monthTitle(shown), header.getText().toString());
        assertDecorators(cal, memoDay, shown);
        assertNull(find(cal, CalendarHolidayDecorator.class));

        a.findViewById(R.id.nextButton).performClick();
        idle();
        shown.add(Calendar.MONTH, 1);
        assertEquals(shown.get(Calendar.MONTH), cal.getCurrentDate().getMonth());
        assertEquals(monthTitle(shown), header.getText().toString());

        a.findViewById(R.id.previousButton).performClick();
        a.findViewById(R.id.previousButton).performClick();
        idle();
        // Two back clicks from next month land one month before the starting month. The year is
        // checked too because this can cross into the previous year.
        shown.add(Calendar.MONTH, -2);
        assertEquals(shown.get(Calendar.YEAR), cal.getCurrentDate().getYear());
        assertEquals(shown.get(Calendar.MONTH), cal.getCurrentDate().getMonth());
        assertEquals(monthTitle(shown), header.getText().toString());
        assertDecorators(cal, memoDay, shown);
        assertNull(find(cal, CalendarHolidayDecorator.class));
        // The selection survives three month changes: today stays marked, while the current date
        // of the shown month, which is in a different month, does not.
        assertTrue(find(cal, CalendarSelectedDayDecorator.class).shouldDecorate(CalendarDay.today()));
        assertFalse(find(cal, CalendarSelectedDayDecorator.class).shouldDecorate(cal.getCurrentDate()));
    }

    /** Job 3, language ko: Korean holidays from holidayMaster are marked, at start and after a month change. */
    @Test
    @Config(qualifiers = "ko-w411dp-h891dp-xxhdpi")
    public void koreanHolidaysAreMarkedUnderKo() throws Exception {
        MainActivity a = start();
        MaterialCalendarView cal = a.findViewById(R.id.materialCalendarView);
        // The first pass checks the decorators set up at launch; the second checks them after a
        // month change, once they have been rebuilt.
        for (int i = 0; i < 2; i++) {
            DayViewDecorator holiday = find(cal, CalendarHolidayDecorator.class);
            assertNotNull(holiday);
            // These are fixed dates that the test expects holidayMaster to list as a holiday and
            // as an ordinary day.
            assertTrue(holiday.shouldDecorate(CalendarDay.from(2026, 11, 25)));
            assertFalse(holiday.shouldDecorate(CalendarDay.from(2026, 11, 24)));
            a.findViewById(R.id.nextButton).performClick();
            idle();
        }
    }

    /** Job 4: tapping a date loads its memos; swipes move one day across a month's end; Today returns. */
    @Test
    public void tapSwipeAndTodayLoadThatDaysMemos() throws Exception {
        Calendar lastDay = Calendar.getInstance();
        lastDay.add(Calendar.MONTH, 1);
        // lastDay is the last date of next month and firstDay the day after it. For example, from
        // May this gives June 30 and July 1, so a single swipe crosses a month's end.
        lastDay.set(Calendar.DATE, lastDay.getActualMaximum(Calendar.DATE));
        Calendar firstDay = (Calendar) lastDay.clone();
        firstDay.add(Calendar.DATE, 1);
        addMemos(lastDay, 2);
        addMemos(firstDay, 1);
        // Three memos today make the grid count 3 at launch, and 3 again after Today.
        addMemos(Calendar.getInstance(), 3);
        MainActivity a = start();
        MaterialCalendarView cal = a.findViewById(R.id.materialCalendarView);
        RecyclerView grid = a.findViewById(R.id.re_memo_grid);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Moves to lastDay's month first, because dayView only returns tiles that are visible on
        // screen.
        a.findViewById(R.id.nextButton).performClick();
        idle();
        dayView(cal, CalendarDay.from(lastDay)).performClick();
        idle();
        assertEquals(CalendarDay.from(lastDay), cal.getSelectedDate());
        assertEquals(2, grid.getAdapter().getItemCount());

        // A negative dx drags the finger leftward, which advances one day; the shown month must
        // follow into firstDay's month.
        swipe(grid, -600);
        assertEquals(CalendarDay.from(firstDay), cal.getSelectedDate());
        assertEquals(firstDay.get(Calendar.MONTH), cal.getCurrentDate().getMonth());
        assertEquals(1, grid.getAdapter().getItemCount());

        swipe(grid, 600);
        assertEquals(CalendarDay.from(lastDay), cal.getSelectedDate());
        assertEquals(2, grid.getAdapter().getItemCount());

        a.findViewById(R.id.btn_today).performClick();
        idle();
        assertEquals(CalendarDay.today(), cal.getSelectedDate());
        assertEquals(CalendarDay.today().getMonth(), cal.getCurrentDate().getMonth());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /**
     * Checks each decorator only through shouldDecorate. It uses two fixed dates the test takes as
     * a Sunday and a Saturday, today against tomorrow, and the memo day against today. Day 15
     * exists in every month, so the other-day check compares the shown month with the month after
     * it.
     */
    private static void assertDecorators(MaterialCalendarView cal, Calendar memoDay, Calendar shown) throws Exception {
        CalendarDay sunday = CalendarDay.from(2026, 11, 20), saturday = CalendarDay.from(2026, 11, 19);
        assertTrue(find(cal, CalendarSundayDecorator.class).shouldDecorate(sunday));
        assertFalse(find(cal, CalendarSundayDecorator.class).shouldDecorate(saturday));
        assertTrue(find(cal, CalendarSaturdayDecorator.class).shouldDecorate(saturday));
        assertFalse(find(cal, CalendarSaturdayDecorator.class).shouldDecorate(sunday));
        Calendar other = Calendar.getInstance();
        other.add(Calendar.DATE, 1);
        assertTrue(find(cal, CalendarTodayDecorator.class).shouldDecorate(CalendarDay.today()));
        assertFalse(find(cal, CalendarTodayDecorator.class).shouldDecorate(CalendarDay.from(other)));
        assertTrue(find(cal, CalendarTodayMemoDecorator.class).shouldDecorate(CalendarDay.from(memoDay)));
        assertFalse(find(cal, CalendarTodayMemoDecorator.class).shouldDecorate(CalendarDay.today()));
        other = (Calendar) shown.clone();
        other.set(Calendar.DATE, 15);
        assertFalse(find(cal, CalendarOtherDayDecorator.class).shouldDecorate(CalendarDay.from(other)));
        other.add(Calendar.MONTH, 1);
        assertTrue(find(cal, CalendarOtherDayDecorator.class).shouldDecorate(CalendarDay.from(other)));
    }

    private static DayViewDecorator find(MaterialCalendarView cal, Class<?> type) throws Exception {
        Field f = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
        f.setAccessible(true);
        // Returns the first decorator of the requested class, or null; the holiday assertions rely
        // on that null when the ko qualifier is absent.
        for (Object d : (List<?>) f.get(cal)) if (type.isInstance(d)) return (DayViewDecorator) d;
        return null;
    }

    /** The on-screen tile of the day (the calendar's pages beside the shown one are off screen). */
    private static View dayView(View v, CalendarDay day) throws Exception {
        // Tiles are matched by simple class name and read through a reflective getDate call. The
        // visible-rect check skips the same date drawn on neighbouring, off-screen pages.
        if (v.getClass().getSimpleName().equals("DayView") && v.getGlobalVisibleRect(new Rect())) {
            Method getDate = v.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(v))) return v;
        }
        // This is a depth-first walk, and it returns the first visible match.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = dayView(((ViewGroup) v).getChildAt(i), day);
                if (found != null) return found;
            }
        return null;
    }

    /** A finger dragged dx px sideways across the lower part of the grid. */
    private static void swipe(View grid, float dx) {
        // Starting half of dx off centre keeps the drag centred. With a width of 1000 and dx of
        // -600, the finger runs from x 800 to 200, 20 px above the grid's bottom edge.
        float x = grid.getWidth() / 2f - dx / 2, y = grid.getHeight() - 20;
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and span 60 ms.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    private static void addMemos(Calendar day, int count) {
        DataBaseAdapter db = new DataBaseAdapter(RuntimeEnvironment.getApplication()).createDatabase().open();
        for (int seq = 1; seq <= count; seq++)
            db.insertMemo(1, day.get(Calendar.YEAR), day.get(Calendar.DAY_OF_YEAR), seq, "",
                    "\"{\\\"ops\\\":[{\\\"insert\\\":\\\"memo " + seq + "\\\\n\\\"}]}\"", "", 0, "N");
        db.close();
    }

    private static String monthTitle(Calendar c) {
        // Uses the default locale, which is the same one the header is expected to format with.
        return new SimpleDateFormat("yyyy. MMMM", Locale.getDefault()).format(c.getTime());
    }

    private static MainActivity start() {
        // setup() drives the activity through create, start and resume to a visible state before
        // the looper is idled.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        // Advances the paused main looper by one second and runs every task due within that time,
        // including posts that are delayed up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
