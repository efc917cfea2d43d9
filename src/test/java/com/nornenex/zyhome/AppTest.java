/*
 * Base for the app's Robolectric tests. Before each test class it starts an in-process Server on a
 * free port, unless a system property names an outside one, and publishes the address in the
 * zyhome.server property. Before each test it sends AsyncTasks to a paused executor and clears the
 * logged-in user in UserInfoParam, so background work runs only when settle or until drives it.
 * The helpers open activities and settle them, follow the last started intent, click views and
 * read texts, toasts and dialogs. They also find fragment views, simulate a pull-down gesture and
 * flatten a view tree's texts for assertions.
 */
package com.nornenex.zyhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.ui.pulltorefresh.PullToRefreshListView;
import com.nornenex.zyhome.utils.RSAUtil;

import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import zyserver.Server;

/** Base of the jobs' tests: the server replacement from stubs/ on a free port, reached through the server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by all tests of a class. It stays null when an outside server is named, which the
     * tests that stop the server check with Assume.
     */
    protected static Server server;
    /**
     * Static and never reset, so every signUp in the JVM gets a distinct suffix.
     */
    private static int users;
    /**
     * Collects AsyncTasks without running them; a new one is made for every test in
     * runTasksByHand.
     */
    protected PausedExecutorService background;

    @BeforeClass
    public static void startServer() {
        // start.sh runs the launcher's test against a server it started: zyhome.server.external names it
        String external = System.getProperty("zyhome.server.external", "");
        // An empty property means no outside server, so one is started here; port 0 asks for a
        // free port, which is read back through port().
        if (external.isEmpty()) {
            server = Server.start(0);
            external = "http://127.0.0.1:" + server.port();
        }
        // Set in both cases, so the app finds the server through one property whether it is local
        // or outside.
        System.setProperty("zyhome.server", external);
    }

    @AfterClass
    public static void stopServer() {
        // The null check covers an outside server, which this class never started and so must not
        // stop.
        if (server != null) server.stop();
        server = null;
    }

    @Before
    public void runTasksByHand() {
        // A fresh executor per test, so tasks left queued by an earlier test cannot run in this
        // one.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Clears the static login state so no test inherits another test's user or RSA key; signUp
        // fills it again.
        UserInfoParam.setToken("");
        UserInfoParam.setUserid(0);
        UserInfoParam.rsaid = 0;
        UserInfoParam.public_key = null;
    }

    protected static String url(String endpoint) {
        return "http://203.0.113.10:8009/China_Vietnam_home/" + endpoint;
    }

    /** Registers a new user (name made unique) on the server and leaves the app logged in as it; returns the name. */
    protected String signUp(String name, String password) throws Exception {
        // Appends the shared counter, e.g. the third signUp("sign", ...) in the JVM registers
        // "sign3", so names never repeat within a run.
        name = name + (++users);
        PayTools p = new PayTools(RuntimeEnvironment.getApplication());
        // The public key and its rsaid come first: the password is encrypted with the key, the
        // same rsaid goes into the form, and both stay in UserInfoParam for the app.
        JSONObject key = JSON.parseObject(p.sendMessageToServerByGet(url("Get_publicKey"), ""));
        UserInfoParam.public_key = key.getString("public_key");
        UserInfoParam.rsaid = key.getInteger("rsaid");
        Map<String, String> form = new HashMap<>();
        form.put("username", name);
        form.put("password", RSAUtil.encrypt(password, UserInfoParam.public_key));
        form.put("mail", name + "@example.com");
        form.put("rsaid", "" + UserInfoParam.rsaid);
        JSONObject user = JSON.parseObject(p.sendMessageToServerByPost(url("Register"), form));
        // The reply's userid becomes the app's logged-in user; the token stays empty as
        // runTasksByHand left it.
        UserInfoParam.setUserid(user.getInteger("userid"));
        return name;
    }

    /** Runs the AsyncTasks and the main looper until neither has work left. */
    protected void settle() {
        // Bounded at 50 rounds so tasks that keep scheduling one another cannot hang a test; after
        // that it returns without asserting anything.
        for (int i = 0; i < 50; i++) {
            int ran = background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // Tasks may post to the main looper and looper callbacks may queue new tasks, so both
            // are drained each round; it stops after a round that ran nothing and left nothing
            // queued.
            if (ran == 0 && !background.hasQueuedTasks()) return;
        }
    }

    protected <A extends Activity> A open(Class<A> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; settle then runs
        // the loads the activity queued on the way.
        A a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    protected <A extends Activity> A open(Class<A> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The activity that from started last, opened as the app would. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A follow(Activity from, Class<A> expected) {
        // The shadow hands out each started intent once, so two calls to follow check two
        // successive starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        // Builds the expected activity from that same intent, so its extras reach it as they would
        // in the app.
        return open(expected, next);
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Like click, but searches from a given root, such as a fragment page returned by page, so the
     * id is looked up only within that page.
     */
    protected void press(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    /** The view of the shown fragment of that class, looked for in the activity and in the fragments' children. */
    protected static View page(FragmentActivity a, Class<? extends Fragment> cls) {
        View v = page(a.getSupportFragmentManager(), cls);
        if (v == null) throw new AssertionError("no " + cls.getSimpleName());
        return v;
    }

    private static View page(FragmentManager fm, Class<? extends Fragment> cls) {
        for (Fragment f : fm.getFragments()) {
            // A fragment of the class gives its view; any other added fragment is searched through
            // its child manager, depth first, and the first non-null view wins.
            View v = f.getClass() == cls ? f.getView() : f.isAdded() ? page(f.getChildFragmentManager(), cls) : null;
            if (v != null) return v;
        }
        return null;
    }

    /** Waits (at most 20 s) for the app's own threads, running what they post to the main looper, until done holds. */
    protected void until(BooleanSupplier done) {
        // Real time, not the shadow clock, because the app's own threads run outside Robolectric's
        // control.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(100);
            settle();
        }
        // Checked once more after the loop, so a condition that became true right at the deadline
        // still passes.
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Pulls the list down past 60 dp and lets go. */
    protected static void pullDown(PullToRefreshListView pull) {
        // 80 dp in pixels, past the 60 dp threshold, e.g. 80 px at density 1 or 240 px at density
        // 3.
        float far = 80 * pull.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // All three events share down time t, with event times 50 ms apart; the move and the
        // release both sit far pixels lower, so the list sees one drag and then a release at that
        // depth.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + far, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 10 + far, 0));
    }

    /** All texts a view tree shows, in order. */
    protected static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        // A hidden or gone subtree adds nothing, so the result holds only what a user would see.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each text is followed by '|', e.g. two TextViews reading A and B give "A|B|".
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
