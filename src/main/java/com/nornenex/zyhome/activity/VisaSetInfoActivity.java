/*
 * Shows a static notice screen: it sets the layout, colours the status bar and writes the title
 * text into the shared title bar view, with no other behaviour.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;

public class VisaSetInfoActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_setinfo);
        StatusBarCompat.setStatusBarColor(this,Color.rgb(86, 154, 251),true);
        initView();
    }
    public void initView() {
        View titlebar=this.findViewById(R.id.visa_setinfo_title);
        ((TextView)titlebar.findViewById(R.id.textHeadTitle)).setText("办理须知");
    }
}
