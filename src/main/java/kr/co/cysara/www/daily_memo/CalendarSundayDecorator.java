/*
 * Day decorator that colours every Sunday red and exposes that colour for the holiday decorator.
 */
package kr.co.cysara.www.daily_memo;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Shows Sundays in red. Holidays use the same colour.
 */
public class CalendarSundayDecorator implements DayViewDecorator {
    /**
     * Package-private so CalendarHolidayDecorator uses the same value, keeping Sundays and
     * holidays alike.
     */
    static final int SUNDAY_COLOR = Color.RED;

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(SUNDAY_COLOR));
    }
}
