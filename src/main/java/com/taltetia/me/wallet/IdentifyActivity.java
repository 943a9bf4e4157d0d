/*
 * Identity-verification screen whose only own behaviour is setting its title.
 */
package com.taltetia.me.wallet;

import android.os.Bundle;

import com.taltetia.base.FbBaseActivity;

/**
 * 身份验证
 *
 */
public class IdentifyActivity extends FbBaseActivity {

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("身份验证");
	}
}
