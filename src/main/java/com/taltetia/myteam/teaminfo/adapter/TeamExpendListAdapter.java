/*
 * Lists team members with an avatar, a name and a check box that marks whether each one is
 * included in an expense. The check state comes from each item's flag string. Changes are sent to
 * the hosting ExpendActivity through setExpendList(position, "true" or "false"), so the context
 * must be that activity. Rows are recycled through a ViewHolder tag, so each bind rebuilds the
 * box's state and listener.
 */
package com.taltetia.myteam.teaminfo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.myteam.teaminfo.activity.ExpendActivity;
import com.taltetia.myteam.teaminfo.dao.TeamMemberDao;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.view.CircleImageView;

import java.util.List;
import com.taltetia.constant.HttpConstant;

public class TeamExpendListAdapter extends BaseLvAdapter {

	/**
	 * Holds the item of the latest bind; it is only used inside getView.
	 */
	private TeamMemberDao info;

	public TeamExpendListAdapter(Context context, List data, View emptyView) {
		super(context, data, emptyView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_team_expend_list, null);
			holder.photo = (CircleImageView) convertView
					.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.checkB = (CheckBox) convertView
					.findViewById(R.id.expend_checkB);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		info = (TeamMemberDao) getItem(position);
		UniImageLoader imageLoader = new UniImageLoader();
		imageLoader.simpleImageLoader(context, HttpConstant.PHOTO_URL + info.userLogo,
				holder.photo);
		// A null or empty nickname falls back to the userid converted to text.
		holder.name.setText(TextUtils.isEmpty(info.usernickname) ? info.userid
				+ "" : info.usernickname);
		// A recycled row still carries the listener of its previous position
		holder.checkB.setOnCheckedChangeListener(null);
		// Only the exact string "true" checks the box. Any other value, such as "false" or "TRUE",
		// leaves it unchecked.
		if (info.flag.equals("true")) {
			holder.checkB.setChecked(true);
		} else {
			holder.checkB.setChecked(false);
		}
		// The listener is attached after setChecked, so restoring the state above raises no
		// callback. It captures this bind's position.
		holder.checkB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reports the new state as the string "true" or "false", the same form that flag
				// is compared against above.
				if (isChecked) {
					((ExpendActivity) context).setExpendList(position, "true");
				} else {
					((ExpendActivity) context).setExpendList(position, "false");
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		CircleImageView photo;
		TextView name;
		CheckBox checkB;
	}
}
