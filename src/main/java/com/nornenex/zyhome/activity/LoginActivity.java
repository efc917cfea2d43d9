/*
 * Serves as the entry screen: on create it fetches an RSA public key and its id from the server
 * into UserInfoParam. Its buttons open the account or phone login form once a key id is present,
 * or send a WeChat authorization request. Whenever it resumes with a non-empty token in
 * UserInfoParam, it shows the home screen and a success toast. The back key needs two presses
 * within two seconds and then sends the task to the background instead of finishing.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.common.AppContext;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.ui.UIHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/***
 * 登录页面
 */

public class LoginActivity extends Activity{
    private Context context;
    /**
     * One Intent is reused for every tap; each tap calls setClass and putExtras on it again, which
     * overwrites the loginType extra.
     */
    private Intent intent;
    private PayTools ptools;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context =this;
        ptools = PayTools.getInstance(context);
        DialogUIUtils.init(context);
        intent =new Intent();
        initView();
        // The key download starts at once; the buttons check its result through
        // UserInfoParam.rsaid.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate, so a token that is
        // already set sends the user home straight away.
        if(!UserInfoParam.getToken().equals("")){
            UIHelper.showHome(this);
            Toast.makeText(context,"登录成功",Toast.LENGTH_SHORT).show();
        }
    }

    public void initView(){
        Button account_btn = (Button) findViewById(R.id.account_btn);
        Button phone_btn = (Button) findViewById(R.id.phone_btn);
        ImageView wechat_btn = (ImageView) findViewById(R.id.wechat_btn);
        // Tags 0, 1 and 2 pick the branch in buttonClick; they are read back as strings and
        // parsed, so they must stay integers.
        account_btn.setTag(0);
        phone_btn.setTag(1);
        wechat_btn.setTag(2);
        account_btn.setOnClickListener(buttonClick);
        phone_btn.setOnClickListener(buttonClick);
        wechat_btn.setOnClickListener(buttonClick);
    }

    public void loadData(){
        DownLoadKey dlk =new DownLoadKey();
        dlk.execute("http://203.0.113.10:8009/China_Vietnam_home/Get_publicKey");
    }

    public void wxLogin(){
        if (!AppContext.mWxApi.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "zyhome_wechat";
            AppContext.mWxApi.sendReq(req);
        }
    }

    /** 按钮点击监听器 */
    public View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            int num = Integer.parseInt(tag);
            Bundle bundle = new Bundle();
            switch (num) {
                case 0:
                    // An rsaid of -1 is treated as no key: the tap retries the download and shows
                    // an error toast instead of opening the form, so a tap made before the key
                    // reply arrives fires a second request.
                    if(UserInfoParam.rsaid==-1){
                        loadData();
                        Toast.makeText(context,"链接服务器失败，请稍后再试",Toast.LENGTH_SHORT).show();
                    }else {
                        intent.setClass(context, LoginTypeActivity.class);
                        // Passes this button's number through as loginType.
                        bundle.putInt("loginType",0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    if(UserInfoParam.rsaid==-1){
                        loadData();
                        Toast.makeText(context,"链接服务器失败，请稍后再试",Toast.LENGTH_SHORT).show();
                    }else {
                        intent.setClass(context, LoginTypeActivity.class);
                        bundle.putInt("loginType",1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case 2:
                    wxLogin();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Example: presses at 10000 ms and 11500 ms are 1500 ms apart, so the second one moves
            // the task back; a press 2500 ms after the last hint shows the hint again and resets
            // the timer.
            if(System.currentTimeMillis()-mExitTime>2000){
                Toast.makeText(this,"再按一次退出",Toast.LENGTH_SHORT).show();
                mExitTime=System.currentTimeMillis();
            }else{
                // moveTaskToBack keeps the activity alive instead of finishing it.
                moveTaskToBack(true);
            }
            // Back is always consumed here, so the default handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 内部类，下载rsa公钥的异步任务 */
    class DownLoadKey extends AsyncTask<String,Object,String> {
        @Override
        protected String doInBackground(String... strings) {
            // The key request carries no parameters.
            String info ="";
            String s =ptools.sendMessageToServerByGet(strings[0],info);
            if(s.equals("err")){
                System.out.println("访问服务器失败");
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both dialog buttons retry the download, so a new alert appears after every failed
            // attempt until one succeeds.
            if(result.equals("err")){
                DialogUIUtils.showAlert(LoginActivity.this, "提示", "网络连接失败，请检查网络", new DialogUIListener() {
                    @Override
                    public void onPositive() {
                        loadData();
                    }

                    @Override
                    public void onNegative() {
                        loadData();
                    }
                }).show();
            }else {
                JSONObject jsonObject = JSON.parseObject(result);
                String message = jsonObject.getString("message");
                // A non-success message leaves public_key and rsaid unchanged, so the login
                // buttons keep refusing while rsaid stays -1.
                if(message.equals("success")){
                    //将公钥及其rsaid存到参数表中
                    UserInfoParam.public_key =jsonObject.getString("public_key");
                    UserInfoParam.rsaid =jsonObject.getInteger("rsaid");
                }
            }
        }
    }
}
