/*
 * Shows the user agreement screen by supplying its layout resource to the base activity and
 * setting the screen title during value setup.
 */
package com.taltetia.user.activity;

import android.os.Bundle;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;

/** 用户协议界面 */
public class UserAgreementActivity extends FbBaseActivity {
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("用户协议");
    }
}
