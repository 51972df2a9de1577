/*
 * Day decorator that colours each date in a given set, using CalendarSundayDecorator's colour so
 * holidays match Sundays.
 */
package kr.co.cysara.www.daily_memo;

import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.HashSet;
import java.util.List;

/**
 * Shows the given holidays in the Sunday colour.
 */
public class CalendarHolidayDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> holidays;

    public CalendarHolidayDecorator(List<CalendarDay> holidays) {
        // Copying into a HashSet gives constant-time lookups, collapses duplicates and detaches
        // the set from later changes to the caller's list. Matching relies on CalendarDay equality
        // by date.
        this.holidays = new HashSet<>(holidays);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return holidays.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(CalendarSundayDecorator.SUNDAY_COLOR));
    }
}
