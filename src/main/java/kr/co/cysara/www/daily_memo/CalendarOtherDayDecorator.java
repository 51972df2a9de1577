/*
 * Day decorator that greys out days falling outside the month the calendar currently shows,
 * comparing each day against the view's current date.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * Shows the days outside the month the calendar shows in textOtherDate.
 */
public class CalendarOtherDayDecorator implements DayViewDecorator {
    private final int color;
    private final MaterialCalendarView calendarView;

    public CalendarOtherDayDecorator(Context context, MaterialCalendarView calendarView) {
        color = ContextCompat.getColor(context, R.color.textOtherDate);
        this.calendarView = calendarView;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Read on every check rather than stored, so the decision follows whichever month the view
        // shows when the decorators run.
        CalendarDay current = calendarView.getCurrentDate();
        // Year is compared as well as month, so a December day is still marked while the view
        // shows January of the next year.
        return day.getYear() != current.getYear() || day.getMonth() != current.getMonth();
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(color));
    }
}
