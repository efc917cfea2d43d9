/*
 * Shows one recharge record, passed as the serializable extra "recharge", by filling a fixed set
 * of TextViews from its getters. The title, the label of one extra row and that row's value come
 * from three overridable methods. A subclass can therefore reuse the layout and change only those.
 * This class shows the card code in that row.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.model.RechargeParam;

/**
 * 购卡充值记录详情，记录由 "recharge" 传入
 */
public class RechargeCarInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record_info);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(0x56, 0x9A, 0xFB), false);
        initView();
    }

    public void initView() {
        View title = findViewById(R.id.recharge_record_title);
        TextView textHeadTitle = (TextView) title.findViewById(R.id.textHeadTitle);
        textHeadTitle.setText(getTitleText());

        // The extra must be a RechargeParam, and it is read straight into the views during
        // onCreate.
        RechargeParam recharge = (RechargeParam) getIntent().getSerializableExtra("recharge");
        ((TextView) findViewById(R.id.info_orderid)).setText(recharge.getOrderid());
        ((TextView) findViewById(R.id.info_operator)).setText(recharge.getOperator_name());
        ((TextView) findViewById(R.id.info_face)).setText(recharge.getFace_value());
        ((TextView) findViewById(R.id.info_extra_label)).setText(getExtraLabel());
        ((TextView) findViewById(R.id.info_extra)).setText(getExtra(recharge));
        ((TextView) findViewById(R.id.info_money)).setText(recharge.getMoney() + "元");
        ((TextView) findViewById(R.id.info_time)).setText(recharge.getPay_time());
        ((TextView) findViewById(R.id.info_status)).setText(recharge.getStatus());
    }

    /**
     * getTitleText, getExtraLabel and getExtra are the hooks that RechargeFlowInfoActivity
     * overrides.
     */
    public String getTitleText() {
        return "购卡详情";
    }

    public String getExtraLabel() {
        return "卡密";
    }

    /**
     * Supplies the value for the row labelled by getExtraLabel.
     */
    public String getExtra(RechargeParam recharge) {
        return recharge.getCard_code();
    }
}
