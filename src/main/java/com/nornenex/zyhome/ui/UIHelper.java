/*
 * Starts HomeActivity from the given activity with a plain intent; this method does not finish the
 * caller.
 */
package com.nornenex.zyhome.ui;

import android.app.Activity;
import android.content.Intent;

import com.nornenex.zyhome.activity.HomeActivity;

/**
 * 页面跳转
 */
public class UIHelper {

    /** 打开首页 */
    public static void showHome(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        activity.startActivity(intent);
    }
}
