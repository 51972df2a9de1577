/*
 * Day decorator holding one mutable date and painting that day with a background drawable and a
 * text colour, both loaded once from resources in the constructor.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks the selected day with rectangle_selected_day and selected_date_text. setDate moves the
 * mark; the caller invalidates the decorators afterwards.
 */
public class CalendarSelectedDayDecorator implements DayViewDecorator {
    private final Drawable drawable;
    private final int textColor;
    /**
     * Not final, so setDate can move the mark without building a new decorator.
     */
    private CalendarDay date;

    public CalendarSelectedDayDecorator(Context context, CalendarDay date) {
        drawable = ContextCompat.getDrawable(context, R.drawable.rectangle_selected_day);
        textColor = ContextCompat.getColor(context, R.color.selected_date_text);
        this.date = date;
    }

    public void setDate(CalendarDay date) {
        this.date = date;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Because equals is called on the non-null day, a null date simply marks no day.
        return day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Setting the background replaces any other background drawable set for the same day.
        view.setBackgroundDrawable(drawable);
        view.addSpan(new ForegroundColorSpan(textColor));
    }
}
