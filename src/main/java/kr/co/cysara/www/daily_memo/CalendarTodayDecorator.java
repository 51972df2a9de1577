/*
 * Day decorator that gives the current date a background drawable loaded once from resources.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks today with rectangle_today.
 */
public class CalendarTodayDecorator implements DayViewDecorator {
    private final Drawable drawable;

    public CalendarTodayDecorator(Context context) {
        drawable = ContextCompat.getDrawable(context, R.drawable.rectangle_today);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // today() is evaluated on every check, so after midnight the mark moves when the
        // decorators next run.
        return day.equals(CalendarDay.today());
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
    }
}
