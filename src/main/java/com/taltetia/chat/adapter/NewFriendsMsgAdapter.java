/*
 * List adapter for received friend requests. Each row shows the sender's cached nickname and
 * avatar, the request reason, and either an agree button or an "agreed" label. Tapping agree
 * accepts the request on a background thread, then on the UI thread records AGREED in
 * InviteMessgeDao, updates the item and redraws.
 */
package com.taltetia.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.db.UserDBManager;
import com.taltetia.R;
import com.taltetia.chat.db.InviteMessgeDao;
import com.taltetia.chat.domain.InviteMessage;
import com.taltetia.constant.HttpConstant;
import com.taltetia.util.imageload.UniImageLoader;

import java.util.List;

/**
 * 好友请求列表,名字和头像取自聊天用户信息缓存
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {
	private Context context;
	private UserDBManager db;
	private InviteMessgeDao dao;
	private UniImageLoader imageLoader = new UniImageLoader();

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// Created once per adapter and reused by every getView and accept call.
		db = new UserDBManager(context);
		dao = new InviteMessgeDao(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses recycled rows. Each branch below sets both the button and the label, so a
		// recycled row shows no stale state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.em_row_invite_msg, parent, false);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView reason = (TextView) convertView.findViewById(R.id.message);
		final Button agree = (Button) convertView.findViewById(R.id.agree);
		TextView status = (TextView) convertView.findViewById(R.id.user_state);

		final InviteMessage msg = getItem(position);
		UserDBManager.ChatUserInfo info = db.queryById(msg.getFrom());
		// An empty cached nickname falls back to the sender id.
		name.setText(TextUtils.isEmpty(info.usernickname) ? msg.getFrom() : info.usernickname);
		// The avatar URL is the photo base URL with the cached logo name appended.
		imageLoader.simpleImageLoader(context, HttpConstant.PHOTO_URL + info.userLogo, avatar);
		reason.setText(msg.getReason());
		if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
			agree.setVisibility(View.GONE);
			status.setVisibility(View.VISIBLE);
			status.setText(R.string.Has_agreed_to);
		} else {
			agree.setVisibility(View.VISIBLE);
			// Re-enabled here because a recycled row or a redraw after a failed accept may still
			// hold the disabled state.
			agree.setEnabled(true);
			status.setVisibility(View.GONE);
			agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled first so repeated taps do not send more accepts while one is in
					// progress.
					agree.setEnabled(false);
					acceptInvitation(msg);
				}
			});
		}
		return convertView;
	}

	/**
	 * 同意好友请求
	 */
	private void acceptInvitation(final InviteMessage msg) {
		// The adapter must be built with an Activity, because results are posted back through
		// runOnUiThread.
		final Activity activity = (Activity) context;
		new Thread(new Runnable() {
			public void run() {
				try {
					// The accept call runs off the main thread, and any exception it throws goes
					// to the failure branch.
					EMClient.getInstance().contactManager().acceptInvitation(msg.getFrom());
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Persisted before the in-memory item changes, so a reopened list also
							// shows the request as agreed.
							dao.updateStatus(msg.getFrom(), InviteMessage.InviteMesageStatus.AGREED);
							msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
							notifyDataSetChanged();
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// The failure text is the localized prefix followed by the exception
							// message. Redrawing re-enables the agree button for another try.
							Toast.makeText(activity, activity.getString(R.string.Agree_with_failure) + e.getMessage(),
									Toast.LENGTH_LONG).show();
							notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}
}
