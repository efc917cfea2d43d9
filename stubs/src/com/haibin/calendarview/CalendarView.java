// Stand-in for the CalendarView library, which no registry serves: a View drawing one month as a 7-column grid
// (Sunday first), marked days filled with their scheme colour, the selected day ringed.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int curYear, curMonth, curDay;
    private int selYear, selMonth, selDay;
    private List<Calendar> schemes = new ArrayList<>();

    private int textColor = 0xFF333333;
    private int selectedColor = 0xFF569AFB;
    private int selectedTextColor = 0xFF333333;
    private int schemeColor = 0xFF569AFB;
    private int schemeTextColor = 0xFFFFFFFF;
    private int backgroundColor = 0xFFFFFFFF;
    private int weekBackground = 0xFFFFFFFF;
    private int lineColor = 0xFF999999;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        selYear = curYear;
        selMonth = curMonth;
        selDay = curDay;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void scrollToCalendar(int year, int month, int day) {
        selYear = year;
        selMonth = month;
        selDay = day;
        requestLayout();
        invalidate();
    }

    public Calendar getSelectedCalendar() {
        Calendar calendar = new Calendar();
        calendar.setYear(selYear);
        calendar.setMonth(selMonth);
        calendar.setDay(selDay);
        return calendar;
    }

    public void setSelectedColor(int selectedColor, int selectedTextColor, int selectedLunarTextColor) {
        this.selectedColor = selectedColor;
        this.selectedTextColor = selectedTextColor;
    }

    // schemeColor fills marked days whose Calendar has no colour of its own
    public void setSchemeColor(int schemeTextColor, int schemeColor, int schemeLunarTextColor) {
        this.schemeTextColor = schemeTextColor;
        this.schemeColor = schemeColor;
    }

    // lineColor draws the line under the week bar and the week day names
    public void setBackground(int monthBackground, int weekBackground, int lineColor) {
        this.backgroundColor = monthBackground;
        this.weekBackground = weekBackground;
        this.lineColor = lineColor;
    }

    public void setSchemeDate(List<Calendar> schemes) {
        this.schemes = schemes;
    }

    public void update() {
        invalidate();
    }

    private int firstOffset() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(selYear, selMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(selYear, selMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private int rows() {
        return (firstOffset() + daysInMonth() + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * (rows() + 1) / 8, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int offset = firstOffset();
        int days = daysInMonth();
        float cw = getWidth() / 7f;
        float rh = getHeight() / (float) (rows() + 1);
        float r = Math.min(cw, rh) * 0.4f;

        canvas.drawColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(weekBackground);
        canvas.drawRect(0, 0, getWidth(), rh, paint);
        paint.setColor(lineColor);
        paint.setStrokeWidth(1);
        canvas.drawLine(0, rh, getWidth(), rh, paint);
        paint.setTextSize(rh * 0.35f);
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], (i + 0.5f) * cw, rh / 2 + textOffset, paint);
        }

        for (int day = 1; day <= days; day++) {
            int index = offset + day - 1;
            float cx = (index % 7 + 0.5f) * cw;
            float cy = (index / 7 + 1.5f) * rh;
            int color = textColor;
            Calendar scheme = findScheme(day);
            if (scheme != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(scheme.getSchemeColor() != 0 ? scheme.getSchemeColor() : schemeColor);
                canvas.drawCircle(cx, cy, r, paint);
                color = schemeTextColor;
            }
            if (day == selDay) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(r * 0.12f);
                paint.setColor(selectedColor);
                canvas.drawCircle(cx, cy, r, paint);
                color = selectedTextColor;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, paint);
        }
    }

    private Calendar findScheme(int day) {
        for (Calendar c : schemes) {
            if (c.getYear() == selYear && c.getMonth() == selMonth && c.getDay() == day) {
                return c;
            }
        }
        return null;
    }
}
