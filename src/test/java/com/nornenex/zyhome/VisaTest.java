/*
 * Robolectric tests of the visa screens: the type tabs on HomeActivity, contacts, the multi-screen
 * order and the order records. An order goes from VisaOnlineActivity (applicant count and names)
 * to VisaUploadPeopleActivity and a VisaSetPeoplePhotoActivity per applicant. It then goes to
 * VisaExpressActivity (delivery or pickup) and ends on VisaOrderInfoActivity. Screens that return
 * a result are finished and then handed back to their parent by back(), so the parent refreshes.
 * Failure tests stop the server and check each toast. Reading helpers join view texts with '|' so
 * that one string comparison checks several fields or rows.
 */
package com.nornenex.zyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenex.zyhome.activity.HomeActivity;
import com.nornenex.zyhome.activity.VisaExpressActivity;
import com.nornenex.zyhome.activity.VisaOnlineActivity;
import com.nornenex.zyhome.activity.VisaOrderInfoActivity;
import com.nornenex.zyhome.activity.VisaOrderInfoListActivity;
import com.nornenex.zyhome.activity.VisaPeopleListActivity;
import com.nornenex.zyhome.activity.VisaSetInfoActivity;
import com.nornenex.zyhome.activity.VisaSetPeopleActivity;
import com.nornenex.zyhome.activity.VisaSetPeoplePhotoActivity;
import com.nornenex.zyhome.activity.VisaUploadPeopleActivity;
import com.nornenex.zyhome.fragment.VisaCommerceFragment;
import com.nornenex.zyhome.fragment.VisaExpressOnlineFragment;
import com.nornenex.zyhome.fragment.VisaExpressOwnFragment;
import com.nornenex.zyhome.fragment.VisaTourismFragment;
import com.nornenex.zyhome.fragment.VisaWorkFragment;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Jobs 14-17: visa lists, contacts, the visa order and its records; the order's rules and the failure toasts. */
public class VisaTest extends AppTest {

    /** Job 14: the three visa tabs list Get_visa's visas by type; a row opens VisaOnlineActivity with its extras. */
    @Test
    public void visaTabsListVisasAndOpenTheOnlineVisa() {
        // The visa tab is opened before sign-up here, so the lists load without a logged-in user.
        HomeActivity home = visaTab();
        ListView tourism = list(home, VisaTourismFragment.class, R.id.tourism_listview);
        // Four tourism visas come back.
        assertEquals(4, tourism.getAdapter().getCount());
        View row = row(tourism, 0);
        assertEquals("河内|停留30天|单次入境|¥350/人", texts(row, R.id.visa_text1, R.id.visa_text2, R.id.visa_text5, R.id.visa_text11));
        // Only the price, without "/人", is painted green.
        assertEquals("¥350", green(row));
        // Position and id are both 2, the third row; its visa id "3" travels as a string extra.
        tourism.performItemClick(row(tourism, 2), 2, 2);
        VisaOnlineActivity online = follow(home, VisaOnlineActivity.class);
        assertEquals("3", online.getIntent().getStringExtra("visaid"));
        // visa_text2 and visa_text3 show the normal and urgent handling days.
        assertEquals("岘港旅行签证|正常：7天|加急：3天", texts(online, R.id.visa_text1, R.id.visa_text2, R.id.visa_text3));

        ((ViewPager) home.findViewById(R.id.visa_pager)).setCurrentItem(1);
        settle();
        // The commerce page holds two lists with their own ids, each filled from its own part of
        // the data.
        ListView self = list(home, VisaCommerceFragment.class, R.id.commerce_listview1);
        ListView agency = list(home, VisaCommerceFragment.class, R.id.commerce_listview2);
        assertEquals("河内|岘港", rows(self, R.id.visa_text1));
        assertEquals("胡志明市|海防", rows(agency, R.id.visa_text1));
        self.performItemClick(row(self, 1), 1, 1);
        online = follow(home, VisaOnlineActivity.class);
        assertEquals("8", online.getIntent().getStringExtra("visaid"));
        // This commerce visa has no urgent handling, so its third line is hidden.
        assertEquals(View.GONE, online.findViewById(R.id.visa_text3).getVisibility());

        ((ViewPager) home.findViewById(R.id.visa_pager)).setCurrentItem(2);
        settle();
        // The work page reuses the tourism list id inside its own fragment.
        ListView work = list(home, VisaWorkFragment.class, R.id.tourism_listview);
        assertEquals("河内|胡志明市|北宁", rows(work, R.id.visa_text1));
        assertEquals("¥3200/人", text(row(work, 1), R.id.visa_text11));
        assertEquals("¥3200", green(row(work, 1)));
        work.performItemClick(row(work, 1), 1, 1);
        online = follow(home, VisaOnlineActivity.class);
        assertEquals("10", online.getIntent().getStringExtra("visaid"));
        assertEquals("胡志明市旅行签证", text(online, R.id.visa_text1));
    }

    /** Job 15: add two contacts, edit one, switch the default, delete one; a second screen shows the change. */
    @Test
    public void contactsAddEditSetDefaultAndDelete() throws Exception {
        signUp("linkman", "secret1");
        VisaOnlineActivity online = visaOnline(0);
        // With no contact yet, the set-contact row is shown.
        assertEquals(View.VISIBLE, online.findViewById(R.id.visa_rl_setpeople).getVisibility());
        // The first contact added becomes the one shown on the visa screen.
        addContact(online, R.id.visa_setpeople2, "阮文安", "0912345678", "an_wx");
        assertEquals("添加联系人成功", shadowOf(dialog()).getMessage());
        assertEquals("阮文安|0912345678", texts(online, R.id.visa_people3_2, R.id.visa_people4_2));

        click(online, R.id.visa_people2);
        VisaPeopleListActivity people = follow(online, VisaPeopleListActivity.class);
        addContact(people, R.id.title_btn, "陈氏美", "0987654321", "mei_wx");
        ListView lv = list(people, R.id.visa_peoplelistview);
        // The first contact is the default; later ones offer a button to become the default.
        assertEquals("阮文安 默认联系人|陈氏美 设为默认联系人", contacts(lv));
        addContact(people, R.id.title_btn, "黎氏兰", "0966666666", "lan_wx");

        row(lv, 1).findViewById(R.id.item_btn2).performClick();
        VisaSetPeopleActivity edit = follow(people, VisaSetPeopleActivity.class);
        // Editing opens the same form with the button changed and the name filled in.
        assertEquals("修    改|陈氏美", texts(edit, R.id.set_button, R.id.set_text3_3));
        type(edit, R.id.set_text4_3, "0977777777");
        click(edit, R.id.set_button);
        // The edit's result reaches the list only through back, after which row 1 shows the new
        // mobile.
        back(edit, people);
        assertEquals("修改联系人成功", shadowOf(dialog()).getMessage());
        assertEquals("0977777777", text(row(lv, 1), R.id.item_text2_2));

        // Deleting the default contact is refused with a toast, and no request is made.
        row(lv, 0).findViewById(R.id.item_btn1).performClick();
        settle();
        assertEquals("无法删除默认联系人", toast());
        // Tapping a row's layout makes it the default; the former default moves to the offer
        // state.
        row(lv, 1).findViewById(R.id.relativeLayout).performClick();
        settle();
        assertEquals("设置默认联系人成功", shadowOf(dialog()).getMessage());
        assertEquals("阮文安 设为默认联系人|陈氏美 默认联系人|黎氏兰 设为默认联系人", contacts(lv));
        // two deletes tapped before the first answer: each removes its own row
        row(lv, 0).findViewById(R.id.item_btn1).performClick();
        row(lv, 2).findViewById(R.id.item_btn1).performClick();
        settle();
        assertEquals("删除联系人成功", shadowOf(dialog()).getMessage());
        // After both deletes only the former row 1, now the default, is left.
        assertEquals("陈氏美 默认联系人", contacts(lv));
        // Closing the list returns to the visa screen, which shows the new default.
        click(people, R.id.peoplelist_btn);
        back(people, online);
        assertEquals("陈氏美", text(online, R.id.visa_people3_2));

        // A different tourism row opens a new visa screen, which loads the same contacts from the
        // server.
        VisaOnlineActivity second = visaOnline(1);
        assertEquals("陈氏美|0977777777|mei_wx", texts(second, R.id.visa_people3_2, R.id.visa_people4_2, R.id.visa_people5_2));
        click(second, R.id.visa_people2);
        assertEquals("陈氏美 默认联系人", contacts(list(follow(second, VisaPeopleListActivity.class), R.id.visa_peoplelistview)));
        // the delivery form takes the new default's address with its name and mobile
        View on = page(open(VisaExpressActivity.class, new Intent(second, VisaExpressActivity.class).putExtra("visa_order", "V0")),
                VisaExpressOnlineFragment.class);
        // The address comes from addContact, which saves each contact's address as its name
        // followed by "的地址".
        assertEquals("陈氏美|0977777777|陈氏美的地址", texts(on, R.id.express_edit1, R.id.express_edit2, R.id.express_edit3));
    }

    /** Job 16: two applicants, their passports, then delivery with edited recipient, appointed date and 到付 to the order screen. */
    @Test
    public void visaOrderFromApplicantsThroughPassportsToOrderInfo() throws Exception {
        signUp("first", "secret1"); // a fresh server's first user has id 1: order as a later one
        signUp("traveller", "secret1");
        VisaOnlineActivity online = visaOnline(0);
        addContact(online, R.id.visa_setpeople2, "黎文明", "0911111111", "ming_wx");
        // visa_text6 opens the notes screen.
        click(online, R.id.visa_text6);
        assertEquals("办理须知", text(follow(online, VisaSetInfoActivity.class), R.id.textHeadTitle));

        ImageView min = (ImageView) online.findViewById(R.id.visa_min_btn);
        // One applicant at the start, so minus is gray.
        assertEquals(R.drawable.min_gray, res(min));
        click(online, R.id.visa_add_btn);
        click(online, R.id.visa_add_btn);
        assertEquals("3", text(online, R.id.visa_num_text));
        // Two adds give 3 and turn minus blue; one minus gives 2 while add stays blue.
        assertEquals(R.drawable.min_blue, res(min));
        click(online, R.id.visa_min_btn);
        assertEquals("2", text(online, R.id.visa_num_text));
        assertEquals(R.drawable.add_blue, res((ImageView) online.findViewById(R.id.visa_add_btn)));
        // The name list has one row per applicant.
        assertEquals(2, list(online, R.id.visa_listview).getAdapter().getCount());
        name(online, 0, "张伟");
        click(online, R.id.visa_online_button);
        // An empty second name blocks the order with a toast.
        assertEquals("请填写办签人姓名", toast());
        name(online, 1, "李娜");
        click(online, R.id.visa_online_button);

        VisaUploadPeopleActivity up = follow(online, VisaUploadPeopleActivity.class);
        ListView ul = list(up, R.id.upload_listview);
        assertEquals("张伟 去上传|李娜 去上传", applicants(ul));
        click(up, R.id.upload_btn);
        // No photo yet, so continuing is refused.
        assertEquals("请上传办签人照片", toast());
        VisaSetPeoplePhotoActivity photo = openPhoto(up, 0);
        pickPassport(photo);
        assertEquals("照片上传成功", toast());
        // After the upload the upload prompt image is hidden.
        assertEquals(View.GONE, photo.findViewById(R.id.photo_upload_img).getVisibility());
        click(photo, R.id.setphoto_btn);
        back(photo, up);
        // The first applicant's link changes once its photo is stored.
        assertEquals("张伟 去修改|李娜 去上传", applicants(ul));
        photo = openPhoto(up, 0);
        // Reopening shows the re-upload icon and loads the stored passport; a non-null tag on the
        // image view shows the load finished.
        assertEquals(R.drawable.reupload, res((ImageView) photo.findViewById(R.id.photo_upload_img)));
        assertNotEquals("获取照片失败，请稍后再试", toast());
        assertNotNull("Get_passport's image was not loaded", photo.findViewById(R.id.photo_people_img).getTag());
        uploadPassport(up, 1);
        assertEquals("张伟 去修改|李娜 去修改", applicants(ul));
        click(up, R.id.upload_btn);

        VisaExpressActivity express = follow(up, VisaExpressActivity.class);
        View on = page(express, VisaExpressOnlineFragment.class);
        // The recipient is prefilled from the default contact, then replaced.
        assertEquals("黎文明|0911111111", texts(on, R.id.express_edit1, R.id.express_edit2));
        recipient(on, "阮氏花", "0933333333", "胡志明市第三郡");
        // express_single_btn2 selects 到付 and time_single_btn3 selects an appointed date, as the
        // order screen below confirms.
        press(on, R.id.express_single_btn2);
        press(on, R.id.time_single_btn3);
        press(on, R.id.time_text2_2);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        DatePicker dp = picker.getDatePicker();
        // DatePicker months are 0-based, hence +1 here and -1 when the date is set; the chosen day
        // is 10 days after the picker's initial date.
        LocalDate day = LocalDate.of(dp.getYear(), dp.getMonth() + 1, dp.getDayOfMonth()).plusDays(10);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The issue date is the appointed date plus the 5 normal handling days.
        assertEquals("指定时间|" + day + "|" + day.plusDays(5), texts(on, R.id.time_text2_1, R.id.time_text2_2, R.id.time_text4_2));

        VisaOrderInfoActivity order = submit(express, on);
        JSONObject json = JSON.parseObject(order.getIntent().getStringExtra("json"));
        // appoint_time is written without zero padding, so month 3 and day 7 end in "-3-7", unlike
        // the ISO day above.
        assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(), json.getString("appoint_time"));
        assertEquals("河内旅游签证|阮氏花|0933333333|胡志明市第三郡", texts(order, R.id.visa_text1, R.id.visa_people2_2, R.id.visa_people3_2, R.id.visa_people4_2));
        assertEquals("350/人|2|EMS|到付", texts(order, R.id.visa_info2_2, R.id.visa_info3_2, R.id.visa_info4_2, R.id.visa_info5_2));
        // 350 per person times 2 is 700; 到付 adds no fee and no deduction was bought, so the total
        // stays 700.
        assertEquals("¥ 700|¥ 0|¥ 0|¥ 700", totals(order));
        click(order, R.id.visa_text6);
        follow(order, VisaSetInfoActivity.class);
    }

    /** Job 17: the user's two finished orders in the records (newest first); a row opens its details as order screen class 2. */
    @Test
    public void visaRecordsListOrdersAndOpenTheirDetails() throws Exception {
        signUp("records", "secret1");
        VisaOnlineActivity online = visaOnline(0);
        addContact(online, R.id.visa_setpeople2, "范文同", "0922222222", "dong_wx");
        // Two applicants; the express page takes the default delivery options.
        VisaExpressActivity express = toExpress(online, "张伟", "李娜");
        // The delivered order's id is the "visa_orderid" field of the order screen's "json" extra.
        String delivered = JSON.parseObject(submit(express, page(express, VisaExpressOnlineFragment.class))
                .getIntent().getStringExtra("json")).getString("visa_orderid");
        HomeActivity home = visaTab();
        ((ViewPager) home.findViewById(R.id.visa_pager)).setCurrentItem(2);
        settle();
        ListView work = list(home, VisaWorkFragment.class, R.id.tourism_listview);
        // Work row 1 is the Ho Chi Minh City work visa at 3200.
        work.performItemClick(row(work, 1), 1, 1);
        express = toExpress(follow(home, VisaOnlineActivity.class), "王芳");
        ((ViewPager) express.findViewById(R.id.visa_express_pager)).setCurrentItem(1);
        settle();
        assertEquals("胡志明市工作签证", text(submit(express, page(express, VisaExpressOwnFragment.class)), R.id.visa_text1));

        home = visaTab();
        home.findViewById(R.id.visa_title).findViewById(R.id.title_btn).performClick();
        VisaOrderInfoListActivity records = follow(home, VisaOrderInfoListActivity.class);
        ListView lv = list(records, R.id.visa_orderinfo_listview);
        // Newest first: the pickup order, then the delivered one, whose 715 is 2 times 350 plus
        // the 15 fee charged with the default payment option.
        assertEquals("胡志明市工作签证 金额：¥3200 人数：1 方式：自取 无|河内旅游签证 金额：¥715 人数：2 方式：快递 未发货",
                rows(lv, R.id.item_text1_1, R.id.item_text2_2, R.id.item_text3_1, R.id.item_text4_1, R.id.item_text4_3));
        assertEquals("订单号：" + delivered, text(row(lv, 1), R.id.item_text2_1));

        // The row's button opens the details, which carry class 2, where a new order carries 1.
        row(lv, 1).findViewById(R.id.item_rbtn).performClick();
        settle();
        VisaOrderInfoActivity detail = follow(records, VisaOrderInfoActivity.class);
        assertEquals(2, detail.getIntent().getIntExtra("class", 0));
        assertEquals("河内旅游签证|" + delivered + "|未发货|范文同|2|预付", texts(detail, R.id.visa_text1, R.id.wuliu_text4_2, R.id.wuliu_text2_2, R.id.visa_people2_2, R.id.visa_info3_2, R.id.visa_info5_2));
        // The settlement part is hidden in record details.
        assertEquals(View.GONE, detail.findViewById(R.id.visa_settlement_info).getVisibility());
        row(lv, 0).findViewById(R.id.item_rbtn).performClick();
        settle();
        detail = follow(records, VisaOrderInfoActivity.class);
        // A pickup order shows the pickup place string and no people section.
        assertEquals("胡志明市工作签证|自取|" + detail.getString(R.string.visa_take_place) + "|自取", texts(detail, R.id.visa_text1, R.id.wuliu_text2_2, R.id.wuliu_text3_2, R.id.visa_info4_2));
        assertEquals(View.GONE, detail.findViewById(R.id.visa_orderinfo_people).getVisibility());
    }

    /** Order totals = price × people + express − deduction; 预付 adds the fee, 到付 not; 正常/加急 days; 自取 drops recipient and fee. */
    @Test
    public void orderTotalsFollowFeeHandlingTimeAndPickUp() throws Exception {
        signUp("other", "secret1");
        // The first user's id is kept so that an order can later be made under it.
        int other = UserInfoParam.getUserid();
        signUp("gold", "secret1");
        PayTools p = new PayTools(RuntimeEnvironment.getApplication()); // 10 sign-in points exchanged for 1 deduction gold
        // The sign-in points are exchanged for one deduction, as the comment above says, so the
        // totals below subtract 1.
        p.sendMessageToServerByGet(url("User_sign_in"), "?userid=" + UserInfoParam.getUserid());
        p.sendMessageToServerByGet(url("Exchange_deduction"), "?userid=" + UserInfoParam.getUserid() + "&deductionid=1");
        VisaOnlineActivity online = visaOnline(0);
        addContact(online, R.id.visa_setpeople2, "黎氏兰", "0944444444", "lan_wx");
        VisaExpressActivity express = toExpress(online, "张伟", "李娜");
        View on = page(express, VisaExpressOnlineFragment.class);
        // The default handling is normal: 5 days from handling to issue.
        assertEquals(5, days(on));
        VisaOrderInfoActivity order = submit(express, on);
        // 350 times 2 is 700, the prepaid fee adds 15 and the deduction takes 1: 700 + 15 - 1 =
        // 714.
        assertEquals("预付|¥ 700|+¥ 15|-¥ 1|¥ 714", texts(order, R.id.visa_info5_2) + "|" + totals(order));

        // another user's order, made meanwhile for a visa of other days, changes none of this order's days
        p.sendMessageToServerByGet(url("Confirm_order"), "?userid=" + other + "&visaid=3&visa_name=X");
        // time_single_btn2 selects urgent handling, 2 days for this visa.
        press(on, R.id.time_single_btn2);
        assertEquals(2, days(on));
        press(on, R.id.express_single_btn2);
        order = submit(express, on);
        // 到付 drops the fee: 700 + 0 - 1 = 699, and handle_time_type "2" records the urgent choice.
        assertEquals("到付|¥ 700|¥ 0|-¥ 1|¥ 699", texts(order, R.id.visa_info5_2) + "|" + totals(order));
        assertEquals("2", JSON.parseObject(order.getIntent().getStringExtra("json")).getString("handle_time_type"));

        ((ViewPager) express.findViewById(R.id.visa_express_pager)).setCurrentItem(1);
        settle();
        // The pickup page shows the fixed pickup place string.
        View own = page(express, VisaExpressOwnFragment.class);
        assertEquals(express.getString(R.string.visa_take_place), text(own, R.id.own_take_place));
        order = submit(express, own);
        // Pickup has no fee and no recipient section, and sign_for is "2".
        assertEquals("¥ 700|¥ 0|-¥ 1|¥ 699", totals(order));
        assertEquals(View.GONE, order.findViewById(R.id.visa_orderinfo_people).getVisibility());
        assertEquals("2", JSON.parseObject(order.getIntent().getStringExtra("json")).getString("sign_for"));
    }

    /** Contact checks: no contact blocks the order; name, then mobile, then WeChat; the recipient's last empty field is named. */
    @Test
    public void contactAndRecipientFieldChecks() {
        VisaOnlineActivity online = visaOnline(0);
        click(online, R.id.visa_online_button);
        // Without a contact the order is refused.
        assertEquals("请填写联系人资料", toast());
        click(online, R.id.visa_setpeople2);
        VisaSetPeopleActivity set = follow(online, VisaSetPeopleActivity.class);
        // The first empty field in the order name, mobile, WeChat is named: a name missing beside
        // a mobile still names the name.
        String[][] cases = {{"", "", "", "请填写联系人姓名"}, {"", "0912", "wx", "请填写联系人姓名"},
                {"安", "", "wx", "请填写联系人手机号"}, {"安", "0912", "", "请填写联系人微信号"}};
        for (String[] c : cases) {
            // Clears earlier toasts so that each case sees only its own.
            ShadowToast.reset();
            type(set, R.id.set_text3_3, c[0]);
            type(set, R.id.set_text4_3, c[1]);
            type(set, R.id.set_text5_3, c[2]);
            click(set, R.id.set_button);
            assertEquals(c[3], toast());
        }
        // Failed checks keep the form open.
        assertFalse(set.isFinishing());

        VisaExpressActivity express = open(VisaExpressActivity.class,
                new Intent(online, VisaExpressActivity.class).putExtra("visa_order", "V0"));
        View on = page(express, VisaExpressOnlineFragment.class);
        press(on, R.id.express_next_btn);
        // With every recipient field empty, the address is named.
        assertEquals("请填写收件人地址", toast());
        recipient(on, "", "", "河内市");
        press(on, R.id.express_next_btn);
        // With only the address filled, the mobile is named, although the name is empty too.
        assertEquals("请填写收件人手机号", toast());
        assertNull(shadowOf(express).getNextStartedActivity());
    }

    /** The "err" paths: with the server stopped, contacts, saving a contact, handling times and the order give their toasts. */
    @Test
    public void serverStoppedGivesFailureToasts() throws Exception {
        assumeTrue(server != null);
        signUp("offline", "secret1");
        server.stop();
        try {
            // Opened straight from an intent carrying the visa extras rather than through the visa
            // tab.
            VisaOnlineActivity online = open(VisaOnlineActivity.class, new Intent(RuntimeEnvironment.getApplication(), VisaOnlineActivity.class)
                    .putExtra("text1", "河内旅行签证").putExtra("text2", "正常：5天").putExtra("text3", "加急：2天").putExtra("visaid", "1"));
            assertEquals("获取联系人失败，请稍后再试", toast());
            click(online, R.id.visa_setpeople2);
            VisaSetPeopleActivity set = follow(online, VisaSetPeopleActivity.class);
            type(set, R.id.set_text3_3, "阮文安");
            type(set, R.id.set_text4_3, "0912345678");
            type(set, R.id.set_text5_3, "an_wx");
            click(set, R.id.set_button);
            assertEquals("添加联系人失败", toast());

            VisaExpressActivity express = open(VisaExpressActivity.class,
                    new Intent(online, VisaExpressActivity.class).putExtra("visa_order", "V0"));
            // The handling times fail to load on opening the delivery screen.
            assertEquals("获取信息失败，请稍后重试", toast());
            View on = page(express, VisaExpressOnlineFragment.class);
            recipient(on, "阮文安", "0912345678", "河内市");
            press(on, R.id.express_next_btn);
            // Submitting fails with a toast and starts no order screen.
            assertEquals("提交订单失败，请稍后重试", toast());
            assertNull(shadowOf(express).getNextStartedActivity());
            // applicants that could not be loaded can't go on to delivery
            VisaUploadPeopleActivity up = open(VisaUploadPeopleActivity.class,
                    new Intent(online, VisaUploadPeopleActivity.class).putExtra("visa_order", "V0"));
            click(up, R.id.upload_btn);
            assertEquals("请上传办签人照片", toast());
        } finally {
            // Restarted in finally so that later tests have a server.
            startServer();
        }
    }

    // ---- the visa screens as a user goes through them ----

    private HomeActivity visaTab() {
        HomeActivity home = open(HomeActivity.class);
        // home_tab2 switches the home screen to the visa tab.
        click(home, R.id.home_tab2);
        return home;
    }

    /** VisaOnlineActivity for a row of the tourism tab. */
    private VisaOnlineActivity visaOnline(int position) {
        HomeActivity home = visaTab();
        ListView lv = list(home, VisaTourismFragment.class, R.id.tourism_listview);
        // The position serves as the item id too.
        lv.performItemClick(row(lv, position), position, position);
        return follow(home, VisaOnlineActivity.class);
    }

    /** Presses button on from, fills VisaSetPeopleActivity and saves; the result goes back to from. */
    private void addContact(Activity from, int button, String name, String mobile, String wechat) {
        click(from, button);
        VisaSetPeopleActivity set = follow(from, VisaSetPeopleActivity.class);
        type(set, R.id.set_text3_3, name);
        type(set, R.id.set_text4_3, mobile);
        type(set, R.id.set_text5_3, wechat);
        // The address field is filled from the name, so the delivery form's expected address can
        // be derived from it.
        type(set, R.id.set_text6_3, name + "的地址");
        click(set, R.id.set_button);
        // The form must have finished; its result then reaches from.
        back(set, from);
    }

    /** From VisaOnlineActivity (with a contact) through the applicants and their passports to VisaExpressActivity. */
    private VisaExpressActivity toExpress(VisaOnlineActivity online, String... names) throws Exception {
        // The screen starts with one applicant, so names.length - 1 adds make the count match.
        for (int i = 1; i < names.length; i++) click(online, R.id.visa_add_btn);
        for (int i = 0; i < names.length; i++) name(online, i, names[i]);
        click(online, R.id.visa_online_button);
        VisaUploadPeopleActivity up = follow(online, VisaUploadPeopleActivity.class);
        // Every applicant gets a passport before upload_btn, which otherwise refuses with a toast.
        for (int i = 0; i < names.length; i++) uploadPassport(up, i);
        click(up, R.id.upload_btn);
        return follow(up, VisaExpressActivity.class);
    }

    private void name(VisaOnlineActivity online, int i, String name) {
        // The row is looked up on the screen's applicant list and its edit text set directly.
        ListView lv = list(online, R.id.visa_listview);
        ((TextView) row(lv, i).findViewById(R.id.item_edit)).setText(name);
    }

    private VisaSetPeoplePhotoActivity openPhoto(VisaUploadPeopleActivity up, int i) {
        // upload_text1 is the row's link text that opens the photo screen.
        row(list(up, R.id.upload_listview), i).findViewById(R.id.upload_text1).performClick();
        return follow(up, VisaSetPeoplePhotoActivity.class);
    }

    private void uploadPassport(VisaUploadPeopleActivity up, int i) throws Exception {
        VisaSetPeoplePhotoActivity photo = openPhoto(up, i);
        pickPassport(photo);
        click(photo, R.id.setphoto_btn);
        back(photo, up);
    }

    /** 从手机相册选择, answered through onActivityResult with a small PNG the test makes. */
    private void pickPassport(VisaSetPeoplePhotoActivity photo) throws Exception {
        click(photo, R.id.photo_people_img);
        // Item 1 of the choice dialog is the album pick.
        shadowOf(dialog()).clickOnItem(1);
        settle();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        // The pick must be a GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(photo.getCacheDir(), "passport.png");
        // A 60 by 40 RGB image written to the app's cache directory serves as the passport.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        // The file's Uri comes back as if chosen, through the request that started the pick.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
    }

    private VisaOrderInfoActivity submit(VisaExpressActivity express, View page) {
        press(page, R.id.express_next_btn);
        VisaOrderInfoActivity order = follow(express, VisaOrderInfoActivity.class);
        // Orders reached from the express screen carry class 1.
        assertEquals(1, order.getIntent().getIntExtra("class", 0));
        return order;
    }

    /** A finished child's result handed to the activity that started it for a result. */
    private void back(Activity child, Activity parent) {
        // Fails unless the child finished itself before its result is handed on.
        assertTrue(child.isFinishing());
        // The parent gets the child's own intent with its result code and data, then settles.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    // ---- reading the screens ----

    private static ListView list(FragmentActivity a, Class<? extends Fragment> cls, int id) {
        // Looks the list up inside the fragment's page view.
        return (ListView) page(a, cls).findViewById(id);
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh row view with no recycled view.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static int res(ImageView v) {
        // The resource id the drawable was created from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The part of a row's price the green span covers. */
    private static String green(View row) {
        // The price text must be a Spanned for its spans to be read.
        Spanned s = (Spanned) ((TextView) row.findViewById(R.id.visa_text11)).getText();
        for (ForegroundColorSpan f : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            // Only a span of exactly rgb(94, 192, 12) counts; null comes back when none matches.
            if (f.getForegroundColor() == Color.rgb(94, 192, 12)) {
                return s.subSequence(s.getSpanStart(f), s.getSpanEnd(f)).toString();
            }
        }
        return null;
    }

    /** Each row's texts of ids, rows apart by '|'. */
    private String rows(ListView lv, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Pipes inside a row become spaces, so '|' only separates rows: "阮文安|默认联系人" becomes
            // "阮文安 默认联系人".
            sb.append(i > 0 ? "|" : "").append(texts(row(lv, i), ids).replace('|', ' '));
        }
        return sb.toString();
    }

    private String contacts(ListView lv) {
        return rows(lv, R.id.item_text, R.id.layout_text1);
    }

    private String applicants(ListView lv) {
        return rows(lv, R.id.upload_item_name, R.id.upload_text1);
    }

    private void recipient(View on, String name, String mobile, String address) {
        ((TextView) on.findViewById(R.id.express_edit1)).setText(name);
        ((TextView) on.findViewById(R.id.express_edit2)).setText(mobile);
        ((TextView) on.findViewById(R.id.express_edit3)).setText(address);
    }

    private String texts(Activity a, int... ids) {
        return texts(a.getWindow().getDecorView(), ids);
    }

    private String texts(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Joins the ids' texts in the given order with '|'.
        for (int i = 0; i < ids.length; i++) sb.append(i > 0 ? "|" : "").append(text(root, ids[i]));
        return sb.toString();
    }

    private String totals(Activity order) {
        // The four settlement fields: the price total, the express fee, the deduction and the
        // amount due.
        return texts(order, R.id.visa_settlement2_2, R.id.visa_settlement3_2, R.id.visa_settlement4_2, R.id.visa_settlement5_2);
    }

    /** Days from the handling date to the issue date shown. */
    private long days(View page) {
        // Both texts must be ISO dates for LocalDate.parse; the result is whole days, 5 for normal
        // and 2 for urgent in these tests.
        return ChronoUnit.DAYS.between(LocalDate.parse(text(page, R.id.time_text3_2)), LocalDate.parse(text(page, R.id.time_text4_2)));
    }
}
