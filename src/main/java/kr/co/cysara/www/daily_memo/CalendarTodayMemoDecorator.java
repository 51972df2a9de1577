/*
 * Day decorator that puts a dot span under every date in a fixed set of memo dates, in a colour
 * loaded from resources.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.HashSet;
import java.util.List;

/**
 * Puts a dot in CalendarDotColor under each day that has memos.
 */
public class CalendarTodayMemoDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> memoDates;
    private final int color;

    public CalendarTodayMemoDecorator(List<CalendarDay> memoDates, Context context) {
        // The HashSet copy gives constant-time lookups and is unaffected by later changes to the
        // caller's list.
        this.memoDates = new HashSet<>(memoDates);
        color = ContextCompat.getColor(context, R.color.CalendarDotColor);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return memoDates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The dot has radius 5 and is added as a span, so it sits alongside any text colour spans
        // from other decorators.
        view.addSpan(new DotSpan(5, color));
    }
}
