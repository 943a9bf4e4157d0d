/*
 * Binds each MyTeamResponseDao in the adapter's list to one row showing the team logo, team name,
 * leader, member count and creation date. The constructor configures the image loader once and
 * keeps its display options, which getView passes to every logo request. getView inflates a row
 * only when the list has none to recycle, and caches its child views in a ViewHolder stored as the
 * row's tag.
 */
package com.taltetia.me.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.util.DateTimeUtil;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.view.CircleImageView;

import java.util.List;
import com.taltetia.constant.HttpConstant;

public class MyInfoBaseAdapter extends BaseLvAdapter {

    /**
     * Options taken from UniImageLoader in the constructor and reused for every row's logo load.
     */
    DisplayImageOptions display;
    /**
     * Item bound by the most recent getView call; each call overwrites it, so it only reflects the
     * last row drawn.
     */
    MyTeamResponseDao data;

    public MyInfoBaseAdapter(Context cont, List adapterData, View mainView) {
        super(cont, adapterData, mainView);
        // The loader is set up here, before any getView call, because getView uses
        // ImageLoader.getInstance() directly.
        UniImageLoader imageLoader = new UniImageLoader();
        imageLoader.initImageLoader(cont);
        display = imageLoader.getImageOptions();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means there is no recycled row: inflate one and tag it with its holder so
        // later reuse skips findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_my_info_base, null);
            holder.photo = (CircleImageView)view.findViewById(R.id.my_info_base_adapter_photo);
            holder.teamName = (TextView)view.findViewById(R.id.my_info_base_adapter_team_name);
            holder.leaderName = (TextView)view.findViewById(R.id.my_info_base_adapter_name);
            holder.people = (TextView)view.findViewById(R.id.my_info_base_adapter_people);
            holder.time = (TextView)view.findViewById(R.id.my_info_base_adapter_time);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        data = (MyTeamResponseDao)getItem(position);

        //设置数据
        holder.teamName.setText(data.teamname);
        // Falls back to teamleaderqqid when teamleadernm is null or empty, since TextUtils.isEmpty
        // covers both cases.
        holder.leaderName.setText(TextUtils.isEmpty(data.teamleadernm)?data.teamleaderqqid:data.teamleadernm);
        // The member count gets a unit suffix; for example, 12 becomes "12人".
        holder.people.setText(data.membernum+"人");
        // createdate is formatted as year, month and day, with Chinese unit characters after each
        // part.
        String time = DateTimeUtil.format(data.createdate,"yyyy年MM月dd日");
        holder.time.setText(time);

        // The URL is PHOTO_URL followed by teamlogo. onLoadingStarted puts the default team image
        // in place, so a recycled row does not keep showing the previous team's logo while the new
        // one loads.
        ImageLoader.getInstance().displayImage(HttpConstant.PHOTO_URL + data.teamlogo, holder.photo, display, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
                ((CircleImageView)view).setImageResource(R.mipmap.ic_team_default);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap cacheImage) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        return view;
    }
    /**
     * Child views of one row, kept as the row's tag.
     */
    class ViewHolder{
        CircleImageView photo;
        TextView teamName;
        TextView leaderName;
        TextView people;
        TextView time;
    }
}
