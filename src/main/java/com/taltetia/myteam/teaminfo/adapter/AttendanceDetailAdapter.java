/*
 * Fills one list row per team member with an avatar, a nickname and two check boxes, one for
 * attendance and one for lateness. Each row view is inflated once and then reused, with its child
 * views cached in a ViewHolder stored as the view's tag. The check states are not read from the
 * list item. They are read by row position from the hosting AttendanceDetailActivity, and each
 * click is reported back to that activity by position. So the adapter's list and the activity's
 * records must line up index for index, and the context must be an AttendanceDetailActivity.
 */
package com.taltetia.myteam.teaminfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.myteam.teaminfo.activity.AttendanceDetailActivity;
import com.taltetia.myteam.teaminfo.dao.QqzqAttendance;
import com.taltetia.myteam.teaminfo.dao.TeamMemberListDao;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.view.CircleImageView;

import java.util.List;
import com.taltetia.constant.HttpConstant;

public class AttendanceDetailAdapter extends BaseLvAdapter {

	/**
	 * Holds the item bound by the latest getView call. It is overwritten on every bind and only
	 * read inside that call.
	 */
	private TeamMemberListDao data;

	public AttendanceDetailAdapter(Context context, List data, View emptyView) {
		super(context, data, emptyView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_attendance_detail, null);
			holder.photo = (CircleImageView) convertView
					.findViewById(R.id.attendance_photo);
			holder.name = (TextView) convertView
					.findViewById(R.id.attendance_name);
			holder.attendanceCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkbox1_checkB);
			holder.lateCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkbox2_checkB);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast assumes every item in the list passed to BaseLvAdapter is a TeamMemberListDao.
		data = (TeamMemberListDao) getItem(position);
		// The avatar URL is HttpConstant.PHOTO_URL with the member's userLogo appended.
		UniImageLoader imageLoader = new UniImageLoader();
		imageLoader.simpleImageLoader(context, HttpConstant.PHOTO_URL + data.userLogo,
				holder.photo);
		holder.name.setText(data.usernickname);
		// 勾选出勤/迟到记到活动页对应位置的出勤记录
		final AttendanceDetailActivity activity = (AttendanceDetailActivity) context;
		QqzqAttendance attendance = activity.getAttendance(position);
		// Both boxes are set on every bind, so a recycled row never keeps the previous member's
		// checks.
		holder.attendanceCheckBox.setChecked(attendance.hasattendance);
		holder.lateCheckBox.setChecked(attendance.islate);
		// These are click listeners, not checked-change listeners, so the setChecked calls above
		// never report back to the activity. A new listener replaces the old one on each bind,
		// capturing this row's position.
		holder.attendanceCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setAttendance(position);
			}
		});
		holder.lateCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setLate(position);
			}
		});
		return convertView;
	}

	/**
	 * Caches the four child views found when the row was inflated.
	 */
	class ViewHolder {
		CircleImageView photo;
		TextView name;
		CheckBox attendanceCheckBox;
		CheckBox lateCheckBox;
	}
}
