/*
 * Binds a phone number to the current user in two steps: request an SMS code, then submit the
 * number with that code. Both buttons copy the fields into phone (and code) and run checkPhone.
 * The code button also starts a 60-second countdown on itself and runs GetCodeForPhone; the bind
 * button runs PhoneBinding. Each task sends a GET through PayTools with its parameters appended to
 * the URL, then turns the server's message into a toast. Only a successful binding closes the
 * page.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dou361.dialogui.DialogUIUtils;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;

/**
 * 绑定手机号
 */
public class PhoneBindingActivity extends Activity {
    private Context context;
    private PayTools ptools;

    private EditText phone_edit;
    private EditText code_edit;
    /**
     * These are written on the UI thread just before a task starts and read inside that task's
     * doInBackground.
     */
    private String phone = "";
    private String code = "";
    private CountDownTimer myCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_binding);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(0x56, 0x9A, 0xFB), false);
        context = this;
        ptools = PayTools.getInstance(context);
        DialogUIUtils.init(context);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the button once the page is gone.
        myCountDownTimer.cancel();
    }

    public void initView() {
        View binding_title = findViewById(R.id.phone_binding_title);
        TextView textHeadTitle = (TextView) binding_title.findViewById(R.id.textHeadTitle);
        textHeadTitle.setText("绑定手机号");

        phone_edit = (EditText) findViewById(R.id.binding_phone_edit);
        code_edit = (EditText) findViewById(R.id.binding_code_edit);

        Button code_btn = (Button) findViewById(R.id.binding_code_btn);//获取验证码
        // The timer runs 60 seconds in one-second ticks on code_btn. It is built once here, and
        // each valid click restarts it.
        myCountDownTimer = new LoginTypeActivity.MyCountDownTimer(code_btn, 60000, 1000);
        code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = phone_edit.getText().toString();
                if (checkPhone()) {
                    // The countdown starts before the request's result is known, so it runs even
                    // when sending the code fails.
                    myCountDownTimer.start();
                    GetCodeForPhone gcf = new GetCodeForPhone();
                    gcf.execute("http://203.0.113.10:8009/China_Vietnam_home/Phone_code_login");
                }
            }
        });

        Button binding_btn = (Button) findViewById(R.id.binding_btn);//绑定
        binding_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read again here, so the bound number is what the field holds now,
                // even if it changed after the code was requested.
                phone = phone_edit.getText().toString();
                code = code_edit.getText().toString();
                if (checkPhone()) {
                    // The code is only checked for being non-empty. The server decides if it is
                    // right and answers "code_error" if not.
                    if (code.equals("")) {
                        Toast.makeText(context, "请填写手机验证码!", Toast.LENGTH_SHORT).show();
                    } else {
                        PhoneBinding pb = new PhoneBinding();
                        pb.execute("http://203.0.113.10:8009/China_Vietnam_home/Phone_binding");
                    }
                }
            }
        });
    }

    // The number checks of the code login
    public boolean checkPhone() {
        // Only emptiness and length are checked. A 10-character entry is rejected, while any 11
        // characters pass, including non-digits.
        if (phone.equals("")) {
            Toast.makeText(context, "请填写手机号码!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (phone.length() != 11) {
            Toast.makeText(context, "手机号码格式不正确，请重新输入!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 获取验证码
     */
    class GetCodeForPhone extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The query is appended to the URL as typed. PayTools.serverUrl later percent-escapes
            // spaces and non-ASCII bytes but leaves '&' and '=' unchanged.
            return ptools.sendMessageToServerByGet(strings[0], "?phone=" + phone);
        }

        @Override
        protected void onPostExecute(String result) {
            // "err" means the request itself failed. Any other result is parsed as JSON, and only
            // a message of "success" counts as sent.
            if (result.equals("err")) {
                Toast.makeText(context, "获取验证码失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = JSON.parseObject(result);
                String message = json.getString("message");
                switch (message) {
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
     * 绑定手机号
     */
    class PhoneBinding extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... strings) {
            // userid, mobile and code travel as query parameters of a GET request.
            String info = "?userid=" + UserInfoParam.getUserid() + "&mobile=" + phone + "&code=" + code;
            return ptools.sendMessageToServerByGet(strings[0], info);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("err")) {
                Toast.makeText(context, "绑定失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = JSON.parseObject(result);
                String message = json.getString("message");
                switch (message) {
                    case "success":
                        Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    // On "code_error" the page stays open so the code can be typed again.
                    case "code_error":
                        Toast.makeText(context, "验证码不正确，请重新输入", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, "绑定失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
