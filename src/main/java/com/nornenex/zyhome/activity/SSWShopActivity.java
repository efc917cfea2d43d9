/*
 * Hosts one ShiSuWanFragment in ssw_container under a fixed title bar. The fragment is added only
 * on a fresh start; a second add on restore would stack a duplicate on top of the restored one.
 */
package com.nornenex.zyhome.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.fragment.ShiSuWanFragment;

/**
 * 食宿玩商家，ShiSuWanFragment 按 "itemId" 选中对应的页
 */
public class SSWShopActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssw_shop);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(0x56, 0x9A, 0xFB), false);
        // savedInstanceState is passed on so initView can tell a fresh start from a restore.
        initView(savedInstanceState);
    }

    public void initView(Bundle savedInstanceState) {
        View ssw_title = findViewById(R.id.ssw_title);
        TextView textHeadTitle = (TextView) ssw_title.findViewById(R.id.textHeadTitle);
        textHeadTitle.setText("食宿玩");

        // After a restart the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ssw_container, new ShiSuWanFragment())
                    .commit();
        }
    }
}
