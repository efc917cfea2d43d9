/*
 * Settings screen that sets its header title and sends taps on the account-security and about
 * entries to their own activities; it keeps no fields or state of its own.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.suke.widget.SwitchButton;

/**
 * 设置
 */
public class MemberSetPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_setpage);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251),true);
        initView();

    }

    /**
     * Looks up each view once and attaches its listener; each navigation listener builds an
     * explicit intent and starts the target activity on top of this one.
     */
    public void initView(){

        View setpage_title = findViewById(R.id.setpage_title);
        // The title TextView sits inside the included header view, so it is found through
        // setpage_title rather than from the activity root.
        TextView title = (TextView)setpage_title.findViewById(R.id.textHeadTitle);
        title.setText("设置");

        TextView set_text1 = (TextView)findViewById(R.id.set_text1);//账号安全设置
        set_text1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MemberSetPageActivity.this, AccountSetPageActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout clear_cache = (RelativeLayout)findViewById(R.id.clear_cache);//清理缓存
        clear_cache.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

            }
        });


        final SwitchButton switch_button = (SwitchButton)findViewById(R.id.switch_button);
        // The switch is set to checked every time the screen is created.
        switch_button.setChecked(true);
        switch_button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            }
        });

        TextView set_text3 = (TextView)findViewById(R.id.set_text3);//关于
        set_text3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Starting without finishing keeps settings on the back stack, so Back returns
                // here.
                intent.setClass(MemberSetPageActivity.this, AboutPageActivity.class);
                startActivity(intent);
            }
        });
    }
}
