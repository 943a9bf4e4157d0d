/*
 * Renders the team's shared-fund transactions in the common wallet row layout, with the name line
 * hidden. INCOME rows are green, prefixed with "+", and default to the text 公共资金收入. Any other flag
 * is dark gray with no added sign and defaults to 公共资金支出. A non-empty recordsummary replaces that
 * default, and all fields are rewritten on each bind of a recycled row.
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
import com.taltetia.myteam.teaminfo.dao.TeamWalletDao;
import com.taltetia.util.DateTimeUtil;
import com.taltetia.util.FbUtils;

import java.util.List;

public class TeamPublicWalletAdapter extends BaseLvAdapter {

	/**
	 * Holds the item of the latest bind; it is only used inside getView.
	 */
	private TeamWalletDao data;

	public TeamPublicWalletAdapter(Context context, List data, View emptyView) {
		super(context, data, emptyView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_team_wallet_common, null);
			holder.leftTop = (TextView) convertView
					.findViewById(R.id.left_top);
			holder.leftBottom = (TextView) convertView
					.findViewById(R.id.left_bottom);
			holder.rightTop = (TextView) convertView
					.findViewById(R.id.right_top);
			holder.leftTime = (TextView) convertView
					.findViewById(R.id.left_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		data = (TeamWalletDao) getItem(position);
		// This list has no member, so the name line is hidden on every bind.
		holder.leftTop.setVisibility(View.GONE);
		// Exact, case-sensitive match on "INCOME"; every other value takes the expenditure branch.
		if (data.flag.equals("INCOME")) {
			holder.leftBottom.setText("公共资金收入");
			holder.rightTop.setTextColor(context.getResources().getColor(
					R.color.green_09bb07));
			holder.rightTop.setText("+"+FbUtils.setTwoFloat(data.amount));
		} else {
			holder.leftBottom.setText("公共资金支出");
			holder.rightTop.setTextColor(context.getResources().getColor(
					R.color.gray_303030));
			holder.rightTop.setText(FbUtils.setTwoFloat(data.amount));
		}
		// This runs after the branch, so a summary overrides the default income or expenditure
		// label.
		if(!TextUtils.isEmpty(data.recordsummary)){
			holder.leftBottom.setText(data.recordsummary);
		}
		// Shows the creation time down to seconds, with Chinese date unit characters.
		String time = DateTimeUtil.format(data.createdate,
				"yyyy年MM月dd日 HH:mm:ss");
		holder.leftTime.setText(time);
		return convertView;
	}

	class ViewHolder {
		TextView leftTop;
		TextView leftBottom;
		TextView rightTop;
		TextView leftTime;
	}
}
