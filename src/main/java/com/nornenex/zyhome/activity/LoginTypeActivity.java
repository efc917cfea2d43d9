/*
 * Login screen that offers account-and-password login, phone-number-plus-SMS-code login and WeChat
 * authorization, starting in the mode chosen by the launching intent's "loginType" extra. Button
 * listeners check the edit fields, copy them into the activity's string fields and start one
 * AsyncTask per request. Each task reads those fields on its background thread, sends them through
 * PayTools, then on the UI thread parses the JSON "message" to show an alert or a toast. A
 * successful login stores the returned token in SharedPreferences, sets the user id on
 * UserInfoParam, opens the home screen and finishes. A 60-second timer locks the SMS-code button
 * after each request.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.common.AppContext;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.ui.UIHelper;
import com.nornenex.zyhome.utils.RSAUtil;
import com.nornenex.zyhome.utils.SharedPreferences;
import com.nornenex.zyhome.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于展示登录的几种方式
 */
public class LoginTypeActivity extends Activity {
    /**
     * Set to this activity in onCreate and used for toasts and for PayTools.
     */
    private Context context;
    private Intent intent;
    /**
     * Shared network helper from PayTools.getInstance, used by all three AsyncTasks.
     */
    private PayTools ptools;
    private int state = 0;//0,密码登录 1,验证码登录

    /**
     * Only one of these two layouts is visible at a time; showLayoutForState picks which.
     */
    private LinearLayout account_layout,phone_layout;

    /**
     * Toggle label that switches between the two layouts; its text names the mode that is not
     * currently shown.
     */
    private TextView login_text_img;

    private EditText username_edit;
    private EditText password1_edit;
    private EditText phone_edit;
    private EditText code_edit;
    private Button code_btn;
    /**
     * Created in initView together with the code button; onDestroy cancels it, so initView must
     * have run before the activity is destroyed.
     */
    private MyCountDownTimer myCountDownTimer;
    /**
     * Filled by the click listeners just before a task starts, and read by that task's
     * doInBackground; AccountLogin replaces password with its encrypted form.
     */
    private String username = "";
    private String password = "";
    private String phone = "";
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_type);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251),true);
        context = this;
        // PayTools and the dialog helper are set up before initView, so they are ready before any
        // listener can fire.
        ptools = PayTools.getInstance(context);
        DialogUIUtils.init(context);
        intent = getIntent();
        // initData runs first so that initView shows the layout for the requested mode.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so onTick no longer touches the button once the screen is
        // gone.
        myCountDownTimer.cancel();
    }

    //已有token时直接进入首页
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first; any non-empty token counts as logged in, and
        // this branch opens home without finishing this activity.
        if(!UserInfoParam.getToken().equals("")){
            UIHelper.showHome(this);
            Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
        }
    }

    public void initData(){
        // getExtras() must be non-null; Bundle.getInt returns 0 when the key is missing, so an
        // absent "loginType" falls back to password mode.
        state = intent.getExtras().getInt("loginType");
    }

    public void initView(){
        account_layout = (LinearLayout)findViewById(R.id.account_layout);
        phone_layout = (LinearLayout)findViewById(R.id.phone_layout);
        login_text_img = (TextView)findViewById(R.id.login_text_img);
        // Called before the edit fields are looked up, because it needs only the two layouts and
        // the toggle label.
        showLayoutForState(state);

        username_edit = (EditText)findViewById(R.id.username_edit);
        password1_edit = (EditText)findViewById(R.id.password1_edit);
        phone_edit = (EditText)findViewById(R.id.phone_edit);
        code_edit = (EditText)findViewById(R.id.code_edit);
        Utils.setEditTextInhibitInputSpace(username_edit);//屏蔽空格输入
        Utils.setEditTextInhibitInputSpeChat(username_edit);//屏蔽特殊字符
        Utils.setEditTextInhibitInputSpace(password1_edit);
        Utils.setEditTextInhibitInputSpeChat(password1_edit);

        TextView forget_text = (TextView)findViewById(R.id.forget_text);//忘记密码
        forget_text.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, LoginForgetActivity.class);
                startActivity(intent);
            }
        });

        TextView registered_text = (TextView)findViewById(R.id.registered_text);//注册
        registered_text.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, LoginRegistereActivity.class);
                startActivity(intent);
            }
        });

        Button login_btn = (Button)findViewById(R.id.login_btn);//账号登录
        login_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // errId records only the first failing check: 1 for an empty username, 2 for an
                // empty password, and 0 lets the request go.
                int errId = 0;
                username = username_edit.getText().toString();
                password = password1_edit.getText().toString();

                if(username.equals("")){
                    errId = 1;
                }else if(password.equals("")){
                    errId = 2;
                }
                switch(errId){
                    case 1:
                        Toast.makeText(context, "请填写用户名!", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(context, "请填写登录密码!", Toast.LENGTH_SHORT).show();
                        break;
                }
                if(errId == 0){
                    // A new task is made on each click, since an AsyncTask instance can be
                    // executed only once.
                    AccountLogin al = new AccountLogin();
                    al.execute("http://203.0.113.10:8009/China_Vietnam_home/Login");
                }
            }
        });

        code_btn = (Button)findViewById(R.id.code_btn);//获取验证码
        // 60000 ms in total with a tick every 1000 ms, so the button text is updated about once a
        // second for a minute.
        myCountDownTimer = new MyCountDownTimer(code_btn, 60000, 1000);
        code_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int errId = 0;
                phone = phone_edit.getText().toString();

                // Accepts only exactly 11 characters; a 10-character entry shows the format toast
                // and sends no request.
                if(phone.equals("")){
                    errId = 1;
                }else if(phone.length() != 11){
                    errId = 2;
                }
                switch(errId){
                    case 1:
                        Toast.makeText(context, "请填写手机号码!", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(context, "手机号码格式不正确，请重新输入!", Toast.LENGTH_SHORT).show();
                        break;
                }
                if(errId == 0){
                    // The countdown starts before the request is sent and is not stopped if the
                    // request fails, so the button stays locked for the full minute either way.
                    myCountDownTimer.start();
                    GetCodeForPhone gcf = new GetCodeForPhone();
                    gcf.execute("http://203.0.113.10:8009/China_Vietnam_home/Phone_code_login");
                }
            }
        });

        Button phone_btn = (Button)findViewById(R.id.phone_btn);//验证码登录
        phone_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int errId = 0;
                phone = phone_edit.getText().toString();
                code = code_edit.getText().toString();

                // The code is checked before the phone, and here the phone only has to be at least
                // 10 characters long, so both 10- and 11-character entries pass.
                if(code.equals("")){
                    errId = 1;
                }else if(phone.equals("")){
                    errId = 2;
                }else if(phone.length() < 10){
                    errId = 3;
                }
                switch(errId){
                    case 1:
                        Toast.makeText(context, "请填写手机验证码!", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(context, "请填写手机号码!", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(context, "手机号码格式不正确，请重新输入!", Toast.LENGTH_SHORT).show();
                        break;
                }
                if(errId == 0){
                    PhoneLogin pl = new PhoneLogin();
                    pl.execute("http://203.0.113.10:8009/China_Vietnam_home/Phone_login");
                }
            }
        });

        ImageView wechar_gray_btn = (ImageView)findViewById(R.id.wechar_gray_btn);//微信登录
        wechar_gray_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                wxLogin();
            }
        });
    }

    /**
     * Sets state and the matching visibility, then reattaches the toggle listener. The listener
     * flips state and calls back here: for example, state 0, then a click, gives state 1, which
     * shows the phone layout and sets the label to 使用账号登录.
     */
    public void showLayoutForState(int id){
        state = id;
        if(id == 0){
            account_layout.setVisibility(View.VISIBLE);
            phone_layout.setVisibility(View.GONE);
            login_text_img.setText("使用手机号登录");
        }else{
            account_layout.setVisibility(View.GONE);
            phone_layout.setVisibility(View.VISIBLE);
            login_text_img.setText("使用账号登录");
        }
        // Registering again on each call replaces the previous listener, so only one is active.
        login_text_img.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(state == 0)state = 1;
                else state = 0;
                showLayoutForState(state);
            }
        });
    }

    public void wxLogin(){
        // Checks for the WeChat client first; without it, only a toast is shown and no request is
        // sent.
        if(!AppContext.mWxApi.isWXAppInstalled()){
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        }else{
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for user-profile authorization, and the state string travels
            // with the request through the SDK.
            req.scope = "snsapi_userinfo";
            req.state = "zyhome_wechat";
            AppContext.mWxApi.sendReq(req);
        }
    }


    /**
     * 获取验证码
     */
    class GetCodeForPhone extends AsyncTask<String, Object, String>{
        @Override
        protected String doInBackground(String... strings) {
            // The phone field is appended as a query string; PayTools signals a failed call by
            // returning "err", which is passed on unchanged.
            String outstr = ptools.sendMessageToServerByGet(strings[0],
                    "?phone="+phone);
            if(outstr.equals("err")){
                System.out.println("访问服务器失败");
            }
            return outstr;
        }
        @Override
        protected void onPostExecute(String result) {
            // A network failure gets a modal alert, while any parsed reply whose message is not
            // "success" only gets a toast.
            if(result.equals("err")){
                DialogUIUtils.showAlert(LoginTypeActivity.this, "提示", "获取验证码失败，请稍后再试", new DialogUIListener() {
                    @Override
                    public void onPositive() {}
                    @Override
                    public void onNegative() {}
                }).show();
            }else{
                // The reply must be a JSON object; only its "message" value is used here.
                JSONObject json = JSON.parseObject(result);
                String message = json.getString("message");
                switch (message){
                    case "success":
                        Toast.makeText(context, "获取验证码成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * 账号登录
     */
    class AccountLogin extends AsyncTask<String, Object, String>{
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Encrypts with RSAUtil and UserInfoParam.public_key before posting, and
                // overwrites the password field with the result.
                password = RSAUtil.encrypt(password, UserInfoParam.public_key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, String> params = new HashMap<String, String>();
            // rsaid is sent as a string in the same form as the encrypted password.
            params.put("rsaid", UserInfoParam.rsaid+"");
            params.put("username", username);
            params.put("password", password);
            String outstr = ptools.sendMessageToServerByPost(strings[0], params);
            if(outstr.equals("err")){
                System.out.println("访问服务器失败");
            }
            return outstr;
        }
        @Override
        protected void onPostExecute(String result) {
            if(result.equals("err")){
                DialogUIUtils.showAlert(LoginTypeActivity.this, "提示", "登录失败，请检查网络后重试", new DialogUIListener() {
                    @Override
                    public void onPositive() {}
                    @Override
                    public void onNegative() {}
                }).show();
            }else{
                JSONObject json = JSON.parseObject(result);
                String message = json.getString("message");
                switch (message){
                    case "success":
                        // On success the reply must carry an integer "userid" and a "token". The
                        // token is stored before home opens, and finish removes this screen from
                        // the back stack.
                        int userid = json.getInteger("userid");
                        String token = json.getString("token");
                        SharedPreferences.getInstance().putString("token",token);
                        UserInfoParam.setUserid(userid);
                        UIHelper.showHome(LoginTypeActivity.this);
                        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    // no_user is the only failure code that gets its own alert; every other
                    // message falls through to a generic toast.
                    case "no_user":
                        DialogUIUtils.showAlert(LoginTypeActivity.this, "提示", "账号或密码错误，请重试", new DialogUIListener() {
                            @Override
                            public void onPositive() {}
                            @Override
                            public void onNegative() {}
                        }).show();
                        break;
                    default:
                        Toast.makeText(context, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * 手机验证码登录
     */
    class PhoneLogin extends AsyncTask<String, Object, String>{
        @Override
        protected String doInBackground(String... strings) {
            // Phone and code are appended to the URL as a GET query of the form
            // phone=...&code=....
            String outstr = ptools.sendMessageToServerByGet(strings[0],
                    "?phone="+phone+"&code="+code);
            if(outstr.equals("err")){
                System.out.println("访问服务器失败");
            }
            return outstr;
        }
        @Override
        protected void onPostExecute(String result) {
            if(result.equals("err")){
                DialogUIUtils.showAlert(LoginTypeActivity.this, "提示", "登录失败，请检查网络后重试", new DialogUIListener() {
                    @Override
                    public void onPositive() {}
                    @Override
                    public void onNegative() {}
                }).show();
            }else{
                JSONObject json = JSON.parseObject(result);
                String message = json.getString("message");
                switch (message){
                    // Same success handling as AccountLogin, except that the user id is set before
                    // the token is stored.
                    case "success":
                        int userid = json.getInteger("userid");
                        String token = json.getString("token");
                        UserInfoParam.setUserid(userid);
                        SharedPreferences.getInstance().putString("token",token);
                        UIHelper.showHome(LoginTypeActivity.this);
                        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    // Every message other than success is reported as a wrong code, whatever its
                    // cause.
                    default:
                        Toast.makeText(context, "验证码不正确，请稍后再试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /** 获取验证码按钮的倒计时，绑定手机号页面也用它 */
    static class MyCountDownTimer extends CountDownTimer {
        /**
         * The button whose text and clickability this timer drives.
         */
        private final Button code_btn;
        public MyCountDownTimer(Button code_btn, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.code_btn = code_btn;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42500 ms remaining shows "42s"; the button is made
            // unclickable again on every tick.
            code_btn.setClickable(false);
            code_btn.setText(millisUntilFinished / 1000 + "s");
        }
        @Override
        public void onFinish() {
            // Restores the label and re-enables clicks once the full duration has passed.
            code_btn.setText("获取验证码");
            code_btn.setClickable(true);
        }
    }

}
