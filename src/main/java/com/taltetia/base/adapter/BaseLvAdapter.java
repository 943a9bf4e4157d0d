/*
 * Provides a base list-view adapter whose count, item and id come from one shared data list, which
 * may be null and is then treated as empty. Subclasses supply getView; the two height methods call
 * it once per row, measure each returned row, add up the heights and write the total into the host
 * view's LinearLayout params. This lets a list sit inside a scrolling parent at full height. reSet
 * swaps the list and notifies observers so both the rows and any later height pass see the new
 * data.
 */
package com.taltetia.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * List View 适配器父类
 * 
 */
public abstract class BaseLvAdapter<T> extends BaseAdapter {
	public LayoutInflater inflater;
	public Context context;
	public List<T> dataList;
	public int res;
	/**
	 * Host view: it is passed as the parent to getView during measuring, and its height is the one
	 * rewritten.
	 */
	public View view;
	public boolean isScroll;
	public int visibleCount;
	public int startItem;

	public BaseLvAdapter(Context context, List<T> dataList, View view) {
		super();
		this.context = context;
		this.dataList = dataList;
		this.view = view;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isScroll = false;
	}

	/**
	 * 初始化 child的  View
	 */
	public void initConvertView() {

	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			if (dataList != null) {
				count = dataList.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			if (dataList != null) {
				item = dataList.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, or 0 when there is no list.
		long id = 0;
		try {
			if (dataList != null) {
				id = position;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public void reSet(List<T> dataList){
		try{
			// Keeps the caller's list reference, so later changes the caller makes to that list
			// show up here after the next notify.
			this.dataList=dataList;
			this.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Single-column sizing that allows one pixel per divider between rows, e.g. 3 rows of 40px
	 * give 120 + 2 = 122.
	 */
	public void updateHeight() {
		try{
		int allItemHeights = 0;
		for (int i = 0; i < getCount(); i++) {
			try{
			View listItem = getView(i, null, (ViewGroup) view);
			// UNSPECIFIED on both axes lets each row report its natural height, unbounded by the
			// parent.
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
					         View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			allItemHeights += listItem.getMeasuredHeight();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		// 每个分隔线按 1 像素计算
		params.height = allItemHeights
				+ Math.max(getCount()-1, 0)
				;
		view.setLayoutParams(params);
		view.requestLayout();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Grid sizing: each visual row counts as its tallest item, and there is no divider allowance.
	 * For example, 5 items of heights 30,50,40,20,60 in 2 columns close rows at i=1,3,4, giving
	 * 50+40+60=150.
	 */
	public void updateHeightColumn(int columncount) {
		try{
		if(columncount>=2){
			int allItemHeights = 0;
			int rowHeight=0;
			for (int i = 0; i < getCount(); i++) {
				try{
				View listItem = getView(i, null, (ViewGroup) view);
				listItem.measure(0,0);
				// rowHeight is 0 at the start of each row, so the first item always sets the
				// initial maximum.
				if((listItem.getMeasuredHeight()>rowHeight ||rowHeight==0)){
					rowHeight=listItem.getMeasuredHeight();
				}
				// A row closes at the last column or at the final item, so a partly filled last
				// row is still counted.
				if(i%columncount==columncount-1 || i==getCount()-1){
					allItemHeights += rowHeight;
					rowHeight=0;
				}
				
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			params.height = allItemHeights;
			view.setLayoutParams(params);
			view.requestLayout();
		
		}else{
			// Fewer than 2 columns is handled as a plain list, with divider pixels added.
			updateHeight();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
