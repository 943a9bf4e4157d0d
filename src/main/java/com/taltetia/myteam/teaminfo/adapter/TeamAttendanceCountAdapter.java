/*
 * Lists team members with an avatar, a nickname, and their totals of attendances and late
 * arrivals. Each row is inflated once, its child views are cached in a ViewHolder tag, and every
 * field is rebound when the row is reused. Items must be TeamMemberListDao, the same type the
 * attendance detail list binds.
 */
package com.taltetia.myteam.teaminfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.myteam.teaminfo.dao.TeamMemberListDao;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.view.CircleImageView;

import java.util.List;
import com.taltetia.constant.HttpConstant;

public class TeamAttendanceCountAdapter extends BaseLvAdapter {

	/**
	 * Holds the item of the latest bind; it is only read within getView.
	 */
	private TeamMemberListDao info;

	public TeamAttendanceCountAdapter(Context context, List data,
			View emptyView) {
		super(context, data, emptyView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_attendance_count, null);
			holder.photo = (CircleImageView) convertView
					.findViewById(R.id.attendance_count_photo);
			holder.name = (TextView) convertView
					.findViewById(R.id.attendance_count_name);
			holder.attendance = (TextView) convertView
					.findViewById(R.id.attendance_count_amount);
			holder.late = (TextView) convertView
					.findViewById(R.id.attendance_count_late);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		info = (TeamMemberListDao) getItem(position);
		UniImageLoader imageLoader = new UniImageLoader();
		// The avatar URL is HttpConstant.PHOTO_URL followed by userLogo.
		imageLoader.simpleImageLoader(context, HttpConstant.PHOTO_URL + info.userLogo,
				holder.photo);
		holder.name.setText(info.usernickname);
		// Appending "" turns the count into text, so 7 becomes "7". If the count is an int,
		// passing it directly would pick the setText(int resId) overload instead.
		holder.attendance.setText(info.attendancecount + "");
		holder.late.setText(info.latecount + "");
		return convertView;
	}

	class ViewHolder {
		CircleImageView photo;
		TextView name;
		TextView attendance;
		TextView late;
	}
}
