/*
 * Renders each team member as a numbered row with photo, name, score, sign-up count, join date, a
 * leader marker and an optional checkbox. The showCheckBox flag, set through setCheckBoxShow,
 * decides checkbox visibility for every row on the next redraw. Clicking a checkbox calls back
 * into the hosting TeamMemberActivity with that row's position.
 */
package com.taltetia.myteam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.myteam.activity.TeamMemberActivity;
import com.taltetia.myteam.teaminfo.dao.TeamMemberListDao;
import com.taltetia.util.DateTimeUtil;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.view.CircleImageView;

import java.util.List;
import com.taltetia.constant.HttpConstant;

public class TeamMemberAdapter extends BaseLvAdapter {

	class ViewHolder {
		ImageView number;
		CircleImageView photo;
		TextView name;
		TextView count;
		TextView total;
		TextView time;
		TextView numLine;
		CheckBox checkBox;
		ImageView status;
	}

	/**
	 * Holds whichever member getView bound last; it is overwritten on every call.
	 */
	private TeamMemberListDao info;
	public boolean showCheckBox;

	public TeamMemberAdapter(Context context, List list, View emptyview) {
		super(context, list, emptyview);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_team_member, null);
			holder.number = (ImageView) view
					.findViewById(R.id.adapter_team_member_num);
			holder.checkBox = (CheckBox) view
					.findViewById(R.id.member_checkbox);
			holder.numLine = (TextView) view
					.findViewById(R.id.adapter_team_mumber_num_textV);
			holder.photo = (CircleImageView) view
					.findViewById(R.id.adapter_team_member_photo);
			holder.name = (TextView) view
					.findViewById(R.id.adapter_team_member_name);
			holder.total = (TextView) view
					.findViewById(R.id.adapter_team_member_collect);
			holder.count = (TextView) view
					.findViewById(R.id.adapter_team_member_join);
			holder.time = (TextView) view
					.findViewById(R.id.adapter_team_member_time);
			holder.status = (ImageView) view
					.findViewById(R.id.adapter_team_member_right_status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		info = (TeamMemberListDao) getItem(position);
		// Rows are numbered from one, so position 0 shows "1".
		holder.numLine.setText((position + 1) + "");
		// Reset because a recycled row would otherwise keep the checked state of the member it
		// showed before.
		holder.checkBox.setChecked(false);
		if (showCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// A new loader is created for each bound row and loads the photo straight into the
		// circular view.
		UniImageLoader loader = new UniImageLoader();
		loader.simpleImageLoader(context, HttpConstant.PHOTO_URL + info.userLogo,
				holder.photo);
		holder.name
				.setText(TextUtils.isEmpty(info.usernickname) ? info.userid + ""
						: info.usernickname);
		holder.total.setText(info.personalscore + "分");
		holder.count.setText(info.signupcount + "次");
		holder.time.setText(DateTimeUtil.format(info.createdate, "yyyy年MM月dd日"));
		// The leader id is a string, so the int user id is turned into one before comparing; user
		// 42 matches only a leaderqqid of "42". INVISIBLE keeps the marker's space in the row
		// layout.
		if (TeamMemberActivity.leaderqqid.equals(info.userid + "")) {
			holder.status.setVisibility(View.VISIBLE);
		} else
			holder.status.setVisibility(View.INVISIBLE);
		// The listener is replaced on each bind so it reports the current position; the context
		// must be a TeamMemberActivity or the cast fails on click.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TeamMemberActivity) context).setMemberStatus(position);
			}
		});
		return view;
	}

	/**
	 * Redraws all visible rows so the new checkbox visibility takes effect at once.
	 */
	public void setCheckBoxShow(boolean show) {
		this.showCheckBox = show;
		this.notifyDataSetChanged();
	}
}
