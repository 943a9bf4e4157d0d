/*
 * Shows the withdrawal rules layout under its title, with no logic beyond setting the layout and
 * title.
 */
package com.taltetia.me.wallet.drwamoney;

import android.os.Bundle;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;

/**
 * 提现规则说明
 */
public class DrawMoneyRuleActivity extends FbBaseActivity {
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_draw_money_rule;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("提现规则说明");
    }
}
