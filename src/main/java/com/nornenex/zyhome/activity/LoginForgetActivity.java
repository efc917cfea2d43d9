/*
 * Sends a password recovery request for an email address: the button checks the typed text with
 * Utils.isEmail and, if it passes, a background task sends the address to the server. A success
 * reply shows a toast and closes the screen. Any other reply is reported as an unknown mailbox,
 * and a failed request shows an alert whose buttons take no further action.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.utils.Utils;

/***
 * 忘记密码界面
 */
public class LoginForgetActivity extends Activity {
    private Context context;
    private PayTools ptools;
    private EditText editText;
    /**
     * Written by the click handler before the task starts and read by doInBackground, so it holds
     * the address of the most recent submitted request.
     */
    private String mail ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(0x56, 0x9A, 0xFB),
                true);
        context =this;
        ptools = PayTools.getInstance(context);
        DialogUIUtils.init(context);
        initView();
    }

    public void initView(){
        editText = (EditText) findViewById(R.id.editText);
        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mail =editText.getText().toString();
                // Text that fails the check starts no request; only a toast is shown.
                boolean ism =Utils.isEmail(mail);
                if(ism){
                    PasswordRecovery pr =new PasswordRecovery();
                    pr.execute("http://203.0.113.10:8009/China_Vietnam_home/Retrieve_password");
                }else {
                    Toast.makeText(context,"Email格式错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** 内部类，后台登录密码找回 */
    class PasswordRecovery extends AsyncTask<String,Object,String> {

        @Override
        protected String doInBackground(String... strings) {
            String info ="?mail="+mail;
            String s =ptools.sendMessageToServerByGet(strings[0],info);
            if(s.equals("err")){
                System.out.println("访问服务器失败");
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // "err" from sendMessageToServerByGet means the request itself failed, not that the
            // address is unknown.
            if(result.equals("err")){
                DialogUIUtils.showAlert(LoginForgetActivity.this, "提示", "发送失败，请检查网络后重试", new DialogUIListener() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }
                }).show();
            }else {
                JSONObject jsonObject = JSON.parseObject(result);
                String message =jsonObject.getString("message");
                switch (message){
                    case "success":
                        Toast.makeText(context,"邮件已发送，请登录邮箱查看",Toast.LENGTH_SHORT).show();
                        // Closing only on success leaves the field filled in after a failure, so
                        // the user can correct it and try again.
                        LoginForgetActivity.this.finish();
                        break;
                    // Every non-success message, whatever its value, is shown to the user as the
                    // mailbox not existing.
                    default:
                        Toast.makeText(context,"该邮箱用户不存在",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
