/*
 * Robolectric tests that drive the login, phone login, registration, password reset, WeChat
 * sign-in and binding, and account settings screens, checking toasts, dialogs and started
 * activities. The screens talk to a test server whose log, read through server.log(), supplies the
 * SMS codes and mail text. Navigation follows the intent an activity started last. The test either
 * opens that activity directly or builds an ActivityController when the screen must pause and
 * resume later. The signed-in user lives in UserInfoParam's static state, which each step reads
 * and changes.
 */
package com.nornenex.zyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nornenex.zyhome.activity.AboutPageActivity;
import com.nornenex.zyhome.activity.AccountSetPageActivity;
import com.nornenex.zyhome.activity.ChangePasswordActivity;
import com.nornenex.zyhome.activity.HomeActivity;
import com.nornenex.zyhome.activity.LoginActivity;
import com.nornenex.zyhome.activity.LoginForgetActivity;
import com.nornenex.zyhome.activity.LoginRegistereActivity;
import com.nornenex.zyhome.activity.LoginTypeActivity;
import com.nornenex.zyhome.activity.MemberSetPageActivity;
import com.nornenex.zyhome.activity.PhoneBindingActivity;
import com.nornenex.zyhome.common.AppContext;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-6 and 19: account, phone and WeChat login, register, forgot password, account settings. */
public class AccountTest extends AppTest {

    @Test
    public void accountLogin() throws Exception {
        // signUp returns the name it registered, which later steps type back in.
        String name = signUp("account", "abc12345");
        int userid = UserInfoParam.getUserid();
        // Zeroing the id means the final assertion passes only if login sets it back to the id the
        // sign-up left.
        UserInfoParam.setUserid(0);
        LoginTypeActivity type = loginType(0);
        assertEquals(View.VISIBLE, type.findViewById(R.id.account_layout).getVisibility());
        assertEquals(View.GONE, type.findViewById(R.id.phone_layout).getVisibility());
        click(type, R.id.login_btn);
        assertEquals("请填写用户名!", toast());
        type(type, R.id.username_edit, name);
        click(type, R.id.login_btn);
        assertEquals("请填写登录密码!", toast());
        // A password that is one character off the right one.
        type(type, R.id.password1_edit, "abc12346");
        click(type, R.id.login_btn);
        assertEquals("账号或密码错误，请重试", alert());
        // An unknown name with the right password gets the same alert as a wrong password.
        type(type, R.id.username_edit, name + "x");
        type(type, R.id.password1_edit, "abc12345");
        click(type, R.id.login_btn);
        assertEquals("账号或密码错误，请重试", alert());
        login(type, name, "abc12345");
        assertEquals(userid, UserInfoParam.getUserid());
    }

    @Test
    public void phoneLogin() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.phone_btn);
        ActivityController<LoginTypeActivity> screen = next(login, LoginTypeActivity.class);
        LoginTypeActivity type = screen.get();
        assertEquals(View.VISIBLE, type.findViewById(R.id.phone_layout).getVisibility());
        assertEquals("使用账号登录", text(type, R.id.login_text_img));
        // Ten digits fail the format check before any code is requested.
        type(type, R.id.phone_edit, "1391234567");
        click(type, R.id.code_btn);
        assertEquals("手机号码格式不正确，请重新输入!", toast());
        String phone = "13912345678";
        type(type, R.id.phone_edit, phone);
        click(type, R.id.code_btn);
        assertEquals("获取验证码成功", toast());
        // The code button now shows a countdown in seconds: digits followed by s.
        assertTrue(text(type, R.id.code_btn).matches("\\d+s"));
        String code = sms(phone);
        // Picks a code that is sure to differ from the one sent: 222222 if the real code is
        // 111111, otherwise 111111.
        type(type, R.id.code_edit, code.equals("111111") ? "222222" : "111111");
        click(type, R.id.phone_btn);
        assertEquals("验证码不正确，请稍后再试", toast());
        type(type, R.id.code_edit, code);
        click(type, R.id.phone_btn);
        home();
        assertTrue(type.isFinishing());
        // the code countdown stops with the screen
        screen.destroy();
        // The text left after destroy must stay the same through three more seconds of main-looper
        // time, which shows the countdown stopped.
        String left = text(type, R.id.code_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(type, R.id.code_btn));
        // the new account holds the number
        assertEquals(phone, text(open(AccountSetPageActivity.class), R.id.account_text2));
    }

    @Test
    public void registerChecksFields() {
        LoginRegistereActivity reg = open(LoginRegistereActivity.class);
        // Each row holds name, mail, first password, second password and the expected message.
        // Each row puts one bad field among valid ones; for example, the 7-letter name fails the
        // length rule and 12345678 fails the all-digits rule.
        String[][] cases = {
                {"", "a@b.cn", "abc123", "abc123", "请填写用户名"},
                {"abcdefgh", "a@b", "abc123", "abc123", "Email格式错误"},
                {"abcdefgh", "a@b.cn", "", "", "请填写密码"},
                {"abcdefg", "a@b.cn", "abc123", "abc123", "用户名由8-16位字符组合，不能是纯数字"},
                {"12345678", "a@b.cn", "abc123", "abc123", "用户名由8-16位字符组合，不能是纯数字"},
                {"abcdefgh", "a@b.cn", "abc12", "abc12", "密码由6-16位字符组合，不能是纯数字"},
                {"abcdefgh", "a@b.cn", "123456", "123456", "密码由6-16位字符组合，不能是纯数字"},
                {"abcdefgh", "a@b.cn", "abc123", "abc124", "两次密码不一致"},
        };
        for (String[] c : cases) {
            // Resetting both shadows stops the previous case's toast or dialog from being read for
            // this one.
            ShadowToast.reset();
            ShadowDialog.reset();
            fill(reg, c[0], c[1], c[2], c[3]);
            click(reg, R.id.login_btn);
            // The message comes from a dialog when one is shown, otherwise from a toast. The
            // assertion text names the inputs of the failing row.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[4], dialog() != null ? alert() : toast());
        }
    }

    @Test
    public void registerThenLogin() {
        LoginTypeActivity type = loginType(0);
        click(type, R.id.registered_text);
        LoginRegistereActivity reg = follow(type, LoginRegistereActivity.class);
        EditText pass1 = reg.findViewById(R.id.password1_edit), pass2 = reg.findViewById(R.id.password2_edit);
        // Both password fields start unmasked.
        assertFalse(pass1.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(pass2.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(reg, R.id.password1_btn);
        // The first tap masks the field: the input type gets the text class plus the password
        // variation, and the icon becomes hidepwd.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass1.getInputType());
        assertEquals(R.drawable.hidepwd, image(reg, R.id.password1_btn));
        assertTrue(pass1.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(reg, R.id.password1_btn);
        // The second tap leaves only the variation bit, without TYPE_CLASS_TEXT, and removes the
        // mask.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pass1.getInputType());
        assertFalse(pass1.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.showpwd, image(reg, R.id.password1_btn));
        // the second field's eye reads as the first's
        assertEquals(R.drawable.showpwd, image(reg, R.id.password2_btn));
        click(reg, R.id.password2_btn);
        assertEquals(R.drawable.hidepwd, image(reg, R.id.password2_btn));
        click(reg, R.id.password2_btn);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pass2.getInputType());
        assertEquals(R.drawable.showpwd, image(reg, R.id.password2_btn));

        fill(reg, "newcomer1", "newcomer1@example.com", "pass1234", "pass1234");
        // a double tap: the second request sends the same password, not the first one's ciphertext
        reg.findViewById(R.id.login_btn).performClick();
        click(reg, R.id.login_btn);
        // The first request succeeds and finishes the screen. The second, for the same name, is
        // refused with an alert.
        assertEquals("用户注册成功，请登录!", toast());
        assertTrue(reg.isFinishing());
        assertEquals("用户名或邮箱已被注册，请重试", alert());
        // a taken name, then a taken mail
        for (String[] taken : new String[][] {{"newcomer1", "other1@example.com"}, {"newcomer2", "NEWCOMER1@example.com"}}) {
            reg = open(LoginRegistereActivity.class);
            fill(reg, taken[0], taken[1], "pass1234", "pass1234");
            click(reg, R.id.login_btn);
            assertEquals("用户名或邮箱已被注册，请重试", alert());
        }
        // type is the login screen opened at the start, still usable after the registration screen
        // finished.
        login(type, "newcomer1", "pass1234");
    }

    @Test
    public void forgotPassword() throws Exception {
        String name = signUp("forgetful", "abc12345");
        LoginTypeActivity type = loginType(0);
        click(type, R.id.forget_text);
        LoginForgetActivity forget = follow(type, LoginForgetActivity.class);
        // The address has no @, so the format check fails before any lookup.
        type(forget, R.id.editText, name + "example.com");
        click(forget, R.id.button);
        assertEquals("Email格式错误", toast());
        type(forget, R.id.editText, "nobody@example.com");
        click(forget, R.id.button);
        assertEquals("该邮箱用户不存在", toast());
        type(forget, R.id.editText, name + "@example.com");
        click(forget, R.id.button);
        assertEquals("邮件已发送，请登录邮箱查看", toast());
        assertTrue(forget.isFinishing());
        // The reset mail is read from the server log. The assertion expects it to name the user
        // and to end with the current password.
        String mail = last(server.log(), "Mail to " + name + "@example.com: ");
        assertTrue(mail, mail.contains(name) && mail.endsWith("abc12345"));
    }

    @Test
    public void weChatLoginAndBinding() throws Exception {
        // Kept as a controller so the screen can be paused and resumed after the sign-in arrives.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        settle();
        click(login.get(), R.id.wechat_btn);
        // With no WeChat client present, the button only shows a toast; wechat() injects the
        // response instead.
        assertEquals("您还未安装微信客户端", toast());
        // The state zyhome_wechat marks a sign-in response; zyhome_wechat_binding, used below,
        // marks a binding.
        assertTrue(wechat("wx-code-1", "zyhome_wechat").isFinishing());
        // The started HomeActivity is checked only after this pause and resume cycle.
        login.pause().resume();
        home();
        int weChatUser = UserInfoParam.getUserid();
        assertTrue(weChatUser > 0);

        // Signing up switches the current user to the new account, which the WeChat account is
        // then bound to.
        signUp("binder", "abc12345");
        int binder = UserInfoParam.getUserid();
        ActivityController<AccountSetPageActivity> account = Robolectric.buildActivity(AccountSetPageActivity.class).setup();
        settle();
        assertEquals("未绑定", text(account.get(), R.id.account_text4));
        click(account.get(), R.id.set_wechat);
        assertEquals("您还未安装微信客户端", toast());
        wechat("wx-code-2", "zyhome_wechat_binding");
        assertEquals("绑定成功", toast());
        // After pause, resume and settle, the screen is expected to show the new binding state.
        account.pause().resume();
        settle();
        assertEquals("已绑定", text(account.get(), R.id.account_text4));
        // the bound WeChat account now signs in as the binder
        wechat("wx-code-2", "zyhome_wechat");
        assertEquals(binder, UserInfoParam.getUserid());
        // Confirms that the binder is a different user from the one the first WeChat sign-in
        // created.
        assertNotEquals(weChatUser, binder);
        // a sign-in that can't reach WeChat, then a cancel: the failed code is not tried again
        String setting = System.getProperty("zyhome.server");
        // Port 1 on the loopback address is meant to be unreachable, so the sign-in request fails.
        System.setProperty("zyhome.server", "http://127.0.0.1:1");
        assertTrue(wechat("wx-code-4", "zyhome_wechat").isFinishing());
        assertEquals("登录失败，请稍后再试", toast());
        // System.setProperty throws on a null value, so restoring needs zyhome.server to have been
        // set before the test ran.
        System.setProperty("zyhome.server", setting);
        // A null code sends a user-cancel response, which is expected to show a plain failure
        // toast.
        assertTrue(wechat(null, null).isFinishing());
        assertEquals("登录失败", toast());
    }

    @Test
    public void accountSettings() throws Exception {
        String name = signUp("settings", "abc12345");
        MemberSetPageActivity set = open(MemberSetPageActivity.class);
        // set_text3 opens the About page, checked by its title.
        click(set, R.id.set_text3);
        assertEquals("关于我们", text(follow(set, AboutPageActivity.class), R.id.textHeadTitle));
        click(set, R.id.set_text1);
        // A controller, so the account screen can be resumed after the phone binding.
        ActivityController<AccountSetPageActivity> account = next(set, AccountSetPageActivity.class);
        AccountSetPageActivity acc = account.get();
        assertEquals("未绑定", text(acc, R.id.account_text2));

        click(acc, R.id.set_phone);
        PhoneBindingActivity bind = follow(acc, PhoneBindingActivity.class);
        String phone = "13700001111";
        type(bind, R.id.binding_phone_edit, phone);
        click(bind, R.id.binding_code_btn);
        String code = sms(phone);
        // The same wrong-code choice as in phoneLogin.
        type(bind, R.id.binding_code_edit, code.equals("111111") ? "222222" : "111111");
        click(bind, R.id.binding_btn);
        assertEquals("验证码不正确，请重新输入", toast());
        type(bind, R.id.binding_code_edit, code);
        click(bind, R.id.binding_btn);
        assertEquals("绑定成功", toast());
        assertTrue(bind.isFinishing());
        account.pause().resume();
        settle();
        assertEquals(phone, text(acc, R.id.account_text2));

        click(acc, R.id.account_text5);
        ChangePasswordActivity change = follow(acc, ChangePasswordActivity.class);
        // Each row holds the old password, the new password, the repeat and the expected toast.
        // Only the last row succeeds and finishes the screen, so it must stay last for abc12345 to
        // still be the old password in the rows before it.
        String[][] tries = {{"abc12345", "new12345", "new12346", "两次密码不一致"},
                {"abc12346", "new12345", "new12345", "原密码错误，请重新输入"},
                {"abc12345", "new12345", "new12345", "密码修改成功"}};
        for (String[] t : tries) {
            type(change, R.id.old_password_edit, t[0]);
            type(change, R.id.new_password1_edit, t[1]);
            type(change, R.id.new_password2_edit, t[2]);
            click(change, R.id.change_password_btn);
            assertEquals(t[3], toast());
        }
        assertTrue(change.isFinishing());

        // a WeChat login, then logout from the account settings
        wechat("wx-code-3", "zyhome_wechat");
        // The WeChat sign-in is expected to leave a non-empty token before the logout.
        assertFalse(UserInfoParam.getToken().isEmpty());
        acc = open(AccountSetPageActivity.class);
        click(acc, R.id.account_text6);
        assertEquals("是否退出当前账号", message(dialog()));
        // Confirming the logout dialog is expected to start the login screen.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ActivityController<LoginActivity> login = next(acc, LoginActivity.class);
        // peek does not consume the intent. After logout, the login screen must start nothing by
        // itself.
        assertNull(shadowOf(login.get()).peekNextStartedActivity());
        click(login.get(), R.id.account_btn);
        // Signing in with new12345 shows that the password change lasted through the WeChat
        // session and the logout.
        login(follow(login.get(), LoginTypeActivity.class), name, "new12345");
    }

    /** LoginActivity → its account (0) or phone (1) button → LoginTypeActivity. */
    private LoginTypeActivity loginType(int loginType) {
        LoginActivity login = open(LoginActivity.class);
        click(login, loginType == 0 ? R.id.account_btn : R.id.phone_btn);
        return follow(login, LoginTypeActivity.class);
    }

    /**
     * Types both fields, taps login and expects HomeActivity with the success toast.
     */
    private void login(LoginTypeActivity type, String name, String password) {
        type(type, R.id.username_edit, name);
        type(type, R.id.password1_edit, password);
        click(type, R.id.login_btn);
        home();
    }

    private void home() {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // checked only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录成功", toast());
    }

    /** The activity from started last, built by hand so that it can be resumed again. */
    private <A extends Activity> ActivityController<A> next(Activity from, Class<A> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Built from the started intent so its extras reach the activity. setup runs create, start
        // and resume.
        ActivityController<A> c = Robolectric.buildActivity(cls, next).setup();
        settle();
        return c;
    }

    /** WeChat's answer to SendAuth (a cancel when code is null), sent to the app through the SDK's own channel, as WeChat sends it. */
    private WXEntryActivity wechat(String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // The content carries the app's WeChat app id.
        args.content = "weixin://sendresp?appid=" + AppContext.WECHAT_APP_ID;
        args.bundle = bundle;
        args.launchMode = 0;
        // Overriding getPackageName makes the sender look like the WeChat app rather than this
        // test's application.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send starts WXEntryActivity through an intent, which Robolectric records on the
        // application and the next lines pick up.
        assertTrue(MMessageActV2.send(weChat, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return open(WXEntryActivity.class, intent);
    }

    private void fill(LoginRegistereActivity reg, String name, String mail, String pass1, String pass2) {
        type(reg, R.id.username_edit, name);
        type(reg, R.id.email_edit, mail);
        type(reg, R.id.password1_edit, pass1);
        type(reg, R.id.password2_edit, pass2);
    }

    private String sms(String phone) {
        return last(server.log(), "SMS to " + phone + ": ");
    }

    /**
     * Scans the whole log and keeps the last match, so after several SMS to one number the newest
     * code is returned. No match fails the test and prints the full log.
     */
    private static String last(List<String> log, String prefix) {
        String found = null;
        for (String line : log) {
            if (line.startsWith(prefix)) found = line.substring(prefix.length());
        }
        assertTrue(prefix + " not in " + log, found != null);
        return found;
    }

    private String alert() {
        return message(dialog());
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private static int image(Activity a, int id) {
        // Compares icons by the resource id their drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
