/*
 * Edits one profile value (nickname, age or preferred position) chosen by the int extra
 * "reuqestCode". initData shows the old value as a hint and sets the title, input type and length
 * limit, and the button returns the new text on the incoming intent, using that same int as the
 * result code.
 */
package com.taltetia.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;

/** 修改昵称,年龄,擅长位置 */
public class ModifyUserNameActivity extends FbBaseActivity {

	private EditText editT;
	private Button btn;
	private Intent intent;
	/**
	 * Also used as the result code, so the caller can tell the replies apart; -1 when the extra is
	 * missing.
	 */
	private int flag;
	private boolean isnull;// 判断原值是否为空

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_modify_user_info;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		intent = getIntent();
		flag = intent.getIntExtra("reuqestCode", -1);
		// A missing extra gives -1 and closes the screen; other non-negative values are accepted
		// but configure nothing in initData.
		if (flag < 0) {
			finish();
		}
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		editT = (EditText) findViewById(R.id.modify_info_editT);
		btn = (Button) findViewById(R.id.modify_info_btn);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String result = editT.getText().toString().trim();
				// Blank or whitespace-only input finishes without calling setResult.
				if (result.length() == 0) {
					finish();
				} else {
					// The new text overwrites the old value under the same "intent_key" extra on
					// the received intent.
					intent.putExtra("intent_key", result);
					setResult(flag, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		String oldResult = intent.getStringExtra("intent_key");
		if (TextUtils.isEmpty(oldResult)) {
			isnull = true;
		} else {
			editT.setHint(oldResult);
		}
		// Nickname and position allow 10 characters and age 3 digits; an unknown flag keeps the
		// layout's defaults.
		switch (flag) {
		case UserInfoSettingActivity.PERSON_INFO_NICKNAME:
			setTitle("修改昵称");
			editT.setInputType(InputType.TYPE_CLASS_TEXT);
			editT.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			if (isnull) {
				editT.setHint("请输入昵称");
			} else {
				editT.setHint(oldResult);
			}
			break;
		case UserInfoSettingActivity.PERSON_INFO_AGE:
			editT.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
			setTitle("修改年龄");
			editT.setInputType(InputType.TYPE_CLASS_NUMBER);
			if (isnull) {
				editT.setHint("请输入年龄");
			} else {
				editT.setHint(oldResult);
			}
			break;
		case UserInfoSettingActivity.PERSON_INFO_SKILLED:
			editT.setMaxEms(10);
			editT.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			setTitle("擅长位置");
			editT.setInputType(InputType.TYPE_CLASS_TEXT);
			if (isnull) {
				editT.setHint("请输入擅长位置");
			} else {
				editT.setHint(oldResult);
			}
			break;
		default:
			break;
		}
	}

}
