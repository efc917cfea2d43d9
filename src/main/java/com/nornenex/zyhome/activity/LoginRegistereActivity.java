/*
 * Registration screen: it validates the entered username, email and two password fields. A
 * background task then RSA-encrypts the password with the key held in UserInfoParam and posts the
 * fields to the register endpoint through the shared PayTools instance. The register click stores
 * username, password and mail in activity fields before starting the task, and the task reads
 * those fields, so they must be set first. The server's JSON reply picks the outcome: success
 * stores the returned user id and closes the screen, and any other message shows an error. Two eye
 * buttons switch each password field's input type.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginRegistereActivity extends Activity {
	private Context context;
	private PayTools ptools;
	private ImageView password1_btn, password2_btn;
	/**
	 * Hold each eye button's state. Both start true, so the first tap sets the masked
	 * text-password type and the hide icon.
	 */
	private boolean pass1On = true, pass2On = true;
	private EditText username_edit, password1_edit, password2_edit, email_edit;
	/**
	 * Filled by the register click and read by DownLoadRegistered on its worker thread. They stay
	 * empty until the first click.
	 */
	private String username = "", password = "", mail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);
		StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251), true);
		context = LoginRegistereActivity.this;
		ptools = PayTools.getInstance(context);
		DialogUIUtils.init(context);
		initView();
	}

	public void loadData() {

	}

	public void initView() {
		password1_btn = (ImageView) findViewById(R.id.password1_btn);
		password2_btn = (ImageView) findViewById(R.id.password2_btn);
		// toString turns these Integer tags into "0" and "1", which passwordClick switches on to
		// pick the field to change.
		password1_btn.setTag(0);
		password2_btn.setTag(1);
		password1_btn.setOnClickListener(passwordClick);
		password2_btn.setOnClickListener(passwordClick);

		username_edit = (EditText) findViewById(R.id.username_edit);
		email_edit = (EditText) findViewById(R.id.email_edit);
		password1_edit = (EditText) findViewById(R.id.password1_edit);
		password2_edit = (EditText) findViewById(R.id.password2_edit);
		// The space and special-character filters go on the username and both password fields, but
		// not on the email field.
		Utils.setEditTextInhibitInputSpace(username_edit);
		Utils.setEditTextInhibitInputSpeChat(username_edit);
		Utils.setEditTextInhibitInputSpace(password1_edit);
		Utils.setEditTextInhibitInputSpeChat(password1_edit);
		Utils.setEditTextInhibitInputSpace(password2_edit);
		Utils.setEditTextInhibitInputSpeChat(password2_edit);

		Button login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				username = username_edit.getText().toString();
				password = password1_edit.getText().toString();
				String pass2 = password2_edit.getText().toString();
				mail = email_edit.getText().toString();
				// Only the first failing check sets errId, in the order name, email, password,
				// then the length and all-digit rules. For example, username "12345678" with a
				// valid email and a password passes the first three checks and gets 4, because it
				// is all digits even though it is 8 long.
				int errId = 0;
				if(username.equals("")) {
					errId = 1;
				}else if(!Utils.isEmail(mail)) {
					errId = 2;
				}else if(password.equals("")) {
					errId = 3;
				}else if(Utils.isNumeric(username)||(username.length()<8)) {
					errId = 4;
				}else if(Utils.isNumeric(password)||(password.length() < 6)) {
					errId = 5;
				}
				switch (errId) {
				case 0:
					// The second password is compared only after every other check has passed, so
					// a mismatch is reported last.
					if(!password.equals(pass2)) {
						Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
					}else {
						DownLoadRegistered dlr = new DownLoadRegistered();
						// The task reads the fields set just above. A new task is created on each
						// click because an AsyncTask instance can execute only once.
						dlr.execute(new String[] {"http://203.0.113.10:8009/China_Vietnam_home/Register"});
					}
					break;
				case 1:
					Toast.makeText(context, "请填写用户名", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "Email格式错误", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, "请填写密码", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					DialogUIUtils.showAlert((Activity)context,"提示", "用户名由8-16位字符组合，不能是纯数字", new DialogUIListener() {
						public void onPositive() {}
						public void onNegative() {}
					}).show();
					break;
				case 5:
					DialogUIUtils.showAlert((Activity)context,"提示", "密码由6-16位字符组合，不能是纯数字", new DialogUIListener() {
						public void onPositive() {}
						public void onNegative() {}
					}).show();
					break;
				}
			}
		});

		TextView registered_text = (TextView) findViewById(R.id.registered_text);
		registered_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public OnClickListener passwordClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			String tag = view.getTag().toString();
			switch (tag) {
			case "0":
				EditText password1_edit = (EditText) findViewById(R.id.password1_edit);
				if (pass1On) {
					pass1On = false;
					password1_btn.setImageResource(R.drawable.hidepwd);
					password1_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					pass1On = true;
					password1_btn.setImageResource(R.drawable.showpwd);
					// without the text class the field is no longer treated as a password, so the text shows
					password1_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			case "1":
				EditText password2_edit = (EditText) findViewById(R.id.password2_edit);
				if (pass2On) {
					pass2On = false;
					password2_btn.setImageResource(R.drawable.hidepwd);
					password2_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					pass2On = true;
					password2_btn.setImageResource(R.drawable.showpwd);
					password2_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}				
				break;
			}
		}
	};

	class DownLoadRegistered extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... strings) {
			String encryptedPassword;
            try {
				// If encryption fails, the task returns the "err" sentinel without posting
				// anything, and onPostExecute turns it into the server-failure alert.
				encryptedPassword = RSAUtil.encrypt(password, UserInfoParam.public_key);
			} catch(Exception e) {
				e.printStackTrace();
				return "err";
			}
			Map<String, String> map = new HashMap<>();
			map.put("username",username);
			map.put("password",encryptedPassword);
			map.put("mail",mail);
			// The map holds only strings, so rsaid is joined to an empty string to convert it.
			map.put("rsaid", "" + UserInfoParam.rsaid);
			String str = ptools.sendMessageToServerByPost(strings[0], map);
			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			// Any reply other than "err" is parsed as a JSON object, and its message field selects
			// the branch.
			if(str.equals("err")) {
				DialogUIUtils.showAlert((Activity)context,"提示", "访问服务器失败，请重试", new DialogUIListener() {
					public void onPositive() {}
					public void onNegative() {}
				}).show();
			}else {
				JSONObject json = JSON.parseObject(str);
				String message = json.getString("message");
				switch (message) {
					case "success":
						// userid is read and stored in UserInfoParam only on success, before
						// finish() closes this screen.
						int uid = json.getInteger("userid");
						UserInfoParam.setUserid(uid);
						Toast.makeText(context, "用户注册成功，请登录!", Toast.LENGTH_SHORT).show();
                        finish();
						break;
					// This message shows an alert and leaves the form filled in, so the user can
					// edit it and submit again.
					case "repeat_username_mail":
						DialogUIUtils.showAlert((Activity)context,"提示", "用户名或邮箱已被注册，请重试", new DialogUIListener() {
							public void onPositive() {}
							public void onNegative() {}
						}).show();
						break;
					default:
						Toast.makeText(context, "注册失败，请重试", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
	}
}
