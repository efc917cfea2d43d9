package com.nornenex.zyhome.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 使用 support 库 Fragment 的页面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {

}
