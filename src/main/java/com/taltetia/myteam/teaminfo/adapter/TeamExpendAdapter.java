/*
 * Lists the members chosen for an expense, each with an avatar, a name and a delete icon. The list
 * reuses the adapter_team_income layout but hides its money field. Rows are recycled through a
 * ViewHolder tag. Tapping the delete icon calls delete(position) on the hosting
 * TeamExpendActivity, so the context must be that activity.
 */
package com.taltetia.myteam.teaminfo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.myteam.teaminfo.activity.TeamExpendActivity;
import com.taltetia.myteam.teaminfo.dao.TeamMemberDao;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.view.CircleImageView;

import java.util.List;
import com.taltetia.constant.HttpConstant;

public class TeamExpendAdapter extends BaseLvAdapter {

	/**
	 * Holds the item of the latest bind; it is only read within getView.
	 */
	private TeamMemberDao info;

	public TeamExpendAdapter(Context context, List data, View emptyView) {
		super(context, data, emptyView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_team_income, null);
			holder.photo = (CircleImageView) convertView
					.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.name_textV);
			holder.image = (ImageView) convertView
					.findViewById(R.id.delete_imageV);
			holder.money = (TextView) convertView.findViewById(R.id.money_textV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shared income layout has a money field that this list does not fill. Hiding it on
		// every bind keeps recycled rows the same.
		holder.money.setVisibility(View.GONE);
		info = (TeamMemberDao) getItem(position);
		// When the nickname is null or empty the name falls back to username. The dues list falls
		// back to userid instead.
		holder.name
				.setText(TextUtils.isEmpty(info.usernickname) ? info.username
						: info.usernickname);
		UniImageLoader imageLoader = new UniImageLoader();
		imageLoader.simpleImageLoader(context, HttpConstant.PHOTO_URL + info.userLogo, holder.photo);
		// A fresh listener is set on every bind, so a recycled row deletes its current position
		// rather than the one it was first built for.
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TeamExpendActivity)context).delete(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		CircleImageView photo;
		TextView name;
		ImageView image;
		TextView money;
	}
}
