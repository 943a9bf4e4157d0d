/*
 * Binds team members to rows in which each amount field reports edits back to IncomeActivity by
 * row position. The hosting context must be an IncomeActivity, since each watcher casts it.
 */
package com.taltetia.myteam.teaminfo.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.myteam.teaminfo.activity.IncomeActivity;
import com.taltetia.myteam.teaminfo.dao.TeamMemberDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.view.CircleImageView;

import java.util.List;
import com.taltetia.constant.HttpConstant;

/**
 * 收入名单选择:每行一个成员,输入该成员的收入金额
 */
public class TeamIncomeListAdapter extends BaseLvAdapter<TeamMemberDao> {

	/**
	 * Holds whichever item was bound last; the watcher uses the captured position, not this field.
	 */
	private TeamMemberDao info;

	public TeamIncomeListAdapter(Context context, List<TeamMemberDao> data, View emptyView) {
		super(context, data, emptyView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_team_income_list, null);
			holder.photo = (CircleImageView) convertView
					.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.name_textV);
			holder.money = (EditText) convertView.findViewById(R.id.money_textV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		info = (TeamMemberDao) getItem(position);
		// A new loader is made per row. The image URL is PHOTO_URL joined with the member's
		// userLogo.
		UniImageLoader imageLoader = new UniImageLoader();
		imageLoader.simpleImageLoader(context, HttpConstant.PHOTO_URL + info.userLogo,
				holder.photo);
		// Members without a nickname show their userid.
		holder.name.setText(TextUtils.isEmpty(info.usernickname) ? info.userid
				+ "" : info.usernickname);
		// A recycled row still carries the watcher of its previous position
		holder.money.removeTextChangedListener(holder.watcher);
		// The prefill runs while no watcher is attached, so it reports nothing. A balance of zero
		// or less leaves the field empty.
		holder.money.setText(info.personalbalance > 0 ? FbUtils.setTwoFloat(info.personalbalance) : "");
		// The watcher captures this call's position. Typing 12.5 reports setIncomeList(position,
		// 12.5), while an empty field or a lone dot reports 0.
		holder.watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mon = s.toString().trim();
				if (mon.equals(".") || TextUtils.isEmpty(mon)) {
					((IncomeActivity) context).setIncomeList(position, 0);
				} else {
					((IncomeActivity) context).setIncomeList(position, Double.parseDouble(mon));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		// It is attached after setText, so only user edits trigger it; it is removed again when
		// this view is rebound.
		holder.money.addTextChangedListener(holder.watcher);
		return convertView;
	}

	class ViewHolder {
		CircleImageView photo;
		TextView name;
		EditText money;
		TextWatcher watcher;
	}
}
