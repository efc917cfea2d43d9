/*
 * Tests daily sign-in, the points shop and its exchange history against the server, changing the
 * default time zone so that two sign-ins fall on different calendar days. Each sign-in adds 10
 * points, so two days give 20. The gold and phone-card exchanges are checked against that balance,
 * including the exact-balance and one-short cases. shopAfterSignIns builds the 20-point starting
 * state; balance, today and marks read the shown points, the current date in the JVM zone and the
 * days the calendar marks. The zone a test sets is put back after every test.
 */
package com.nornenex.zyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.nornenex.zyhome.activity.SignExchangeRecordActivity;
import com.nornenex.zyhome.activity.SignHomePagaActivity;
import com.nornenex.zyhome.activity.SignPointsExchangeActivity;
import com.nornenex.zyhome.fragment.SignPointsGoldFragment;
import com.nornenex.zyhome.fragment.SignPointsMobileFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9-11: daily sign-in, points exchange and its history, with the points rule. */
public class PointsTest extends AppTest {
    // The server dates sign-ins by the JVM's zone; UTC-12 and UTC+12 are always one calendar day apart.
    private static final String[] DAYS = {"Etc/GMT+12", "Etc/GMT-12"};
    /**
     * JUnit creates a new instance for each test, so this captures the zone before that test
     * changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // TimeZone.setDefault is JVM-wide, so a zone left shifted would move dates in every later
        // test.
        TimeZone.setDefault(zone);
    }

    @Test
    public void signInOnTwoDaysThenOpenShop() throws Exception {
        signUp("sign", "secret1");
        // UTC-12 goes first: its today is the earlier of the two days.
        TimeZone.setDefault(TimeZone.getTimeZone(DAYS[0]));
        SignHomePagaActivity sign = open(SignHomePagaActivity.class);
        assertEquals("今日未签到", text(sign, R.id.sign_instructions));
        assertEquals("立即签到", text(sign, R.id.sign_code_text));
        // A new user has no marked days.
        assertEquals(0, marks(sign).size());
        click(sign, R.id.sign_title_btn);
        assertEquals("签到成功", toast());
        assertEquals("今日已签到+1！  连续签到1天", text(sign, R.id.sign_instructions));
        assertEquals("10|我的积分", text(sign, R.id.sign_code_text) + "|" + text(sign, R.id.sign_text1));
        // Read in the same zone the sign-in used, so it names the day the sign-in was recorded
        // for.
        String first = today();
        // Marks are written as year-month-day without zero padding, the same format as today(), so
        // one sign-in gives "[Y-M-D]".
        assertEquals("[" + first + "]", marks(sign).toString());

        // Switching to UTC+12 moves today one day later, so the streak grows to 2 days and the
        // balance to 20.
        TimeZone.setDefault(TimeZone.getTimeZone(DAYS[1]));
        sign = open(SignHomePagaActivity.class);
        assertEquals("今日未签到", text(sign, R.id.sign_instructions));
        click(sign, R.id.sign_title_btn);
        assertEquals("今日已签到+1！  连续签到2天", text(sign, R.id.sign_instructions));
        assertEquals("20", text(sign, R.id.sign_code_text));
        assertEquals("[" + first + ", " + today() + "]", marks(sign).toString());

        // a second sign-in the same day sends nothing
        int toasts = ShadowToast.shownToastCount();
        // performClick rather than click, so the queue can be checked before settle would run
        // anything.
        sign.findViewById(R.id.sign_title_btn).performClick();
        // Nothing is queued: the screen's already-signed state stops the request before it is
        // made.
        assertFalse(background.hasQueuedTasks());
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Reopened and loaded again, the screen still shows the two-day streak and 20 points.
        sign = open(SignHomePagaActivity.class);
        assertEquals("今日已签到+1！  连续签到2天|20", text(sign, R.id.sign_instructions) + "|" + text(sign, R.id.sign_code_text));

        click(sign, R.id.sign_shop_btn);
        SignPointsExchangeActivity shop = follow(sign, SignPointsExchangeActivity.class);
        // The balance reaches the shop through the intent extra points.
        assertEquals(20, shop.getIntent().getExtras().getInt("points"));
        assertEquals("20|可用积分", balance(shop) + "|" + text(shop.findViewById(R.id.sign_points_bg), R.id.sign_text1));
    }

    @Test
    public void exchangeGoldAndCardNeedEnoughPoints() throws Exception {
        SignPointsExchangeActivity shop = shopAfterSignIns();
        View gold = page(shop, SignPointsGoldFragment.class);
        // Gold costs 10 points per yuan: 1, 5 and 10 yuan for 10, 50 and 100 points.
        assertTrue(shown(gold), shown(gold).contains("1元抵用金|消耗:10积分|5元抵用金|消耗:50积分|10元抵用金|消耗:100积分|"));
        // The second gold option costs more than the 20 points held, so it fails and the balance
        // stays 20.
        press(gold, R.id.exchange2);
        press(gold, R.id.gold_btn);
        assertEquals("兑换失败，积分不足", toast());
        assertEquals("20", balance(shop));
        // The first option costs 10 and succeeds: 20 - 10 = 10.
        press(gold, R.id.exchange1);
        press(gold, R.id.gold_btn);
        assertEquals("兑换成功", toast());
        assertEquals("10", balance(shop));

        View card = page(shop, SignPointsMobileFragment.class);
        assertTrue(shown(card), shown(card).contains("VinaPhone|Viettel|MobiFone|选择面额|10000越南盾充值卡|售价:10积分|20000越南盾充值卡|售价:20积分|"));
        // Operator and face value are chosen separately; the second value costs 20 points.
        press(card, R.id.operator2);
        press(card, R.id.exchange2);
        press(card, R.id.mobile_btn);
        // one step short: 10 points for a 20-point card
        assertEquals("兑换失败，积分不足", toast());
        assertEquals("10", balance(shop));
        // The first value costs 10, exactly the balance, so 10 - 10 = 0.
        press(card, R.id.exchange1);
        press(card, R.id.mobile_btn);
        // just enough
        assertEquals("兑换成功", toast());
        assertEquals("0", balance(shop));
        // The first gold option chosen above costs 10, more than the 0 left.
        press(gold, R.id.gold_btn);
        assertEquals("兑换失败，积分不足", toast());
    }

    @Test
    public void exchangeHistoryListsNewestFirst() throws Exception {
        SignPointsExchangeActivity shop = shopAfterSignIns();
        // With no option pressed the defaults apply, each costing 10 points, so 20 drops to 0.
        press(page(shop, SignPointsGoldFragment.class), R.id.gold_btn);
        View card = page(shop, SignPointsMobileFragment.class);
        // The third operator, which the newest record names as MobiFone.
        press(card, R.id.operator3);
        press(card, R.id.mobile_btn);
        assertEquals("0", balance(shop));

        // The history button is reached through the shop's title bar include.
        shop.findViewById(R.id.sign_points_title).findViewById(R.id.title_btn).performClick();
        SignExchangeRecordActivity records = follow(shop, SignExchangeRecordActivity.class);
        assertEquals("兑换记录", text(records, R.id.textHeadTitle));
        ListView list = (ListView) records.findViewById(R.id.sign_record_listview);
        ListAdapter adapter = list.getAdapter();
        // Two exchanges give exactly two records.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        // A timestamp as yyyy-MM-dd HH:mm:ss, followed by the '|' that shown adds after each text.
        String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|";
        // Row 0 is the card, exchanged second, so the newest record comes first.
        assertTrue(shown(row), shown(row).matches("10000越南盾充值卡\\|- 10 积分\\|类别：充值卡\\|MobiFone\\|" + time));
        row = adapter.getView(1, null, list);
        assertTrue(shown(row), shown(row).matches("1元抵用金\\|- 10 积分\\|类别：抵扣金\\|" + time));
    }

    @Test
    public void exchangeWithoutTheListsFails() throws Exception {
        // Needs a local server, since it stops it; with an outside server the field is null and
        // the test is skipped.
        Assume.assumeNotNull(server);
        signUp("nolists", "secret1");
        server.stop();
        try {
            // Opened directly with 0 points while the server is down, so the exchange lists cannot
            // load; both buttons give the retry toast, not the not-enough-points one.
            SignPointsExchangeActivity shop = open(SignPointsExchangeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SignPointsExchangeActivity.class).putExtra("points", 0));
            press(page(shop, SignPointsGoldFragment.class), R.id.gold_btn);
            assertEquals("兑换失败，请稍后再试", toast());
            // Reset so the second assertion sees only the card page's toast.
            ShadowToast.reset();
            press(page(shop, SignPointsMobileFragment.class), R.id.mobile_btn);
            assertEquals("兑换失败，请稍后再试", toast());
        } finally {
            startServer();
        }
    }

    /** A new user's points shop after signing in on two days (20 points). */
    private SignPointsExchangeActivity shopAfterSignIns() throws Exception {
        signUp("points", "secret1");
        SignHomePagaActivity sign = null;
        // One sign-in in each zone gives two different days and 20 points; sign ends as the second
        // day's screen.
        for (String day : DAYS) {
            TimeZone.setDefault(TimeZone.getTimeZone(day));
            sign = open(SignHomePagaActivity.class);
            click(sign, R.id.sign_title_btn);
        }
        click(sign, R.id.sign_shop_btn);
        SignPointsExchangeActivity shop = follow(sign, SignPointsExchangeActivity.class);
        assertEquals("20", balance(shop));
        return shop;
    }

    private String balance(Activity shop) {
        return text(shop.findViewById(R.id.sign_points_bg), R.id.sign_code_text);
    }

    /**
     * java.util.Calendar counts months from 0, hence the +1; fields are unpadded to match marks().
     */
    private static String today() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        return c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1) + "-" + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** The days the screen's calendar is told to mark (the stand-in keeps them unexposed). */
    @SuppressWarnings("unchecked")
    private static List<String> marks(Activity a) throws Exception {
        // schemes is a private field of CalendarView, read by reflection: the days the screen
        // passed to it for marking.
        Field f = CalendarView.class.getDeclaredField("schemes");
        f.setAccessible(true);
        List<String> days = new ArrayList<String>();
        for (Calendar c : (List<Calendar>) f.get(a.findViewById(R.id.calendarView))) {
            // The month is used as it is, since it is compared against today(), which is already
            // 1-based.
            days.add(c.getYear() + "-" + c.getMonth() + "-" + c.getDay());
        }
        return days;
    }
}
