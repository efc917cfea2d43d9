/*
 * Tests the home screen against the test server. It covers the four footer tabs with the fragment
 * and highlight each shows, the home tab's banner and three category rows, and the 食/宿/玩 shop
 * lists with pull-to-refresh. It also opens the details screen of each type's second shop and
 * checks the failure toasts when the server is stopped. SHOPS and SECOND hold the catalogue the
 * server is expected to serve. rows reads a list's data rows back as strings, and page finds the
 * shop list inside a ShiSuWanFragment tab, so both can be compared with that catalogue.
 */
package com.nornenex.zyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenex.zyhome.activity.HomeActivity;
import com.nornenex.zyhome.activity.LoginActivity;
import com.nornenex.zyhome.activity.SSWShopActivity;
import com.nornenex.zyhome.activity.ShopDetailsActivity;
import com.nornenex.zyhome.fragment.MainPagerFragment;
import com.nornenex.zyhome.fragment.MemberFragment;
import com.nornenex.zyhome.fragment.MobileReplenishFragment;
import com.nornenex.zyhome.fragment.ShiSuWanFragment;
import com.nornenex.zyhome.fragment.VisaFragment;
import com.nornenex.zyhome.ui.UIHelper;
import com.nornenex.zyhome.ui.loopviewpager.AutoLoopViewPager;
import com.nornenex.zyhome.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: the home screen's four tabs; the home tab's banner and list, the 食/宿/玩 shops and a shop's details. */
public class HomeTest extends AppTest {
    // the server's catalogue: per type, the shops' names, and of each type's second shop its address, phone and details
    private static final String[][] SHOPS = {
            {"Phở Thìn 河粉店", "Bún Chả 烤肉米线", "Bánh Mì 法棍面包", "海鲜大排档"},
            {"还剑湖酒店", "西贡河畔宾馆", "美溪海滩度假村"},
            {"下龙湾", "会安古镇", "美山圣地"}};
    /**
     * One row per type in the order 食, 宿, 玩: the details title, address, phone and description,
     * then a text expected among the shop's pictures.
     */
    private static final String[][] SECOND = {
            {"餐厅信息", "河内市还剑郡鲁班街24号", "024-39434106", "炭火烤肉配米线与鱼露蘸汁，地道河内风味。", "烤肉米线"},
            {"旅店信息", "胡志明市第一郡同起街22号", "028-38295514", "河景房间，近滨城市场。", "屋顶泳池"},
            {"景点信息", "广南省会安市", "0235-3861327", "保存完好的古商港，夜晚灯笼满街。", "日本廊桥"}};

    @Test
    public void showHomeOpensFourTabs() {
        LoginActivity login = open(LoginActivity.class);
        UIHelper.showHome(login);
        HomeActivity home = follow(login, HomeActivity.class);
        String[] titles = {"首页", "手机充值", "签证", "我的"};
        Class<?>[] shown = {MainPagerFragment.class, MobileReplenishFragment.class, VisaFragment.class, MemberFragment.class};
        int[] tabs = {R.id.home_tab0, R.id.home_tab1, R.id.home_tab2, R.id.home_tab3};
        // A selected tab differs from the others only by its text color, compared against this
        // resource color.
        int selected = home.getResources().getColor(R.color.footer_text_color_selected);
        // Visits the tabs out of order, starting on the home tab without a click, so each check
        // also needs the previous tab's highlight to have been cleared.
        for (int i : new int[]{0, 2, 1, 3}) {
            if (i > 0) click(home, tabs[i]);
            assertEquals(shown[i], home.getSupportFragmentManager().findFragmentById(R.id.home_content).getClass());
            for (int t = 0; t < 4; t++) {
                TextView tab = home.findViewById(tabs[t]);
                assertEquals(titles[t], tab.getText().toString());
                // Exactly one tab may carry the selected color: the one just clicked.
                assertEquals("tab " + t + " with " + i + " selected", t == i, tab.getCurrentTextColor() == selected);
            }
        }
    }

    @Test
    public void homeTabShowsBannerAndListAndRefreshesShops() {
        HomeActivity home = open(HomeActivity.class);
        AutoLoopViewPager banner = home.findViewById(R.id.pager);
        // Four banner pages, shown with a visible indicator.
        assertEquals(4, banner.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.indicator).getVisibility());
        ListView list = home.findViewById(R.id.main_listview);
        // The category rows arrive from a load on the app's own thread, so until waits for all
        // three.
        until(() -> rows(list).size() == 3);
        List<String> rows = rows(list);
        assertEquals("美食盛宴|舌尖上的越南|", rows.get(0));
        assertEquals("品味越南|览越南美景享人生美景|", rows.get(1));
        assertEquals("海中翱翔|幼滑白沙，潮平水清|", rows.get(2));
        // Three seconds on the shadow clock are expected to move the auto-looping banner from page
        // 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(1, banner.getCurrentItem());

        // The next activity is built by hand from the started intent rather than through follow,
        // so settle does not run and the first shop load stays queued in the paused executor.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SSWShopActivity ssw = Robolectric.buildActivity(SSWShopActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first category row asks for tab 0.
        assertEquals(0, ssw.getIntent().getIntExtra("itemId", -1));
        ListView shops = page(ssw, 0);
        // The ListView sits inside the PullToRefreshListView, so the gesture goes to its parent.
        PullToRefreshListView pull = (PullToRefreshListView) shops.getParent();
        // pulled down while the first load still runs: no second load, so no shop twice
        pullDown(pull);
        settle();
        // Only the first load's four names, each exactly once.
        assertEquals(names(0), rows(shops));

        // pull the list down past 60 dp and let go: it shows 正在刷新… and asks the server again
        pullDown(pull);
        // Right after the release the header reads 正在刷新… and the new request is waiting in the
        // paused executor.
        assertTrue(shown(pull).startsWith("正在刷新…|"));
        assertTrue(background.hasQueuedTasks());
        settle();
        // Once it has run, the header is back to 下拉刷新, and the list still holds each name once, so
        // the reload replaced the rows rather than appending to them.
        assertTrue(shown(pull).startsWith("下拉刷新|"));
        assertEquals(names(0), rows(shops));
    }

    /** Each home row opens its own tab of SSWShopActivity, whose rows open that type's shop (宿 and 玩 were mended). */
    @Test
    public void eachCategoryOpensItsShopsAndTheirDetails() {
        HomeActivity home = open(HomeActivity.class);
        ListView list = home.findViewById(R.id.main_listview);
        until(() -> rows(list).size() == 3);
        for (int i = 0; i < 3; i++) {
            // Position and id both equal the row index.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            SSWShopActivity ssw = follow(home, SSWShopActivity.class);
            ShiSuWanFragment tabs = (ShiSuWanFragment) ssw.getSupportFragmentManager().findFragmentById(R.id.ssw_container);
            // The pager opens on the tab that matches the clicked row, titled with the matching
            // character of 食宿玩.
            assertEquals(i, tabs.pager.getCurrentItem());
            assertEquals("食宿玩".substring(i, i + 1), tabs.pager.getAdapter().getPageTitle(i));
            ListView shops = page(ssw, i);
            assertEquals(names(i), rows(shops));

            // Adapter position 2 is the second shop, because one header row comes before the
            // shops.
            shops.performItemClick(shops.getAdapter().getView(2, null, shops), 2, 2);
            ShopDetailsActivity details = follow(ssw, ShopDetailsActivity.class);
            // type is 1-based: 食 is 1, 宿 is 2 and 玩 is 3.
            assertEquals(i + 1, details.getIntent().getIntExtra("type", 0));
            // the second shop's id, its place among all the catalogue's shops
            assertEquals(new int[]{2, 6, 9}[i], details.getIntent().getIntExtra("shopid", 0));
            // The title names the kind of shop and is read from the title bar include.
            assertEquals(SECOND[i][0], text(details.findViewById(R.id.titlebar), R.id.textHeadTitle));
            assertEquals(SHOPS[i][1], text(details, R.id.shop_name));
            assertEquals(SECOND[i][1], text(details, R.id.shop_address));
            assertEquals(SECOND[i][2], text(details, R.id.shop_phone));
            assertEquals(SECOND[i][3], text(details, R.id.shop_detail));
            assertTrue(shown(details.findViewById(R.id.shop_piclist)).contains(SECOND[i][4]));
            // follow already took the details intent, so null here means the shop click started
            // exactly one activity.
            assertNull(shadowOf(ssw).getNextStartedActivity());
        }
    }

    /** The home list and a shop's details say so when the server can't be reached. */
    @Test
    public void serverStoppedGivesFailureToasts() {
        // Skipped when an outside server is used, since only a server started here can be stopped.
        Assume.assumeNotNull(server);
        server.stop();
        try {
            open(HomeActivity.class);
            // The home list's failure comes from another thread, so until waits for its toast.
            until(() -> "获取信息失败，请稍后再试".equals(toast()));
            // Reset so the next assertion can only see the details screen's own toast.
            ShadowToast.reset();
            open(ShopDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class)
                    .putExtra("type", 1).putExtra("shopid", 1));
            assertEquals("获取信息失败，请稍后再试", toast());
        } finally {
            // Starts a new server on a new free port and sets the property again, so later tests
            // in the class reach a server.
            startServer();
        }
    }

    /** The shops' list on the tab's page of SSWShopActivity. */
    private ListView page(FragmentActivity ssw, int index) {
        ShiSuWanFragment tabs = (ShiSuWanFragment) ssw.getSupportFragmentManager().findFragmentById(R.id.ssw_container);
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position, so
        // this finds the page at that index.
        Fragment f = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
        // The page's root view is the pull-to-refresh wrapper; the shops are in the list inside
        // it.
        return ((PullToRefreshListView) f.getView()).getRefreshableView();
    }

    private static List<String> names(int type) {
        List<String> names = new ArrayList<>();
        for (String n : SHOPS[type]) names.add(n);
        return names;
    }

    /** The texts of a list's data rows (without header and footer); of a shop row only its name. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Skips the header rows at the start and the footer rows at the end, e.g. one header, four
        // shops and one footer give a count of 6, and positions 1 to 4 are read.
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            View row = a.getView(i, null, list);
            TextView name = row.findViewById(R.id.ssw_shopitem_name);
            // A shop row gives just its name; any other row, like a home category, gives all its
            // visible texts joined by '|'.
            rows.add(name != null ? name.getText().toString() : shown(row));
        }
        return rows;
    }
}
