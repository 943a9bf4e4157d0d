/*
 * Serves as the settings hub: rows open the password, contact and feedback screens, one row clears
 * the image cache after a confirmation dialog, and a logout button signs out of the server and the
 * chat service. On load it shows the cache size in megabytes and the stored version name. The size
 * readout and the cache clearing both use the directory path held in filePath. Logout clears local
 * user data first, then calls the server, and only on a success answer ends the chat session and
 * opens the login screen.
 */
package com.taltetia.me.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.easeui.db.UserDBManager;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.chat.utils.FbChatHelper;
import com.taltetia.constant.Constants;
import com.taltetia.user.activity.LoginActivity;
import com.taltetia.user.dao.LoginDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.FileUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.view.MyDialog;
import com.taltetia.constant.HttpConstant;

//设置
public class SettingActivity extends FbBaseActivity {

	private RelativeLayout pwRl,phoneRl,reportRl,clearRl,safetyRl,updateRl;
	private TextView versionTv,celarTv,loginOut;

	/**
	 * Both initData (for the size readout) and clearDisk (for deletion) read this path, so they
	 * always refer to the same directory.
	 */
	private String filePath = Constants.CACHE_IMG;
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_setting;
	}
	
	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("设置");
	}
	
	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		pwRl = (RelativeLayout) findViewById(R.id.setting_pw_relativeL);
		phoneRl = (RelativeLayout) findViewById(R.id.setting_phone_relativeL);
		reportRl = (RelativeLayout) findViewById(R.id.setting_report_relativeL);
		clearRl = (RelativeLayout) findViewById(R.id.setting_clear_relativeL);
		safetyRl = (RelativeLayout) findViewById(R.id.setting_safety_relativeL);
		updateRl = (RelativeLayout) findViewById(R.id.setting_update_relativeL);
		versionTv = (TextView) findViewById(R.id.version_name);
		celarTv = (TextView) findViewById(R.id.setting_clear_content);
		loginOut = (TextView) findViewById(R.id.login_out);
	}
	
	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		pwRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ModifyPassWordActivity.class);
				startActivity(intent);
			}
		});
		
		phoneRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ContactActivity.class);
				startActivity(intent);
			}
		});
		
		reportRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ReportActivity.class);
				startActivity(intent);
			}
		});
		
		clearRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog dialog = new MyDialog();
				dialog.setColorTitle(R.color.green_6d9c0b);
				// Only the right-hand choice clears the cache; the left-hand choice does nothing
				// here.
				dialog.setDialog(mContext, "确定要清除缓存?", new MyDialog.MyDialogCallBack() {
					@Override
					public void doRight() {
						clearDisk();
					}
					
					@Override
					public void doLeft() {
					}
				});
			}
		});
		
		safetyRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		updateRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		loginOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog dialog = new MyDialog();
				dialog.setRightColor(R.color.green_6d9c0b);
				dialog.setDialog(mContext, "亲,确定要退出当前账号?", new MyDialog.MyDialogCallBack() {
					@Override
					public void doRight() {
						logout();
					}
					@Override
					public void doLeft() {
					}
				});
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		// 1048576 is 1024 × 1024, so a size of 3145728 gives 3.0 before FbUtils.setTwoFloat
		// formats it and "M" is appended.
		celarTv.setText(FbUtils.setTwoFloat(FileUtils.getFileSize(filePath)/1048576.0)+"M");
		versionTv.setText("当前版本"+FbSharedP.getString(mContext, "versionName"));
	}
	
	private void clearDisk(){
		// The readout is reset to "0M" only when deleteDirectory reports success; otherwise the
		// old size stays on screen.
		if(FileUtils.deleteDirectory(filePath)){
			celarTv.setText("0M");
		}
	}
	
	/**
	 * 退出登录：退出两边app的
	 */
	private void logout(){
		// The local user table is dropped and the database closed before the server request, so
		// this happens whether or not the logout call later succeeds.
		UserDBManager db =  new UserDBManager(mContext);
		db.dropTable();
		db.close();
		LoginDao params = new LoginDao();
		// Sends the stored "cid" value as the logout request's parameter.
		params.cid = FbSharedP.getString(mContext, "cid");
		HttpControl http = new HttpControl(mContext);
		http.httpRequest(true, HttpConstant.LOGIN_OUT, params, false,null, new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if(isSuccess){
					// The chat logout is started without waiting for its callbacks, so the stored
					// password hash is removed and the login screen opens straight after.
					FbChatHelper.getInstance().logout(true, new EMCallBack() {
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onProgress(int progress, String status) {
							
						}
						
						@Override
						public void onError(int code, String message) {
							
						}
					});
					// Removing "user_pw" undoes what the password screen stores after a change,
					// and setting DataManage.qqId to null drops that cached id.
					FbSharedP.deleteString(mContext,"user_pw");
					DataManage.qqId=null;
					Intent intent = new Intent(mContext,LoginActivity.class);
					startActivity(intent);
					ToastUtil.makeToast(mContext, "已退出当前账号");
				}
			}
			
			@Override
			public void isFailure(String requestBody) {
				
			}
		});
	}
}
