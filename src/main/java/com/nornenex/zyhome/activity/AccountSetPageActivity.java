/*
 * Shows the account settings screen: each time it resumes, it asks the server whether the user's
 * phone and WeChat are bound and fills in the two status labels. Its rows open phone binding or
 * password change, send a WeChat authorization request, or ask before logging out. The binding
 * flags and phone number are fields written by the background task's onPostExecute and read by
 * setBindingInfo. Logging out wipes the stored preferences and the in-memory token before opening
 * the login screen.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.nornenex.zyhome.utils.SharedPreferences;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 账号设置
 */

public class AccountSetPageActivity extends Activity {
    private Context context;
    private PayTools ptools;
    /**
     * Only ever set to true, once the server reports phone_status 1; nothing in this class sets it
     * back to false.
     */
    private boolean pBinding = false;
    private boolean wBinding = false;
    /**
     * Phone number from the server, shown only when pBinding is true.
     */
    private String phoneNum = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setpage);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(0x56, 0x9A, 0xFB),
                true);
        context = this;
        // PayTools and DialogUIUtils are set up before initView, because the click handlers and
        // the background task rely on them.
        ptools = PayTools.getInstance(context);
        DialogUIUtils.init(context);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume rather than onCreate also refreshes the labels on return from the
        // phone binding screen or the WeChat client.
        loadData();
    }

    public void initView(){
        View account_set_title = findViewById(R.id.account_set_title);
        TextView textHeadTitle = (TextView) account_set_title.findViewById(R.id.textHeadTitle);
        textHeadTitle.setText("账号设置");
        RelativeLayout set_phone = (RelativeLayout) findViewById(R.id.set_phone);
        set_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(context,PhoneBindingActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout set_wechat = (RelativeLayout) findViewById(R.id.set_wechat);
        set_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });
        TextView account_text5 = (TextView) findViewById(R.id.account_text5);
        account_text5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(context,ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        TextView account_text6 = (TextView) findViewById(R.id.account_text6);
        account_text6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is cleared only after the user confirms; the negative button takes
                // no action.
                DialogUIUtils.showAlert(AccountSetPageActivity.this, "提示", "是否退出当前账号", new DialogUIListener() {
                    @Override
                    public void onPositive() {
                        exitUser();
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show();
            }
        });
    }

    public void loadData(){
        DownloadBinding db = new DownloadBinding();
        // Runs the status request off the main thread; the reply is handled in
        // DownloadBinding.onPostExecute.
        db.execute("http://203.0.113.10:8009/China_Vietnam_home/Phone_wechat_status");
    }

    /**
     * Only moves labels into the bound state: when a flag is false, the layout's default text for
     * that row is left as it is.
     */
    public void setBindingInfo(){
        TextView account_text2 = (TextView) findViewById(R.id.account_text2);
        TextView account_text4 = (TextView) findViewById(R.id.account_text4);
        if(pBinding){
            account_text2.setText(phoneNum);
        }
        if(wBinding){
            account_text4.setText("已绑定");
            account_text4.setTextColor(getResources().getColor(R.color.visa_textcolor_order));
        }
    }

    /**
     * Asks the WeChat client for an authorization with the user-info scope; the state value here
     * differs from the one LoginActivity sends for login.
     */
    public void wxLogin(){
        // Without the client installed, no request is sent and only a toast appears.
        if (!AppContext.mWxApi.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "zyhome_wechat_binding";
            AppContext.mWxApi.sendReq(req);
        }
    }

    /**
     * Removes every stored preference and empties the in-memory token, then starts LoginActivity;
     * this activity is not finished here.
     */
    public void exitUser(){
        SharedPreferences.getInstance().removeAll();
        UserInfoParam.setToken("");
        Intent intent =new Intent();
        intent.setClass(context,LoginActivity.class);
        startActivity(intent);
    }

    class DownloadBinding extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The user id is sent as a query argument; for example, a user id of 42 gives
            // ?userid=42.
            String info ="?userid="+UserInfoParam.getUserid();
            String s =ptools.sendMessageToServerByGet(strings[0],info);
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // "err" is the failure marker from sendMessageToServerByGet; on failure nothing is
            // shown and the labels keep their current text.
            if(!result.equals("err")){
                JSONObject bindingInfo = JSON.parseObject(result);
                String message =bindingInfo.getString("message");
                // Any message other than success shows a failure toast and leaves the flags
                // unchanged.
                switch (message){
                    case "success":
                        // Each status equal to 1 turns its flag on; for example, phone_status 1
                        // with openid_status 0 shows the phone number but leaves the WeChat label
                        // untouched.
                        if(bindingInfo.getInteger("phone_status")==1){
                            pBinding =true;
                            phoneNum =bindingInfo.getString("phone");
                        }
                        if(bindingInfo.getInteger("openid_status")==1){
                            wBinding =true;
                        }
                        setBindingInfo();
                        break;
                    default:
                        Toast.makeText(context,"获取绑定信息失败",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
