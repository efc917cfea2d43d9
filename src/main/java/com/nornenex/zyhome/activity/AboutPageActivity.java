/*
 * Shows the static About Us screen: it loads its layout, colours the status bar and writes the
 * heading into the title bar view.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;

/**
 * 关于我们
 */
public class AboutPageActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_page);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(0x56, 0x9A, 0xFB),
                true);
        initView();
    }

    public void initView(){
        // The heading TextView is looked up inside the included title bar view rather than on the
        // whole activity.
        View about_title = findViewById(R.id.about_title);
        TextView textHeadTitle = (TextView) about_title.findViewById(R.id.textHeadTitle);
        textHeadTitle.setText("关于我们");
    }
}
