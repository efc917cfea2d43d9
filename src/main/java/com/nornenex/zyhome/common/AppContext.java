/*
 * Runs once at process start, before any activity. It hands the app's private "zyhome" preferences
 * to the SharedPreferences helper, then creates the WeChat API handle for WECHAT_APP_ID and
 * registers it. The handle is kept in the static mWxApi, which stays null until onCreate has run.
 */
package com.nornenex.zyhome.common;

import android.app.Application;

import com.nornenex.zyhome.utils.SharedPreferences;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 全局应用程序类：初始化本地存储和微信 API
 */
public class AppContext extends Application {

    public static final String WECHAT_APP_ID = "wx_zyhome_app_id";
    public static final String WECHAT_APP_SECRET = "zyhome_app_secret";

    public static IWXAPI mWxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences.init(getSharedPreferences("zyhome", MODE_PRIVATE));
        registerToWX();
    }

    private void registerToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        mWxApi.registerApp(WECHAT_APP_ID);
    }
}
