/*
 * Runs the daily sign-in screen. DownloadSignInfo fetches the user's sign-in state, streak, points
 * and past sign-in dates. It then updates the header through showSignPage and marks those dates on
 * the calendar. Tapping the header button while signState is 0 runs UserSign, which on success
 * stores the new streak and points and calls loadData again so the page and calendar refresh from
 * the server. signState, signDays and points are shared fields read by the click handlers and by
 * showSignPage, so they must be set before showSignPage is called. The shop button opens the
 * exchange screen with the current points and closes this one.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dou361.dialogui.DialogUIUtils;
import com.githang.statusbar.StatusBarCompat;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SignHomePagaActivity extends Activity {
    private CalendarView mCalendarView;
    private PayTools ptools;
    private TextView sign_days,sign_code_text,sign_title_text1;
    private Context context;
    /**
     * 0 means not signed today and 1 means signed; only 0 lets the sign button send a request.
     */
    private int signState = 0;
    private int signDays = 0;
    private int points = 0;
    /**
     * Day of month of the last entry passed to setSignData; it stays 0 until a non-empty list
     * arrives.
     */
    private int myDays = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_home_paga);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251), true);
        context = this;
        ptools = PayTools.getInstance(context);
        DialogUIUtils.init(context);
        initView();
        loadData();
    }

    public void initView() {
        ((TextView) findViewById(R.id.sign_title).findViewById(R.id.textHeadTitle)).setText("每日签到");
        View signbtn = findViewById(R.id.sign_home_title);
        ImageView sign_title_btn = (ImageView) signbtn.findViewById(R.id.sign_title_btn);
        sign_code_text = (TextView) signbtn.findViewById(R.id.sign_code_text);
        sign_title_text1 = (TextView) signbtn.findViewById(R.id.sign_text1);
        sign_title_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user has already signed, the tap does nothing.
                if (signState ==0){
                    UserSign us = new UserSign();
                    us.execute("http://203.0.113.10:8009/China_Vietnam_home/User_sign_in");
                }
            }
        });
        TextView sign_shop_btn = (TextView) findViewById(R.id.sign_shop_btn);
        sign_shop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context,SignPointsExchangeActivity.class);
                Bundle bundle = new Bundle();
                // Passes the points last loaded from the server, which is 0 if no load has
                // finished yet.
                bundle.putInt("points",points);
                intent.putExtras(bundle);
                startActivity(intent);
                // This screen finishes, so leaving the exchange screen does not return here.
                finish();
            }
        });
        sign_days = (TextView) findViewById(R.id.sign_instructions);
        // Shows the unsigned texts until the server reply sets the real state.
        showSignPage(signState);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        int year = mCalendarView.getCurYear();
        int month = mCalendarView.getCurMonth();
        int day = mCalendarView.getCurDay();
        mCalendarView.scrollToCalendar(year, month, day);
        mCalendarView.setSelectedColor(getResources().getColor(R.color.transparent), getResources().getColor(R.color.text_color_mobile), getResources().getColor(R.color.white));
        mCalendarView.setBackground(getResources().getColor(R.color.white), getResources().getColor(R.color.white), getResources().getColor(R.color.text_color_999));
        mCalendarView.update();
    }

    public void loadData() {
        DownloadSignInfo dsi = new DownloadSignInfo();
        dsi.execute("http://203.0.113.10:8009/China_Vietnam_home/Get_sign_day");
    }

    /**
     * The state is stored first so a later tap sees it; values other than 0 and 1 leave the texts
     * unchanged.
     */
    public void showSignPage(int state) {
        signState = state;
        switch (state) {
            case 0:
                sign_days.setText("今日未签到");
                sign_code_text.setText("立即签到");
                sign_title_text1.setText("连续签到赢好礼");
                break;
            case 1:
                // The text embeds signDays, and getTextSpannable colors parts of it at fixed
                // positions.
                sign_days.setText(getTextSpannable("今日已签到+1！  连续签到"+signDays+"天"));
                // Concatenating with an empty string turns the int points into text.
                sign_code_text.setText(""+points);
                sign_title_text1.setText("我的积分");
                break;
        }
    }

    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }

    /**
     * Each entry is split on "-" into year, month and day, so it needs at least three numeric
     * parts or parseInt or the array index throws.
     */
    public void setSignData(String[] str) {
        if (str.length>0) {
            List<Calendar> schemes = new ArrayList<>();
            int color = getResources().getColor(R.color.main_header_bg);
            for(int i=0; i < str.length; i++){
                String[] time = str[i].split("-");
                int year = Integer.parseInt(time[0]);
                int month = Integer.parseInt(time[1]);
                int day = Integer.parseInt(time[2]);
                // Overwritten on each pass, so only the day of the final entry remains.
                myDays = day;
                schemes.add(getSchemeCalendar(year, month, day, color, "事"));
                mCalendarView.setSchemeColor(getResources().getColor(R.color.white), color, getResources().getColor(R.color.white));
            }
            // All marks are passed at once, and update then redraws the calendar.
            mCalendarView.setSchemeDate(schemes);
            mCalendarView.update();
        }
    }

    /**
     * Colors two parts of the sign-in text by index: characters 5 to 7 hold "+1", and the streak
     * digits begin at index 14. With signDays 12, num is 2, so the second span covers 14 to 16.
     * Any change to the text in showSignPage must keep these offsets.
     */
    public SpannableString getTextSpannable(String str) {
        String sdays = signDays+"";
        int num  = sdays.length();
        SpannableString word = new SpannableString(str);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.main_header_bg));
        word.setSpan(fcs,5,7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(getResources().getColor(R.color.main_header_bg));
        word.setSpan(fcs1,14,num+14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return word;
    }

    class UserSign extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... strings) {
            String info = "?userid=" + UserInfoParam.getUserid();
            // The "err" result is passed on unchanged, and onPostExecute turns it into the toast.
            String str = ptools.sendMessageToServerByGet(strings[0], info);
            if (str.equals("err")) {
                System.out.println("访问服务器失败");
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            if (str.equals("err")) {
                Toast.makeText(context, "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = JSON.parseObject(str);
                // On success the reply carries continue_sign_days and points; signState is not set
                // here but comes from the reload below.
                if (json.getString("message").equals("success")) {
                    signDays = json.getInteger("continue_sign_days");
                    points = json.getInteger("points");
                    // Reloads instead of calling showSignPage, so the header, the streak text and
                    // the calendar marks all come from one server reply.
                    loadData();
                    Toast.makeText(context, "签到成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    class DownloadSignInfo extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... strings) {
            String info = "?userid=" + UserInfoParam.getUserid();
            String str = ptools.sendMessageToServerByGet(strings[0], info);
            if (str.equals("err")) {
                System.out.println("访问服务器失败");
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            if (str.equals("err")) {
                Toast.makeText(context, "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = JSON.parseObject(str);
                if (json.getString("message").equals("success")) {
                    JSONArray jsa = JSON.parseArray(json.getString("sign_times"));
                    // whether_sign becomes the new signState, which showSignPage applies after
                    // signDays and points are stored.
                    signState = json.getInteger("whether_sign");
                    signDays = json.getInteger("continue_sign_days");
                    points = json.getInteger("points");
                    showSignPage(signState);
                    // An empty sign_times list leaves the calendar marks and position unchanged.
                    if (jsa.size() > 0) {
                        String[] jstr = new String[jsa.size()];
                        for (int i = 0; i < jsa.size(); i++) {
                            jstr[i] = jsa.get(i).toString();
                        }
                        setSignData(jstr);
                        int year = mCalendarView.getCurYear();
                        int month = mCalendarView.getCurMonth();
                        int day = mCalendarView.getCurDay();
                        // Compared with today's day to check whether tomorrow still falls in this
                        // month.
                        int num = Utils.getDaysByYearMonth(year, month);
                        // If the month count is 30 and today is 30, then 31 is out of range, so
                        // the view moves to the last signed day (or day 1 when myDays is 0) and
                        // the selected colors change. On day 12 it moves to day 13.
                        if ((day + 1) > num) {
                            if (myDays != 0) {
                                day = myDays;
                                mCalendarView.setSelectedColor(
                                        getResources().getColor(R.color.main_header_bg),
                                        getResources().getColor(R.color.white),
                                        getResources().getColor(R.color.white));
                            }else {
                                day = 1;
                            }
                        }else {
                            day += 1;
                        }
                        mCalendarView.scrollToCalendar(year, month, day);
                        mCalendarView.update();
                    }
                } else {
                    Toast.makeText(context, "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
