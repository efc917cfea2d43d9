/*
 * Robolectric tests of the mobile top-up tabs on HomeActivity and of the top-up records screen.
 * Each test signs up a new user through replenish and presses views on the online, card and data
 * pages. It then checks either the OrderInfoActivity that was started or the toast and the absence
 * of any started activity. The records test places orders first and reads each order id from the
 * started intent's "orderJson" extra. It then opens RechargeInfoActivity and matches its list rows
 * against expected text, using TIME for timestamps. Private helpers read rows through the adapter,
 * drawable resource ids through shadows, and texts joined by '|'.
 */
package com.nornenex.zyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenex.zyhome.activity.HomeActivity;
import com.nornenex.zyhome.activity.OrderInfoActivity;
import com.nornenex.zyhome.activity.RechargeCarInfoActivity;
import com.nornenex.zyhome.activity.RechargeFlowInfoActivity;
import com.nornenex.zyhome.activity.RechargeInfoActivity;
import com.nornenex.zyhome.fragment.MobileCarFragment;
import com.nornenex.zyhome.fragment.MobileFlowFragment;
import com.nornenex.zyhome.fragment.MobileOnlineFragment;
import com.nornenex.zyhome.fragment.RechargeCarFragment;
import com.nornenex.zyhome.fragment.RechargeFlowFragment;
import com.nornenex.zyhome.fragment.RechargeOnlineFragemt;
import com.nornenex.zyhome.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;


/** Jobs 12-13: the top-up tabs, their orders and the top-up records, with the count and "err" rules. */
public class TopUpTest extends AppTest {
    /**
     * Matches a timestamp of the form yyyy-MM-dd HH:mm:ss, digits only; only the record rows' time
     * field is checked against it.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    @Test
    public void topUpOnlineCardAndDataOrders() throws Exception {
        HomeActivity home = replenish();
        View online = page(home, MobileOnlineFragment.class);
        // The page text is passed as the assertion message, so a failure prints what the page
        // showed; the operators appear in this order, making operator0 VinaPhone, operator1
        // Viettel and operator2 MobiFone.
        assertTrue(shown(online), shown(online).contains("VinaPhone|Viettel|MobiFone|"));
        assertTrue(shown(online), shown(online).contains("10000(VND)|售价：3元|20000(VND)|售价：6元|"));
        // A five-digit number is rejected: a toast and no started activity.
        type(online, R.id.online_phone_edit, "12345");
        press(online, R.id.car_btn);
        assertEquals("手机号码错误，请检查充值号码", toast());
        assertNull(shadowOf(home).getNextStartedActivity());
        type(online, R.id.online_phone_edit, "0912345678");
        // operator1 is Viettel and car_item1 is the second card, 20000 VND at 6元, which is what
        // the order screen must show.
        press(online, R.id.operator1);
        press(online, R.id.car_item1);
        press(online, R.id.car_btn);
        OrderInfoActivity order = follow(home, OrderInfoActivity.class);
        assertEquals("0912345678|Viettel|20000(VND)|6元", text(order, R.id.order_phone2) + "|" + text(order, R.id.order_operator2)
                + "|" + text(order, R.id.order_vnd2) + "|" + text(order, R.id.order_rmb2));
        // Online orders carry no count, so the count row is hidden.
        assertEquals(View.GONE, order.findViewById(R.id.order_buynum2).getVisibility());
        // WeChat Pay is checked by default; tapping buyLayout2 moves the check to Alipay.
        assertEquals(R.drawable.radio_checked, image(order.getWindow().getDecorView(), R.id.wechat_pay3));
        click(order, R.id.buyLayout2);
        assertEquals(R.drawable.radio_unchecked, image(order.getWindow().getDecorView(), R.id.wechat_pay3));
        assertEquals(R.drawable.radio_checked, image(order.getWindow().getDecorView(), R.id.ali_pay3));

        View card = page(home, MobileCarFragment.class);
        assertTrue(shown(card), shown(card).contains("20000(VND)|售价：6元|50000(VND)|售价：14元|100000(VND)|售价：28元|200000(VND)|售价：56元|"));
        // operator2 with car_item3 is MobiFone's fourth card, 200000 VND at 56元; a card order has
        // no phone number, so order_phone2 is GONE.
        press(card, R.id.operator2);
        press(card, R.id.car_item3);
        press(card, R.id.car_btn);
        order = follow(home, OrderInfoActivity.class);
        assertEquals("MobiFone|200000(VND)|56元", text(order, R.id.order_operator2) + "|" + text(order, R.id.order_vnd2)
                + "|" + text(order, R.id.order_rmb2));
        assertEquals(View.GONE, order.findViewById(R.id.order_phone2).getVisibility());
        // Viettel sells three cards: the fourth is hidden; a buy before an operator's prices arrive orders nothing
        press(card, R.id.operator1);
        assertEquals(View.INVISIBLE, card.findViewById(R.id.car_item3).getVisibility());
        card.findViewById(R.id.operator0).performClick();
        press(card, R.id.car_btn);
        assertEquals("购买失败，请稍后再试", toast());
        assertNull(shadowOf(home).getNextStartedActivity());

        View flow = flowPage(home);
        // The data buy button stays hidden until an operator is chosen.
        assertEquals(View.GONE, flow.findViewById(R.id.flow_btn).getVisibility());
        press(flow, R.id.operator1);
        assertEquals(View.VISIBLE, flow.findViewById(R.id.flow_btn).getVisibility());
        assertTrue(shown(flow), shown(flow).contains("500MB/7天|售价：9元|1GB/30天|售价：20元|3GB/30天|售价：34元|"));
        // The count starts at 1 with a gray minus; two adds make 3 and turn it blue, and one minus
        // leaves 2.
        assertEquals(R.drawable.min_gray, image(flow, R.id.num_min));
        press(flow, R.id.num_add);
        press(flow, R.id.num_add);
        assertEquals(R.drawable.min_blue, image(flow, R.id.num_min));
        press(flow, R.id.num_min);
        assertEquals("2", text(flow, R.id.buynum));
        press(flow, R.id.flow_item1);
        press(flow, R.id.flow_btn);
        order = follow(home, OrderInfoActivity.class);
        // 1GB/30天 at 20元 times a count of 2 gives the order total of 40元.
        assertEquals("Viettel|流量|1GB/30天|2|40元", text(order, R.id.order_operator2) + "|" + text(order, R.id.order_vnd1)
                + "|" + text(order, R.id.order_vnd2) + "|" + text(order, R.id.order_buynum2) + "|" + text(order, R.id.order_rmb2));
        // MobiFone has two data plans: the third card is hidden
        press(flow, R.id.flow_item2);
        // flow_item2 was selected under Viettel; the switch to MobiFone still hides that slot.
        press(flow, R.id.operator2);
        assertEquals(View.INVISIBLE, flow.findViewById(R.id.flow_item2).getVisibility());
    }

    @Test
    public void rechargeRecordsListOrdersAndRefresh() throws Exception {
        // another user's card order, which stays out of this user's records
        HomeActivity other = replenish();
        // This user's order is read off the queue by orderId below, so later
        // getNextStartedActivity calls see only the second user's orders.
        press(page(other, MobileCarFragment.class), R.id.car_item1);
        press(page(other, MobileCarFragment.class), R.id.car_btn);
        orderId(other);
        // A second replenish gives the user whose records are read.
        HomeActivity home = replenish();
        View online = page(home, MobileOnlineFragment.class);
        type(online, R.id.online_phone_edit, "0987654321");
        // With no operator or card chosen, the online order uses the defaults that the record row
        // shows: VinaPhone, 10000 at 3元.
        press(online, R.id.car_btn);
        orderId(home);
        View card = page(home, MobileCarFragment.class);
        // car_item1 under the default operator is VinaPhone's 50000 card at 14元; operator2 with
        // car_item2 is MobiFone's 100000 card at 28元, kept as card2.
        press(card, R.id.car_item1);
        press(card, R.id.car_btn);
        orderId(home);
        press(card, R.id.operator2);
        press(card, R.id.car_item2);
        press(card, R.id.car_btn);
        String card2 = orderId(home);
        View flow = flowPage(home);
        // Viettel with the default first plan and a count of 2 shows up in the records as 18元,
        // that is 9元 times 2.
        press(flow, R.id.operator1);
        press(flow, R.id.num_add);
        press(flow, R.id.flow_btn);
        String flow1 = orderId(home);

        // The top-up title's button opens the records screen.
        home.findViewById(R.id.mobile_title).findViewById(R.id.title_btn).performClick();
        // pulled down while the first load still runs: no second load, so no row twice
        RechargeInfoActivity records = Robolectric.buildActivity(RechargeInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Only the main looper is idled here, not settle, so the pull below falls within the first
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        pullDown((PullToRefreshListView) list(records, RechargeCarFragment.class).getParent());
        settle();
        ListView list = list(records, RechargeOnlineFragemt.class);
        assertTrue(row(list, 1), row(list, 1).matches("0987654321\\|VinaPhone\\|面值：10000\\|3元\\|" + TIME + "\\|已支付\\|"));

        list = list(records, RechargeCarFragment.class);
        // The adapter count includes a header at position 0 and a footer at the last position, so
        // subtracting 2 leaves the data rows; a count of 4 means 2 rows.
        int rows = list.getAdapter().getCount() - 2;
        // Only this user's two card orders are listed; the other user's card order is not.
        assertEquals(2, rows);
        // Row 1 is the newest order, MobiFone's 100000 card.
        assertTrue(row(list, 1), row(list, 1).matches("MobiFone\\|28元\\|面值：100000\\|已支付\\|" + TIME + "\\|"));
        assertTrue(row(list, 2), row(list, 2).startsWith("VinaPhone|14元|面值：50000|已支付|"));
        assertEquals("没有更多数据了|", footer(list));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        RechargeCarInfoActivity cardInfo = follow(records, RechargeCarInfoActivity.class);
        assertEquals(card2 + "|MobiFone|100000|卡密|28元|已支付", text(cardInfo, R.id.info_orderid) + "|" + text(cardInfo, R.id.info_operator)
                + "|" + text(cardInfo, R.id.info_face) + "|" + text(cardInfo, R.id.info_extra_label) + "|" + text(cardInfo, R.id.info_money)
                + "|" + text(cardInfo, R.id.info_status));
        // The card secret shown in the details is 16 digits.
        assertTrue(text(cardInfo, R.id.info_extra).matches("\\d{16}"));

        // a new order: scrolling to the end after all is loaded sends nothing, pulling down reloads
        press(card, R.id.car_btn);
        String card3 = orderId(home);
        scrollToEndAndBack(list);
        // The footer already says there is no more data, so reaching the end loads nothing and the
        // row count stays the same.
        assertEquals(rows, list.getAdapter().getCount() - 2);
        pullDown((PullToRefreshListView) list.getParent());
        settle();
        // The pull reloads from the top and picks up the new order as row 1.
        assertEquals(rows + 1, list.getAdapter().getCount() - 2);
        assertTrue(row(list, 1), row(list, 1).startsWith("MobiFone|28元|"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(card3, text(follow(records, RechargeCarInfoActivity.class), R.id.info_orderid));

        ((ViewPager) records.findViewById(R.id.recharge_pager)).setCurrentItem(2);
        settle();
        list = list(records, RechargeFlowFragment.class);
        // The data records tab is pager item 2; its first row is the Viettel data order priced at
        // 18元.
        assertTrue(row(list, 1), row(list, 1).startsWith("Viettel|18元|面值：30000|已支付|"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        RechargeFlowInfoActivity flowInfo = follow(records, RechargeFlowInfoActivity.class);
        assertEquals(flow1 + "|流量详情|数量|2|18元", text(flowInfo, R.id.info_orderid) + "|" + text(flowInfo, R.id.textHeadTitle)
                + "|" + text(flowInfo, R.id.info_extra_label) + "|" + text(flowInfo, R.id.info_extra) + "|" + text(flowInfo, R.id.info_money));
    }

    @Test
    public void dataCountStaysWithinOneTo99() throws Exception {
        View flow = flowPage(replenish());
        // At the minimum of 1, minus leaves the count at 1 and the icon gray.
        press(flow, R.id.operator2);
        press(flow, R.id.num_min);
        assertEquals("1", text(flow, R.id.buynum));
        assertEquals(R.drawable.min_gray, image(flow, R.id.num_min));
        // 99 presses from 1 would reach 100 without a cap; the count stops at 99 and the add icon
        // turns gray.
        for (int i = 0; i < 99; i++) {
            press(flow, R.id.num_add);
        }
        assertEquals("99", text(flow, R.id.buynum));
        assertEquals(R.drawable.add_gray, image(flow, R.id.num_add));
        press(flow, R.id.num_min);
        // One step down from the cap makes the add icon blue again.
        assertEquals("98", text(flow, R.id.buynum));
        assertEquals(R.drawable.add_blue, image(flow, R.id.num_add));
    }

    @Test
    public void topUpFailsWhileServerIsStopped() throws Exception {
        // Skipped when the tests run without a server object they can stop.
        Assume.assumeNotNull(server);
        HomeActivity home = replenish();
        View card = page(home, MobileCarFragment.class);
        // The server stops only after the card page has loaded, so only the operator tap and the
        // buy below meet the failure.
        server.stop();
        try {
            press(card, R.id.operator1);
            assertEquals("获取充值金额失败，请稍后再试", toast());
            press(card, R.id.car_btn);
            assertEquals("购买失败，请稍后再试", toast());
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            // Restarted in finally so that later tests find a server even if an assertion fails.
            startServer();
        }
    }

    /** A new user's home screen on the top-up tab. */
    private HomeActivity replenish() throws Exception {
        // Signs up before HomeActivity opens, so the home screen belongs to the new user;
        // home_tab1 switches to the top-up tab.
        signUp("topup", "secret1");
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.home_tab1);
        return home;
    }

    private View flowPage(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.mobile_pager)).setCurrentItem(2);
        settle();
        return page(home, MobileFlowFragment.class);
    }

    private static ListView list(FragmentActivity a, Class<? extends Fragment> cls) {
        // The fragment's PullToRefreshListView wraps the ListView that holds the rows, so the
        // inner view is returned.
        return ((PullToRefreshListView) page(a, cls).findViewById(R.id.recharge_listview)).getRefreshableView();
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view with no recycled view and returns its visible text.
        return shown(list.getAdapter().getView(position, null, list));
    }

    private static String footer(ListView list) {
        // The last adapter position is the footer.
        return shown(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
    }

    private static int image(View root, int id) {
        // The resource id the ImageView's drawable was created from, so icon states compare as
        // R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(View root, int id, String s) {
        ((android.widget.TextView) root.findViewById(id)).setText(s);
    }

    /** The order number of the order screen the tab opened last. */
    private static String orderId(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Fails unless the next started activity is the order screen; reading it also removes it
        // from the shadow's queue.
        assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
        JSONObject json = JSON.parseObject(next.getStringExtra("orderJson"));
        // The order number is the "orderid" field of the JSON in the "orderJson" extra.
        return json.getString("orderid");
    }

    /** Lays the list out 10 px high, as if it were longer than the screen, and scrolls it to its end and back. */
    private void scrollToEndAndBack(ListView list) {
        // The width stays as laid out; only the height is forced.
        int w = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY);
        list.measure(w, View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 10);
        // Scrolls 5 px at a time until the footer, the last adapter position, is on screen.
        while (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1) {
            list.scrollListBy(5);
        }
        // Nothing is waiting on the background queue, so reaching the end started no load.
        assertFalse(background.hasQueuedTasks());
        // Scrolls back until the first row sits at the top with no part above the list.
        while (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0) {
            list.scrollListBy(-5);
        }
        settle();
    }
}
