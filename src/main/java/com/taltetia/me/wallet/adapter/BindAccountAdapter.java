/*
 * Renders each bound withdrawal account (BindAccountInfoDao) as a list row with an icon chosen by
 * account type, the account text formatted by FbUtils.accountShow, and a default-account marker.
 * Row views are inflated once and cached in a ViewHolder stored as the view's tag, so recycled
 * rows skip the findViewById lookups.
 */
package com.taltetia.me.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.me.wallet.dao.BindAccountInfoDao;
import com.taltetia.util.FbUtils;

import java.util.List;

/***
 * 提现账户适配器
 * 
 */
public class BindAccountAdapter extends BaseLvAdapter {

	/**
	 * Holds the item most recently bound in getView and is overwritten on every call, so outside
	 * that method it does not stand for any particular row.
	 */
	private BindAccountInfoDao data;

	public BindAccountAdapter(Context context, List data, View footerView) {
		super(context, data, footerView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_draw_money_account, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.zfb_bind_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.zfb_bind_title);
			holder.isDefault = (TextView) convertView
					.findViewById(R.id.is_default_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		data = (BindAccountInfoDao) getItem(position);
		// Only the exact value "alipay" gets the Alipay icon; any other account type gets the
		// bank-card icon.
		if (data.accounttype.equals("alipay")) {
			holder.icon.setImageResource(R.mipmap.draw_money_zfb_bind);
		} else {
			holder.icon.setImageResource(R.mipmap.draw_money_bank_bind);
		}
		holder.title.setText(FbUtils.accountShow(data.cashaccount));
		if (data.isdefualt) {
			holder.isDefault.setVisibility(View.VISIBLE);
		} else {
			holder.isDefault.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView isDefault;
	}
}
