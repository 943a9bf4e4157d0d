/*
 * Binds wallet transaction records to list rows, one row per MyWalletDetailDao, showing a title, a
 * coloured amount and a formatted time.
 */
package com.taltetia.me.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.me.wallet.dao.MyWalletDetailDao;
import com.taltetia.util.DateTimeUtil;
import com.taltetia.util.FbUtils;

import java.util.List;

/**
 * 我的钱包明细适配器
 */
public class MyWalletDetailAdapter extends BaseLvAdapter<MyWalletDetailDao> {

	public MyWalletDetailAdapter(Context context, List<MyWalletDetailDao> data, View emptyView) {
		super(context, data, emptyView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated once per row and cached in the ViewHolder tag. Recycled rows reuse
		// them, so every field must be set below even when unchanged.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_wallet_detail, null);
			holder.type = (TextView) convertView.findViewById(R.id.detail_type);
			holder.money = (TextView) convertView.findViewById(R.id.detail_money);
			holder.time = (TextView) convertView.findViewById(R.id.detail_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyWalletDetailDao data = (MyWalletDetailDao) getItem(position);
		// The fee title is preferred, with the summary as the fallback when the title is null or
		// empty.
		holder.type.setText(TextUtils.isEmpty(data.feetitle) ? data.feesummary : data.feetitle);
		// Only the INCOME flag gets green and a leading plus; an amount of 12.5 shows as +
		// followed by the setTwoFloat text. Every other flag shows the amount as stored in gray,
		// so any minus sign must come from the data.
		if ("INCOME".equals(data.flag)) {
			holder.money.setTextColor(context.getResources().getColor(
					R.color.green_09bb07));
			holder.money.setText("+" + FbUtils.setTwoFloat(data.amount));
		} else {
			holder.money.setTextColor(context.getResources().getColor(
					R.color.gray_303030));
			holder.money.setText(FbUtils.setTwoFloat(data.amount));
		}
		// A null createdate prints as an empty string.
		holder.time.setText(DateTimeUtil.format(data.createdate,
				"yyyy年MM月dd日 HH:mm:ss"));
		return convertView;
	}

	class ViewHolder {
		TextView type;
		TextView money;
		TextView time;
	}
}
