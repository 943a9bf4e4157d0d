/*
 * Pages fragments held in a list through a state-saving pager adapter. The count is the list size,
 * or 0 for a null list. Each element is cast to Fragment on demand, and a failed cast or bad index
 * is caught, which yields null.
 */
package com.taltetia.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * View Pagter 适配器
 *
 */
public class BaseVpAdapter<T> extends FragmentStatePagerAdapter{

	public List<T> dataList;
	
	public BaseVpAdapter(FragmentManager fm,List<T> dataList) {
		super(fm);
		this.dataList=dataList;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		try {
			if (dataList == null) {
				fragment = null;
			} else {
				fragment = (Fragment) dataList.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}
	
	@Override
	public int getCount() {
		int count=0;
		try {
			if(dataList!=null){
				count=dataList.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
