/*
 * Day decorator that applies to every day and sets as its background one shared ShapeDrawable that
 * paints a thin strip along the bottom edge. Together the strips form horizontal rules between the
 * week rows.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Draws a line in line_divider_color under every day, which makes the line between the weeks.
 */
public class CalendarWeekDayLineDecorator implements DayViewDecorator {
    private final ShapeDrawable line;

    public CalendarWeekDayLineDecorator(Context context) {
        line = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                // Shape width and height come from the drawable's bounds, so the strip covers the
                // bottom 2 pixels. For a 120 by 120 cell, that is rows 118 to 120.
                canvas.drawRect(0, getHeight() - 2, getWidth(), getHeight(), paint);
            }
        });
        line.getPaint().setColor(ContextCompat.getColor(context, R.color.line_divider_color));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Returning true decorates every day, so this background competes with any other decorator
        // that sets one.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(line);
    }
}
