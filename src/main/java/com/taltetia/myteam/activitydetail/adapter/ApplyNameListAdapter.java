/*
 * Binds each sign-up record in a list to a row showing the member's photo, display name and two
 * fixed label texts. The constructor builds the image options once; getView reuses inflated rows
 * through a holder, reads the record at the position and passes the photo URL to the global image
 * loader with those options.
 */
package com.taltetia.myteam.activitydetail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.activitydetail.dao.ApplyNameListDao;
import com.taltetia.util.imageload.UniImageLoader;

import java.util.List;
import com.taltetia.constant.HttpConstant;

public class ApplyNameListAdapter extends BaseLvAdapter {
	
	/**
	 * Image display options built once in the constructor and passed to every photo request.
	 */
	DisplayImageOptions display;

    MyTeamResponseDao data;

	public ApplyNameListAdapter(Context context, List list, View emptyview) {
		super(context, list, emptyview);
		UniImageLoader loader=new UniImageLoader();
		loader.initImageLoader(context);
		display=loader.getImageOptions();
	}

	/**
	 * Caches the row's child views in the row tag so recycled rows skip the view lookups.
	 */
	class ViewHolder {
		ImageView photo;
		TextView name;
		TextView actCount;
		TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_apply_namelist, null);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.apply_photo);
			holder.name = (TextView) convertView.findViewById(R.id.apply_name);
			holder.actCount = (TextView) convertView
					.findViewById(R.id.apply_activity_count);
			holder.count = (TextView) convertView
					.findViewById(R.id.apply_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Items in the list must be ApplyNameListDao instances, or this cast throws.
		ApplyNameListDao data=(ApplyNameListDao) getItem(position);
		// Falls back to the numeric user id when the nickname is null or empty, so userid 57 shows
		// as "57".
		holder.name.setText(TextUtils.isEmpty(data.usernickname)?data.userid+"":data.usernickname);
		holder.actCount.setText("活动次数: ");
		holder.count.setText("积分: ");
		// The request URL is the photo base URL followed by the record's logo path; only the
		// completion callback does any work.
		ImageLoader.getInstance().displayImage(HttpConstant.PHOTO_URL+data.userLogo, holder.photo, display, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Switches the image view to a software layer once the bitmap has arrived.
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		return convertView;
	}

}
