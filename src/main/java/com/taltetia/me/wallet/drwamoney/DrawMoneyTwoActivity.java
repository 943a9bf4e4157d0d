/*
 * Shows a withdrawal screen from its own layout and title. Its single button only shows a "完成"
 * toast on each tap, sending no request, changing no state and leaving the screen open.
 */
package com.taltetia.me.wallet.drwamoney;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.util.ToastUtil;

/***
 * 提现
 */
public class DrawMoneyTwoActivity extends FbBaseActivity {
    private Button btn;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_draw_money_two;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("提现");
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        btn = (Button) findViewById(R.id.draw_money_button);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.makeToast(mContext,"完成");
            }
        });
    }
}
