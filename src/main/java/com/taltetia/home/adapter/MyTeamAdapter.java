/*
 * Fills each list row with one MyTeamResponseDao: team name, member count, a right-hand divider
 * shown only on even positions, and a logo loaded asynchronously. It also shows a leader line
 * whose text depends on whether the current user leads the team. The constructor initialises the
 * image loader through UniImageLoader and keeps its default display options in display for all
 * rows. Rows are recycled through a ViewHolder stored in the row's tag.
 */
package com.taltetia.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.util.imageload.UniImageLoader;

import java.util.List;
import com.taltetia.constant.HttpConstant;

public class MyTeamAdapter<T> extends BaseLvAdapter<T> {
	
	public MyTeamAdapter(Context mcontext, List<T> list, View empty) {
		super(mcontext, list, empty);
        UniImageLoader imageLoader=new UniImageLoader();
        imageLoader.initImageLoader(mcontext);
        display=imageLoader.getImageOptions();
	}
	DisplayImageOptions display; 
	/**
	 * Holds the item most recently bound by getView and is overwritten on every call.
	 */
	MyTeamResponseDao data;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_myteam, null);
			
			holder.lineRight = (ImageView) convertView
					.findViewById(R.id.line_right);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.team_photo);
			holder.name = (TextView) convertView.findViewById(R.id.team_name);
			holder.members = (TextView) convertView
					.findViewById(R.id.team_membernum);
			holder.leader = (TextView) convertView
					.findViewById(R.id.team_leader);
			holder.leaderImg = (ImageView) convertView
					.findViewById(R.id.team_leader_imageV);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The list must hold MyTeamResponseDao items; anything else fails this cast.
		data = (MyTeamResponseDao) getItem(position);
		holder.name.setText(data.teamname);
		// The qq_id value stored through FbSharedP is compared with the team's leader id. Both
		// branches set the badge visibility and the text, so a recycled row never keeps another
		// team's leader state.
		if (FbSharedP.getString(context, "qq_id").equals(
				data.teamleaderqqid)) {// 是队长
			holder.leaderImg.setVisibility(View.VISIBLE);
			holder.leader.setText("我是队长");
		} else {
			holder.leaderImg.setVisibility(View.GONE);
			holder.leader.setText("队长:" + data.teamleadernm);
		}

		holder.members.setText("成员: " + data.membernum + "人");

		// Example: positions 0 and 2 show the divider, and positions 1 and 3 hide it. INVISIBLE
		// keeps the divider's space in the layout.
		if (position % 2 == 1) {// 奇数行隐藏竖分割线
			holder.lineRight.setVisibility(View.INVISIBLE);
		} else {// 偶数行显示竖分割符
			holder.lineRight.setVisibility(View.VISIBLE);
		}
		// Loads PHOTO_URL plus teamlogo. On completion the image view is switched to a software
		// layer; the other callbacks do nothing.
		ImageLoader.getInstance().displayImage(
				HttpConstant.PHOTO_URL+data.teamlogo, holder.photo, display,
				new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@SuppressLint("NewApi")
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
            		
            	});

		return convertView;
	}

	class ViewHolder {
		ImageView lineRight;// 垂直分割线

		ImageView photo;// logo

		TextView name;// 队名

		TextView members;// 成员人数

		TextView leader;// 队长

		ImageView leaderImg;// 队长标识

	}

}
