/*
 * Tests the member tab of HomeActivity. It checks the signed-up user's name, points and offset,
 * uploads a head photo picked from the gallery and sees it loaded back, and follows the tab's
 * links and its dial action. It also checks the failure toasts when the server is stopped.
 * memberTab opens the tab. pickFromGallery walks the photo dialog and feeds a generated PNG back
 * as the picker's result. glideUrl reads, from the view's tag, the address Glide was asked to
 * load.
 */
package com.nornenex.zyhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.nornenex.zyhome.activity.HomeActivity;
import com.nornenex.zyhome.activity.MemberSetPageActivity;
import com.nornenex.zyhome.activity.RechargeInfoActivity;
import com.nornenex.zyhome.activity.SignExchangeRecordActivity;
import com.nornenex.zyhome.activity.SignHomePagaActivity;
import com.nornenex.zyhome.activity.VisaOrderInfoListActivity;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/** Job 18: the member tab (Mine_main_interface), its head photo (Upload_head_img) and its links. */
public class MemberTest extends AppTest {

    @Test
    public void memberTabShowsAccountAndUploadsHeadPhoto() throws Exception {
        String name = signUp("会员", "secret1");
        // today's sign-in on the server: 10 points
        new PayTools(RuntimeEnvironment.getApplication()).sendMessageToServerByGet(url("User_sign_in"), "?userid=" + UserInfoParam.getUserid());
        HomeActivity home = memberTab();
        assertEquals(name, text(home, R.id.member_name));
        assertEquals("积分：10", text(home, R.id.member_integral));
        assertEquals("抵用金：0", text(home, R.id.member_offset));
        // No tag means no photo load has been started for a user without a head photo.
        assertNull(home.findViewById(R.id.member_head_img).getTag());

        pickFromGallery(home);
        assertEquals("头像上传成功", toast());

        // the tab opened again loads the head photo the server now keeps
        click(home, R.id.home_tab3);
        ImageView head = home.findViewById(R.id.member_head_img);
        // The photo is served by the local server under /upload/ with a numeric jpg name; the
        // assertion message shows the actual URL if it differs.
        assertTrue(glideUrl(head), glideUrl(head).matches("http://127\\.0\\.0\\.1:\\d+/upload/\\d+\\.jpg"));
        // Glide decodes on its own threads, so until waits for the bitmap drawable to appear.
        until(() -> head.getDrawable() != null && head.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
    }

    @Test
    public void memberLinksOpenTheirScreens() {
        HomeActivity home = memberTab();
        // ids and screens pair up by index; each click must start exactly that activity.
        int[] ids = {R.id.member_info1_img, R.id.member_info3_img, R.id.list_item1, R.id.list_item2, R.id.list_item4};
        Class<?>[] screens = {RechargeInfoActivity.class, VisaOrderInfoListActivity.class, SignHomePagaActivity.class,
                SignExchangeRecordActivity.class, MemberSetPageActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(home, ids[i]);
            // Each intent is taken off the shadow's queue, so every round sees only its own start.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The orders item starts no screen and only shows a toast.
        click(home, R.id.member_info2_img);
        assertEquals("暂无订单", toast());
        click(home, R.id.list_item3);
        Intent dial = shadowOf(home).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    /** Server stopped: the upload and the member data fail with their toasts. */
    @Test
    public void serverStoppedGivesFailureToasts() throws Exception {
        signUp("离线", "secret1");
        HomeActivity home = memberTab();
        // Stopped after the tab has loaded, so only the upload and the reload of the tab fail.
        server.stop();
        try {
            pickFromGallery(home);
            assertEquals("上传头像失败，请重新上传", toast());
            click(home, R.id.home_tab3);
            assertEquals("获取个人信息失败", toast());
        } finally {
            startServer();
        }
    }

    private HomeActivity memberTab() {
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.home_tab3);
        return home;
    }

    /** Head photo → 从手机相册选择 → the picker answers with a small PNG. */
    private void pickFromGallery(HomeActivity home) throws Exception {
        click(home, R.id.member_head_img);
        AlertDialog sheet = dialog();
        // Camera comes first and gallery second, so item 1 picks the gallery.
        assertArrayEquals(new CharSequence[]{"拍照", "从手机相册选择"}, shadowOf(sheet).getItems());
        shadowOf(sheet).clickOnItem(1);
        // The picker is started for a result; pick keeps that request, so receiveResult below
        // answers the same one.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A 40×40 red bitmap, written as a PNG into the cache dir, serves as the chosen image.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File png = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file's URI as the gallery would; settle then runs the upload
        // task.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
    }

    /** The URL Glide was asked to load into the view (its request sits in the view's tag). */
    private static String glideUrl(ImageView v) throws Exception {
        // Reads the private field model of the tag's class by reflection; it holds what was passed
        // to Glide's load.
        Field model = v.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return (String) model.get(v.getTag());
    }
}
