/*
 * Adapts a list of AddAlbumActivity.PhotoInfo items to image cells, reusing view holders through
 * each row's tag. An item with an empty url shows the add-album placeholder as background;
 * otherwise the background is cleared and a bitmap built from photoPath is shown.
 */
package com.taltetia.album.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltetia.R;
import com.taltetia.album.activity.AddAlbumActivity;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.util.MyImageProcess;

import java.util.List;

public class AlbumAdapter extends BaseLvAdapter {
    /**
     * Holds only the item of the row bound most recently.
     */
    private AddAlbumActivity.PhotoInfo info;

    public AlbumAdapter(Context context, List data, View view) {
        super(context, data, view);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null){
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_list_image, null);
            vh.image = (ImageView) convertView.findViewById(R.id.add_image);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        info =(AddAlbumActivity.PhotoInfo) getItem(position);
        // Each branch undoes what the other sets (bitmap or background) because a recycled view
        // keeps the previous item's state; url chooses the branch while photoPath supplies the
        // image.
        if (TextUtils.isEmpty(info.url)){
            vh.image.setImageBitmap(null);
            vh.image.setBackgroundResource(R.mipmap.add_album);
        }else{
            vh.image.setBackgroundResource(0);
            vh.image.setImageBitmap(MyImageProcess.getImageBaseInfo(info.photoPath));
        }
        return convertView;
    }

    class ViewHolder{
        ImageView image;
    }
}
