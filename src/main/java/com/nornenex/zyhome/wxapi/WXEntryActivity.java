/*
 * Drives a WeChat sign-in from the SDK callback to the app's own server. The WeChat SDK delivers
 * an auth response to onResp, which stores the code and state in static fields. initView then
 * starts a chain of background tasks, each launching the next from onPostExecute: exchange the
 * code for an access token and openid, fetch the WeChat profile, then either log in or bind the
 * account on the app server depending on the stored state. Every failure in the HTTP steps shows a
 * toast, clears the code and closes the activity.
 */
package com.nornenex.zyhome.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.common.AppContext;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.utils.SharedPreferences;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private Context context;
    private PayTools ptools;

    /**
     * Static so the code survives across instances of this activity; a non-empty value is what
     * makes initView start the token exchange, so it is reset to "" once the chain ends or fails.
     */
    public static String WECHAT_CODE = "";
    /**
     * Request state echoed back by WeChat; WeChatInfo uses it to choose between login and account
     * binding.
     */
    private static String wechat_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before initView, so any code that onResp stores while the intent is handled is
        // already set when initView tests it.
        AppContext.mWxApi.handleIntent(getIntent(), this);

        setContentView(R.layout.activity_wx_entry);

        StatusBarCompat.setStatusBarColor(this, Color.rgb(86,154,251), true);
        initView();
    }

    public void initView() {
        context = this;
        ptools = new PayTools(context);

        TextView textView = findViewById(R.id.wechat_title).findViewById(R.id.textHeadTitle);
        textView.setText("微信登录");

        // An empty code means no successful auth response has been received, so no request is
        // started.
        if (!WECHAT_CODE.equals("")) {
            WeChatToken wct = new WeChatToken();
            wct.execute(new String[]{"https://api.weixin.qq.com/sns/oauth2/access_token"});
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        System.out.println("errCode == " + baseResp.errCode);
        // Error codes other than the three listed cases fall through without any action, and the
        // activity stays open.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                WECHAT_CODE = ((SendAuth.Resp) baseResp).code;
                wechat_state = ((SendAuth.Resp) baseResp).state;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    class WeChatToken extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... parms) {
            // The base URL comes in as parms[0] and the query string is appended to it. "err" is
            // the result value that every onPostExecute in this chain treats as a failed request.
            String parameter = "?appid=" + AppContext.WECHAT_APP_ID + "&secret=" + AppContext.WECHAT_APP_SECRET + "&code=" + WECHAT_CODE + "&grant_type=authorization_code";
            String result = ptools.sendMessageToServerByGet(parms[0], parameter);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("err")) {
                WECHAT_CODE = "";
                Toast.makeText(context, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                JSONObject jsonObject = JSON.parseObject(result);
                String wechat_url = "https://api.weixin.qq.com/sns/userinfo";
                WeChatInfo wci = new WeChatInfo();
                // The array is passed positionally: WeChatInfo reads the URL at index 0,
                // access_token at index 1 and openid at index 2.
                wci.execute(new String[]{wechat_url, jsonObject.getString("access_token"), jsonObject.getString("openid")});
            }
        }
    }

    class WeChatInfo extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... info) {
            String parameter = "?access_token=" + info[1] + "&openid=" + info[2];
            String result = ptools.sendMessageToServerByGet(info[0], parameter);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("err")) {
                WECHAT_CODE = "";
                Toast.makeText(context, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                JSONObject jsonObject = JSON.parseObject(result);
                // Only the two known state values start a server request; any other state ends the
                // chain here.
                switch (wechat_state) {
                    case "zyhome_wechat":
                        WeChatLogin wcl = new WeChatLogin();
                        // Index 1 is the WeChat nickname, which WeChatLogin sends as the username,
                        // followed by openid and the avatar URL.
                        wcl.execute(new String[]{"http://203.0.113.10:8009/China_Vietnam_home/Other_login", jsonObject.getString("nickname"), jsonObject.getString("openid"), jsonObject.getString("headimgurl")});
                        break;
                    case "zyhome_wechat_binding":
                        WeChatBinding wcb = new WeChatBinding();
                        wcb.execute(new String[]{"http://203.0.113.10:8009/China_Vietnam_home/Wechat_binding", jsonObject.getString("openid")});
                        break;
                }
            }
        }
    }

    class WeChatLogin extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... info) {
            Map<String, String> params = new HashMap<>();
            // The "1" type marks this as a third-party (WeChat) login for the server endpoint.
            params.put("type", "1");
            params.put("username", info[1]);
            params.put("openid", info[2]);
            params.put("head_img_url", info[3]);
            String result = ptools.sendMessageToServerByPost(info[0], params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The code is cleared before the result is checked because an authorization code is
            // single-use, whatever the outcome.
            WECHAT_CODE = "";
            if (result.equals("err")) {
                Toast.makeText(context, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonObject = JSON.parseObject(result);
                String message = jsonObject.getString("message");
                switch (message) {
                    case "success":
                        // 保存登录结果
                        UserInfoParam.setUserid(jsonObject.getInteger("userid"));
                        UserInfoParam.setToken(jsonObject.getString("token"));
                        // Unlike userid, the token is also written to SharedPreferences, so it
                        // persists after the in-memory UserInfoParam values are gone.
                        SharedPreferences.getInstance().putString("token", jsonObject.getString("token"));
                        break;
                    case "error":
                    default:
                        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            // Runs on both success and failure, so the activity always closes after the login
            // attempt.
            finish();
        }
    }

    class WeChatBinding extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... info) {
            Map<String, String> params = new HashMap<>();
            // Binding attaches the openid to whichever user is currently held in UserInfoParam, so
            // a user must already be logged in. The id is turned into a string by concatenating it
            // with "".
            params.put("userid", UserInfoParam.getUserid() + "");
            params.put("openid", info[1]);
            String result = ptools.sendMessageToServerByPost(info[0], params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            WECHAT_CODE = "";
            if (result.equals("err")) {
                Toast.makeText(context, "绑定失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonObject = JSON.parseObject(result);
                String message = jsonObject.getString("message");
                switch (message) {
                    case "success":
                        Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                        break;
                    case "error":
                    default:
                        Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            // Closes the activity whether or not the binding succeeded.
            finish();
        }
    }
}
