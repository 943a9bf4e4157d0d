/*
 * Fills each list row with one ActivityResponseDao: venue, date and time, headcount line, summary,
 * team tag, publisher name, status icon and a logo loaded asynchronously. The constructor
 * initialises the image loader through UniImageLoader and builds one set of display options in
 * mOptions, which every getView call reuses. getView recycles rows through a ViewHolder kept in
 * the row's tag, so each call resets every field it touches.
 */
package com.taltetia.home.adapter;

import android.annotation.SuppressLint;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.constant.FbIntentKey;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.util.DateTimeUtil;
import com.taltetia.util.DipUtil;
import com.taltetia.util.imageload.UniImageLoader;

import java.util.Calendar;
import java.util.List;
import com.taltetia.constant.HttpConstant;

public class MyTeamActivityAdapter extends BaseLvAdapter {
	
	public MyTeamActivityAdapter(Context mcontext, List list, View empty) {
		super(mcontext, list, empty);
		UniImageLoader imageLoader = new UniImageLoader();
		imageLoader.initImageLoader(mcontext);
		// Corners are rounded with a 6 dp radius converted to pixels for the screen density. One
		// default icon covers loading, empty and failed URIs.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.ic_other_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.mipmap.ic_other_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.mipmap.ic_other_default) // 设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片的缩放方式
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
		.displayer(new RoundedBitmapDisplayer(DipUtil.dip2px(mcontext, 6.0F))) // 是否设置为圆角，弧度为多少
		.build(); // 构建完成
		
	}

	DisplayImageOptions mOptions;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once. A recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_myteam_activity, null);

			holder.photo = (ImageView) convertView
					.findViewById(R.id.myteam_activity_photo);
			holder.photoTag = (TextView) convertView
					.findViewById(R.id.myteam_activity_photo_tag);
			holder.address = (TextView) convertView
					.findViewById(R.id.myteam_activity_address_textV);
			holder.name = (TextView) convertView
					.findViewById(R.id.myteam_activity_name_textV1);
			holder.date = (TextView) convertView
					.findViewById(R.id.myteam_activity_date_textV);
			holder.claim = (TextView) convertView
					.findViewById(R.id.myteam_activity_claim_textV1);
			holder.rule = (TextView) convertView
					.findViewById(R.id.myteam_activity_rule_textV1);
			holder.status = (ImageView) convertView
					.findViewById(R.id.activity_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list must hold ActivityResponseDao items; anything else fails this cast.
		ActivityResponseDao data = (ActivityResponseDao) getItem(position);
		holder.address.setText(data.actaddress);
		Calendar calendar=Calendar.getInstance();
		// actdatetime must be non-null, since Calendar.setTime dereferences it. Example: 5 March
		// at 14:30 renders as 03月05日, then the day name from DateTimeUtil, then 14:30, joined by
		// spaces.
		calendar.setTime(data.actdatetime);
		String dayName=DateTimeUtil.getDayOfWeek(calendar);
		String date=DateTimeUtil.format(data.actdatetime, "MM月dd日");
		String time=DateTimeUtil.format(data.actdatetime, "HH:mm");
		holder.date.setText(date+" "+dayName+" "+time);
		// Example: soccerpersonnum 5, signupcount 8 and personmaxlimit 12 give 5人场(已报8人,限报12人).
		holder.claim.setText(data.soccerpersonnum+"人场(已报"+
		data.signupcount+"人,限报"+data.personmaxlimit+"人)");
		// Only an exact empty summary is replaced by the placeholder text.
		holder.rule.setText("".equals(data.actsummary) ? "暂无活动概要" :data.actsummary);
		// teamname must be non-null. An empty name hides the tag. Both branches set visibility, so
		// a recycled row doesn't keep the previous item's tag.
		if (data.teamname.length()==0) {
			holder.photoTag.setVisibility(View.GONE);
		}else {
			holder.photoTag.setVisibility(View.VISIBLE);
			holder.photoTag.setText(data.teamname);
		}
		
		// An empty or null nickname falls back to the numeric publisherid, so 1024 shows as 1024.
		holder.name.setText(TextUtils.isEmpty(data.publishernickname) ? data.publisherid+"":data.publishernickname);
		// stat must match an ActivityStatus constant name exactly. Enum valueOf throws
		// IllegalArgumentException on any other name and NullPointerException on null. The two
		// cancel states share one icon, as do the two end states.
		switch (FbIntentKey.ActivityStatus.valueOf(data.stat)) {
		case SIGNING_UP:
			holder.status.setImageResource(R.mipmap.apply_ing);
			break;
		case AUTO_CANCEL:
		case MANAL_CANCEL:
			holder.status.setImageResource(R.mipmap.apply_cancel);
			break;
		case NORMAL_END:
		case EXCEPTION_END:
			holder.status.setImageResource(R.mipmap.apply_finish);
			break;

		default:
			break;
		}
		// The logo URL is PHOTO_URL followed by actlogourl. Only the completion callback acts,
		// switching the image view to a software layer once the bitmap arrives.
		ImageLoader.getInstance().displayImage(
				HttpConstant.PHOTO_URL + data.actlogourl, holder.photo,
				mOptions, new ImageLoadingListener() {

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
		ImageView photo;
		TextView photoTag;
		TextView address;
		TextView name;
		TextView date;
		TextView claim;
		TextView rule;
		ImageView status;
	}

}
