/*
 * Receives push broadcasts and turns pass-through payloads into stored messages and on-screen
 * alerts. For action 10001 the byte payload becomes a String and is parsed as JSON. A payload with
 * an eventType bumps the stored "sms_count" counter and goes to apply, invite, quit or
 * defaultEvent by type. Each handler fills a TouChuanDao with status "a", saves it through
 * DBSmsManaber and shows a non-cancelable system-alert dialog. It then sends two broadcasts so
 * other screens can refresh. The shared fields are set at the top of onReceive and read by those
 * handlers.
 */
package com.taltetia.getui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.taltetia.application.FbSharedP;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.FbIntentKey;
import com.taltetia.db.DBSmsManaber;
import com.taltetia.me.dao.TouChuanDao;
import com.taltetia.view.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FbPushReceiver extends BroadcastReceiver {

	/**
	 * 申请加入球队模式
	 */
	public static final int APPLY_JOIN_TEAM_ENVENT_TYPE = 2;
	/**
	 * 邀请加入球队模式
	 */
	public static final int INVITE_JOIN_TEAM_ENVENT_TYPE = 3;
	/**
	 * 退出球队模式
	 */
	public static final int QUIT_TEAM_ENVENT_TYPE = 4;
	/**
	 * 启动APP模式
	 */
	public static final int LAUNCH_ACTITVITY_ENVENT_TYPE = 1;
	/**
	 * 默认接收模式
	 */
	public static final int DEFAULT_ENVENT_TYPE = 5;
	
	/**
	 * Assigned at the start of every onReceive and used by parser and the event handlers; each
	 * handler replaces info and dialog with fresh objects.
	 */
	Context context;
	TouChuanDao info;
	DBSmsManaber db;
	Dialog  dialog;
	MyDialog myDialog;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		// The left button is hidden, so every alert built below shows a single button.
		myDialog = new MyDialog();
		myDialog.setShowLeft(false);
		db = new DBSmsManaber(context);
		Bundle bundle = intent.getExtras();
		
		// The intent must carry extras; a missing "action" key reads as 0 and falls through to
		// default.
		switch (bundle.getInt("action")) {
		case 10001:
		
			// 透传数据成为byte[]，此时需要新建String进行自己转化
			String taskId = bundle.getString("taskid");
			String messageId = bundle.getString("messageid");
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				parser(data);
			}
			
			break;
		case 10002:
			String cid = bundle.getString("clientid");
			break;

		default:
			break;
		}
	}
   private void parser(String data){
	   try {
		   JSONObject json = new JSONObject(data);
		    // Payloads without an eventType, or with a null one, are ignored entirely and leave
		    // the counter unchanged.
		    if (!json.isNull("eventType")) {
		    	// The counter is stored as text: a missing or empty value becomes "1", otherwise
		    	// it is parsed and incremented, so "4" becomes "5". This runs before dispatch, so
		    	// an unrecognized eventType still raises the count.
		    	String numStr = FbSharedP.getString(context, "sms_count");
		    	if(!TextUtils.isEmpty(numStr)){
		    		int num = Integer.parseInt(numStr);
		    		FbSharedP.setString(context, "sms_count", (num+1)+"");
		    	}else{
		    		FbSharedP.setString(context, "sms_count", "1");
		    	}
		    	switch (json.getInt("eventType")) {
				case APPLY_JOIN_TEAM_ENVENT_TYPE:
					apply(json);
					break;
				case INVITE_JOIN_TEAM_ENVENT_TYPE:
					invite(json);
					break;
				case QUIT_TEAM_ENVENT_TYPE:
					quit(json);
					break;
				case DEFAULT_ENVENT_TYPE:
					defaultEvent(json);
					break;

				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	   
   }
   /**
    * 申请入队
    * @param json
    * @throws JSONException
    */
   private void apply(JSONObject json) throws JSONException{
	   // Every key read below is required; getInt or getString throws JSONException for a missing
	   // key, which parser catches.
	   info = new TouChuanDao();
		info.status = "a";
		info.eventType = json.getInt("eventType");
		info.applyerId = json.getInt("applyerId");
		info.teamId = json.getInt("teamId");
		info.applyerLogo = json.getString("applyerLogo");
		info.applyerNickName = json.getString("applyerNickName");
		info.eventDate = json.getString("eventDate");
		info.teamName = json.getString("teamName");
		// Tags the record with the stored "qq_id" value.
		info.qqid = FbSharedP.getString(context, "qq_id");
	   db.addTouChuanInfo(info);
	   StringBuilder str = new StringBuilder();
	   str.append(info.eventDate+"\n"+"用户"+"\"");
	   // Falls back to the numeric applicant id when the nickname is empty.
	   str.append(TextUtils.isEmpty(info.applyerNickName) ? info.applyerId : info.applyerNickName);
	   str.append("\"申请加入您的球队\""+info.teamName+"\"");
	   str.append(",到个人消息页面查看详情");
	  
	   // Both callbacks only dismiss the dialog, reading it from the field, which is assigned by
	   // the time a button can be pressed.
	   dialog = myDialog.setDialogBackDialog(context, "提示", str.toString(), new MyDialog.MyDialogCallBack() {
			
			@Override
			public void doRight() {
				dialog.dismiss();
			}
			
			@Override
			public void doLeft() {
				dialog.dismiss();
				
			}
		});
		// A receiver context has no activity window, so the dialog is raised as a system alert
		// window, which Android only allows with the overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Back and outside touches cannot close it; only the button does.
		dialog.setCancelable(false);
		dialog.show();
		// The first broadcast signals listeners on the "touChuanSmsActivity.sms" action, and the
		// second tells the home screen's receiver, through the SMS_RECEIVER value, that a new
		// message arrived.
		Intent intent = new Intent("touChuanSmsActivity.sms");
		context.sendBroadcast(intent);
		
		Intent smsInt = new Intent("HomeActivity.broadIntent");
		smsInt.putExtra(FbIntentKey.BROADCAST_INTENT, Dictionary.SMS_RECEIVER);
		context.sendBroadcast(smsInt);
   }
   /**
    * 收到加入球队的邀请
    * @param json
    * @throws JSONException
    */
   private void invite(JSONObject json) throws JSONException{
	    // Same flow as apply, but it reads the inviter's id, nickname and the team logo.
	    info = new TouChuanDao();
		info.status = "a";
		info.eventType = json.getInt("eventType");
		info.inviterId = json.getInt("inviterId");
		info.teamId = json.getInt("teamId");
		info.eventDate = json.getString("eventDate");
		info.inviterNickName = json.getString("inviterNickName");
		info.teamLogo = json.getString("teamLogo");
		info.teamName = json.getString("teamName");
		info.qqid = FbSharedP.getString(context, "qq_id");
		db.addTouChuanInfo(info);
		StringBuilder str = new StringBuilder();
		   str.append(info.eventDate+"\n"+"用户"+"\"");
		   // Uses the inviter id when the nickname is empty.
		   str.append(TextUtils.isEmpty(info.inviterNickName) ? info.inviterId : info.inviterNickName);
		   str.append("\"邀请您加入球队\""+info.teamName+"\"");
		   str.append(",到个人消息页面查看详情");
		   dialog = myDialog.setDialogBackDialog(context, "提示", str.toString(), new MyDialog.MyDialogCallBack() {

				@Override
				public void doRight() {
					dialog.dismiss();
				}
				
				@Override
				public void doLeft() {
					dialog.dismiss();
					
				}
			});
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setCancelable(false);
			dialog.show();
			Intent intent = new Intent("touChuanSmsActivity.sms");
			context.sendBroadcast(intent);
			
			Intent smsInt = new Intent("HomeActivity.broadIntent");
			smsInt.putExtra(FbIntentKey.BROADCAST_INTENT, Dictionary.SMS_RECEIVER);
			context.sendBroadcast(smsInt);
   }
   /**
    * 退出球队
    * @param json
    * @throws JSONException
    */
   private void quit(JSONObject json) throws JSONException{
	    // Same flow as apply, with no team id, and its message omits the "view details" suffix.
	    info = new TouChuanDao();
		info.status = "a";
		info.eventType = json.getInt("eventType");
		info.quiterId = json.getInt("quiterId");
		info.eventDate = json.getString("eventDate");
		info.quiterNickName = json.getString("quiterNickName");
		info.teamName = json.getString("teamName");
		info.qqid = FbSharedP.getString(context, "qq_id");
		db.addTouChuanInfo(info);
		StringBuilder str = new StringBuilder();
		   str.append(info.eventDate+"\n"+"用户"+"\"");
		   // Uses the quitter id when the nickname is empty.
		   str.append(TextUtils.isEmpty(info.quiterNickName) ? info.quiterId : info.quiterNickName);
		   str.append("\"已经退出您的球队\""+info.teamName+"\"");
		   dialog = myDialog.setDialogBackDialog(context, "提示", str.toString(), new MyDialog.MyDialogCallBack() {
				
				@Override
				public void doRight() {
					dialog.dismiss();
					
				}
				
				@Override
				public void doLeft() {
					dialog.dismiss();
					
				}
			});
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setCancelable(false);
			dialog.show();
			Intent intent = new Intent("touChuanSmsActivity.sms");
			context.sendBroadcast(intent);
			
			Intent smsInt = new Intent("HomeActivity.broadIntent");
			smsInt.putExtra(FbIntentKey.BROADCAST_INTENT, Dictionary.SMS_RECEIVER);
			context.sendBroadcast(smsInt);
   }
   private void defaultEvent(JSONObject json) throws JSONException{
	    // Generic notice: the free text from "pushContent" is stored in the quiterNickName field
	    // and shown verbatim as the dialog body.
	    info = new TouChuanDao();
		info.status = "a";
		info.eventType = json.getInt("eventType");
		info.quiterNickName = json.getString("pushContent");
		info.qqid = FbSharedP.getString(context, "qq_id");
		db.addTouChuanInfo(info);
		dialog = myDialog.setDialogBackDialog(context, "提示", info.quiterNickName, new MyDialog.MyDialogCallBack() {

			@Override
			public void doRight() {
				dialog.dismiss();
				
			}
			
			@Override
			public void doLeft() {
				dialog.dismiss();
				
			}
		});
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCancelable(false);
		dialog.show();
		Intent intent = new Intent("touChuanSmsActivity.sms");
		context.sendBroadcast(intent);
		 
		Intent smsInt = new Intent("HomeActivity.broadIntent");
		smsInt.putExtra(FbIntentKey.BROADCAST_INTENT, Dictionary.SMS_RECEIVER);
		context.sendBroadcast(smsInt);
   }

}
