/*
 * Renders one summary row per activity: the team name, the activity date, the signed-up count and
 * the actual attendance count. Row views are inflated once, reached later through the ViewHolder
 * tag, and every field is rewritten on each bind. Items must be ActivityResponseDao.
 */
package com.taltetia.myteam.teaminfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.util.DateTimeUtil;

import java.util.List;

public class TeamAttendanceAdminAdapter extends BaseLvAdapter {

	/**
	 * Holds the item of the latest bind; it is only used inside getView.
	 */
	private ActivityResponseDao info;

	public TeamAttendanceAdminAdapter(Context context, List data, View emptyView) {
		super(context, data, emptyView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_attendance_admin, null);
			holder.address = (TextView) convertView
					.findViewById(R.id.adapter_attendance_admin_address);
			holder.time = (TextView) convertView
					.findViewById(R.id.adapter_attendance_admin_time);
			holder.applyCount = (TextView) convertView
					.findViewById(R.id.attendance_admin_apply_count);
			holder.nowCount = (TextView) convertView
					.findViewById(R.id.attendance_admin_now_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		info = (ActivityResponseDao) getItem(position);
		// The view named address shows the team name.
		holder.address.setText(info.teamname);
		// Shows the date only, in year-month-day form with Chinese unit characters; the time of
		// day is dropped.
		holder.time.setText(DateTimeUtil.format(info.actdatetime, "yyyy年MM月dd日"));
		// Each count goes between a label and the unit 人. For example, signupcount 12 gives "报名人数:
		// 12人".
		holder.applyCount.setText("报名人数: "+info.signupcount+"人");
		holder.nowCount.setText("实际出勤人数: "+info.attendancecount+"人");
		return convertView;
	}

	class ViewHolder {
		TextView address;
		TextView time;
		TextView applyCount;
		TextView nowCount;
	}
}
