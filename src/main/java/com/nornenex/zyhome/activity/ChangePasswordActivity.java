/*
 * Lets a signed-in user change their password. A click on the button reads the three fields and
 * validates them in order, and if all checks pass it starts a ChangePassword task. The task
 * encrypts both passwords with RSAUtil under UserInfoParam.public_key and posts them, with the
 * user id and rsaid, through the shared PayTools. Its onPostExecute turns the server's message
 * into a toast and closes the page only on success. The click handler writes oldPassword and
 * password before it starts the task, and the task then reads them on its background thread.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.utils.RSAUtil;
import com.nornenex.zyhome.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends Activity {
    private Context context;
    private PayTools ptools;
    private EditText old_password_edit, password1_edit, password2_edit;
    /**
     * These hold the entered passwords, copied on each click. Starting them at "" means the equals
     * checks below never run on null.
     */
    private String oldPassword = "", password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(0x56, 0x9A, 0xFB), false);
        context = this;
        // getInstance returns one process-wide PayTools, so this page shares it with every other
        // caller.
        ptools = PayTools.getInstance(context);
        // Initialised here, before any click can reach the showAlert call below.
        DialogUIUtils.init(context);
        initView();
    }

    public void initView() {
        View password_title = findViewById(R.id.change_password_title);
        TextView textHeadTitle = (TextView) password_title.findViewById(R.id.textHeadTitle);
        textHeadTitle.setText("修改密码");

        old_password_edit = (EditText) findViewById(R.id.old_password_edit);
        password1_edit = (EditText) findViewById(R.id.new_password1_edit);
        password2_edit = (EditText) findViewById(R.id.new_password2_edit);

        Button password_btn = (Button) findViewById(R.id.change_password_btn);
        password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first failing check shows its message and stops the chain. So a short
                // password that also differs from the repeat gets the format alert, not the
                // mismatch toast.
                oldPassword = old_password_edit.getText().toString();
                password = password1_edit.getText().toString();
                String pass2 = password2_edit.getText().toString();
                // The password checks of the registration
                if (oldPassword.equals("")) {
                    Toast.makeText(context, "请填写原密码", Toast.LENGTH_SHORT).show();
                } else if (password.equals("")) {
                    Toast.makeText(context, "请填写密码", Toast.LENGTH_SHORT).show();
                } else if (Utils.isNumeric(password) || password.length() < 6 || password.length() > 16) {
                    DialogUIUtils.showAlert(ChangePasswordActivity.this, "提示", "密码由6-16位字符组合，不能是纯数字", new DialogUIListener() {
                        public void onPositive() {}
                        public void onNegative() {}
                    }).show();
                } else if (!password.equals(pass2)) {
                    Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // A new task object is made per request, because one AsyncTask instance can
                    // execute only once.
                    ChangePassword cp = new ChangePassword();
                    cp.execute("http://203.0.113.10:8009/China_Vietnam_home/Change_password");
                }
            }
        });
    }

    class ChangePassword extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... strings) {
            Map<String, String> map = new HashMap<>();
            try {
                // If either encryption throws, the task returns "err" before any network call, so
                // the user sees the network-failure toast.
                map.put("old_password", RSAUtil.encrypt(oldPassword, UserInfoParam.public_key));
                map.put("new_password", RSAUtil.encrypt(password, UserInfoParam.public_key));
            } catch (Exception e) {
                e.printStackTrace();
                return "err";
            }
            map.put("userid", "" + UserInfoParam.getUserid());
            map.put("rsaid", "" + UserInfoParam.rsaid);
            // Form-encodes the map and returns the response body, or "err" on any IOException or
            // non-2xx status.
            return ptools.sendMessageToServerByPost(strings[0], map);
        }

        @Override
        protected void onPostExecute(String str) {
            // "err" marks both an encryption failure and a PayTools failure. Any other string is
            // parsed as JSON and read for its message field.
            if (str.equals("err")) {
                Toast.makeText(context, "修改失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = JSON.parseObject(str);
                String message = json.getString("message");
                // Only "success" finishes the activity. "password_error" leaves the page open so
                // the old password can be typed again.
                switch (message) {
                    case "success":
                        Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "password_error":
                        Toast.makeText(context, "原密码错误，请重新输入", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
