/*
 * Static helpers that check email and digit-only text, add input filters that strip spaces or
 * punctuation from typed or pasted text, and count the days in a month.
 */
package com.nornenex.zyhome.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

public class Utils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * An empty string does not match, since at least one digit is required.
     */
    private static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");
    private static final String SPECIAL_CHARS = "[`~!@#$%^&*()+=|{}':;\",\\[\\].<>/?\\\\！￥…（）—【】‘’；：“”。，、？]";

    /** 是否为邮箱地址 */
    public static boolean isEmail(String str) {
        return EMAIL.matcher(str).matches();
    }

    /** 是否全部为数字 */
    public static boolean isNumeric(String str) {
        return NUMERIC.matcher(str).matches();
    }

    /** 禁止输入空格 */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                // Returning null keeps the input as typed. Otherwise, pasting "a b" inserts "ab".
                return text.contains(" ") ? text.replace(" ", "") : null;
            }
        });
    }

    /** 禁止输入特殊字符 */
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                String cleaned = text.replaceAll(SPECIAL_CHARS, "");
                return cleaned.equals(text) ? null : cleaned;
            }
        });
    }

    private static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] old = editText.getFilters();
        // Appending keeps filters already set, such as a length limit.
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

    /** 某年某月（1-12）的天数 */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current date and time, so only the year, the month and day 1 decide
        // the result. Year 2024, month 2 gives 29; year 2023, month 2 gives 28.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        return calendar.getActualMaximum(Calendar.DATE);
    }
}
