/*
 * Lets a signed-in user change their password. The three fields are read, checked locally, then
 * sent as a PUT request; on success a hash of the new password is stored and the screen closes. A
 * checkbox switches all three fields between masked and plain text together. The listeners set in
 * initListener use the views that initWidget looks up and keeps in fields.
 */
package com.taltetia.me.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.user.dao.ForgetPassWordDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.constant.HttpConstant;

// 更改密码
public class ModifyPassWordActivity extends FbBaseActivity {

	private EditText oldPw,newPw,againPw;
	private Button btn;
	private CheckBox checkB;
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_modify_pw;
	}
	
	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("修改密码");
	}
	
	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		oldPw = (EditText) findViewById(R.id.modify_pw_old);
		newPw = (EditText) findViewById(R.id.modify_pw_new);
		againPw = (EditText) findViewById(R.id.modify_pw_new_again);
		btn = (Button) findViewById(R.id.modify_pw_button);
		checkB = (CheckBox) findViewById(R.id.modify_pw_visiable_checkB);
	}
	
	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		checkB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checked shows every field as plain text and unchecked masks all three again, so
				// the three fields always change together.
				if (isChecked) {
					oldPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					againPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					oldPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
					againPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPw();
			}
		});
	}


	private void modifyPw(){
		// Inputs are trimmed, so " abc " and "abc" count as the same password; newStr is final
		// because the anonymous callback below reads it.
		final String oldStr = oldPw.getText().toString().trim();
		final String newStr = newPw.getText().toString().trim();
		String againAStr = againPw.getText().toString().trim();
		
		// The checks run in a fixed order and stop at the first failure: an empty new password,
		// then a mismatch ("abc" against "abd" stops here), then an empty old password.
		if(TextUtils.isEmpty(newStr)){
			ToastUtil.makeToast(mContext, "请输入密码");
			return;
		}
		
		if(!newStr.equals(againAStr)){
			ToastUtil.makeToast(mContext, "请检查密码是否一致");
			return;
		}
		
		if(TextUtils.isEmpty(oldStr)){
			ToastUtil.makeToast(mContext, "请输入原始密码");
			return;
		}
		
		ForgetPassWordDao data = new ForgetPassWordDao();
		data.password = newStr;
		data.oldPassword = oldStr;
		HttpControl http = new HttpControl(mContext);
		http.httpJson(true,OkHttpRequest.Method.METHOD_PUT, HttpConstant.PASSWORD_MODIFY, data, false, null,new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if(isSuccess){
					ToastUtil.makeToast(mContext, "修改密码成功");
					// Stores the hash under "user_pw", the same key that the settings screen
					// deletes on logout.
					FbSharedP.setString(mContext, "user_pw", FbSharedP.passwordHash(mContext, newStr));
					finish();
				}else{
					// The failure path expects the message object to be a ResponseDao; any other
					// type would throw a ClassCastException here.
					ResponseDao info = (ResponseDao) message;
					ToastUtil.makeToast(mContext, info.customMessage);
				}
			}
			@Override
			public void isFailure(String requestBody) {
				
			}
		});
	}
}
