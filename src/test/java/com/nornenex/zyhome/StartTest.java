/*
 * Robolectric tests of the app's first screen. The first test asks the package manager for this
 * package's MAIN/LAUNCHER activity, opens it and checks that it is LoginActivity with its buttons,
 * and that an RSA key is stored in UserInfoParam. The second test points the "zyhome.server"
 * system property at a port where nothing listens and opens login, which brings up the retry
 * dialog. It then restores the property and presses the dialog's positive button to fetch the key
 * again. Both tests read UserInfoParam's static fields, so the key state is shared across the
 * process.
 */
package com.nornenex.zyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.nornenex.zyhome.activity.LoginActivity;
import com.nornenex.zyhome.common.AppContext;
import com.nornenex.zyhome.model.UserInfoParam;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher, found through the manifest, fetches the RSA key; no server gives the retry dialog. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsLoginAndFetchesKey() throws Exception {
        // The application object must be the app's own AppContext, which shows that the manifest's
        // application class is in use.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is limited to this package, so get(0) takes this app's first launcher entry;
        // an empty result would throw here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the manifest's launcher names a class that is
        // not an Activity.
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity login = open(cls, main.setClassName(RuntimeEnvironment.getApplication(), launcher.activityInfo.name));
        String screen = shown(login.getWindow().getDecorView());
        System.out.println("launcher " + cls.getSimpleName() + " shows: " + screen);
        assertEquals(LoginActivity.class, cls);
        assertEquals("账号登录", text(login, R.id.account_btn));
        assertEquals("手机登录", text(login, R.id.phone_btn));
        assertEquals(View.VISIBLE, login.findViewById(R.id.wechat_btn).getVisibility());
        // A completed key fetch leaves a non-negative rsaid and a key string longer than 100
        // characters.
        assertTrue(UserInfoParam.rsaid >= 0);
        assertTrue(UserInfoParam.public_key.length() > 100);
    }

    @Test
    public void noServerShowsRetryAlert() throws Exception {
        String up = System.getProperty("zyhome.server");
        // Port 0 lets the system pick a free port; closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("zyhome.server", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        try {
            open(LoginActivity.class);
        } finally {
            System.setProperty("zyhome.server", up);
        }
        assertEquals("网络连接失败，请检查网络", shadowOf(dialog()).getMessage().toString());
        // A failed fetch stores no key.
        assertNull(UserInfoParam.public_key);
        // the server is back: 确定 fetches the key again
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the request started by the button finish before the key is checked.
        settle();
        assertTrue(UserInfoParam.public_key.length() > 100);
    }
}
