/*
 * Shows each team member's avatar, display name and personal balance as a dues row. Rows are
 * recycled through a ViewHolder tag, and every field is rewritten on each bind. When the nickname
 * is empty the name falls back to the userid. The balance is shown after a currency label, as
 * formatted by FbUtils.setTwoFloat.
 */
package com.taltetia.myteam.teaminfo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.myteam.teaminfo.dao.TeamMemberDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.view.CircleImageView;

import java.util.List;
import com.taltetia.constant.HttpConstant;

public class TeamDuesAdapter extends BaseLvAdapter {

	/**
	 * Holds the item of the latest bind; it is only used within getView.
	 */
	private TeamMemberDao info;

	public TeamDuesAdapter(Context context, List data, View emptyView) {
		super(context, data, emptyView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_team_dues, null);
			holder.photo = (CircleImageView) convertView
					.findViewById(R.id.dues_photo);
			holder.name = (TextView) convertView.findViewById(R.id.dues_name);
			holder.money = (TextView) convertView.findViewById(R.id.dues_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		info = (TeamMemberDao) getItem(position);
		// TextUtils.isEmpty is true for both null and "". So a member with no nickname and userid
		// 1024 is shown as "1024".
		holder.name.setText(TextUtils.isEmpty(info.usernickname) ? info.userid
				+ "" : info.usernickname);
		// The balance label and yuan sign come first, then personalbalance as returned by
		// FbUtils.setTwoFloat.
		holder.money.setText("余额 ￥" + FbUtils.setTwoFloat(info.personalbalance));
		UniImageLoader imageLoader = new UniImageLoader();
		imageLoader.simpleImageLoader(context, HttpConstant.PHOTO_URL + info.userLogo,
				holder.photo);
		return convertView;
	}

	class ViewHolder {
		CircleImageView photo;
		TextView name;
		TextView money;
	}
}
