/*
 * Reuses the card-record detail page for flow records by overriding its three hooks: a different
 * title, the label 数量, and the record's number in place of the card code.
 */
package com.nornenex.zyhome.activity;

import com.nornenex.zyhome.model.RechargeParam;

/**
 * 手机流量充值记录详情，记录由 "recharge" 传入；与购卡详情只差标题和数量一栏
 */
public class RechargeFlowInfoActivity extends RechargeCarInfoActivity {

    @Override
    public String getTitleText() {
        return "流量详情";
    }

    @Override
    public String getExtraLabel() {
        return "数量";
    }

    @Override
    public String getExtra(RechargeParam recharge) {
        return recharge.getNumber();
    }
}
