/*
 * Binds point-of-interest search results into list rows, each showing the place name, its
 * straight-line distance from the stored current location plus its address snippet, and a phone
 * line. getView reuses inflated rows through a ViewHolder kept in the row's tag. Tapping a row's
 * map area hands that row's position to the hosting FootballFieldSearchActivity through setRoute.
 */
package com.taltetia.find.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.find.activity.FootballFieldSearchActivity;
import com.taltetia.util.FbUtils;

import java.util.List;

public class SearchFootballFieldAdapter extends BaseLvAdapter{

	public SearchFootballFieldAdapter(Context context, List data, View v) {
		super(context, data, v);

	}
    /**
     * Holds the item of the row most recently bound and is overwritten on every getView call, so
     * it only describes that last row.
     */
    private PoiItem info;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// child views are looked up once and cached in the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_field, null);
			holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
			holder.address = (TextView) convertView.findViewById(R.id.address_info);
			holder.tel = (TextView) convertView.findViewById(R.id.phoneNum);
			holder.mapsLinearl = (LinearLayout) convertView.findViewById(R.id.maps_linearL);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	   info = (PoiItem) getItem(position);
	   holder.fieldName.setText(info.getTitle());
	
	   // "loc_lat" and "loc_lon" must already hold parseable numbers, or Double.parseDouble throws and
	   // the row cannot be drawn.
	   double startLat = Double.parseDouble(FbSharedP.getString(context,"loc_lat"));
	   double startLon = Double.parseDouble(FbSharedP.getString(context,"loc_lon"));
	   LatLng startLatlng = new LatLng(startLat,startLon);
	   LatLng endLatlng = new LatLng(info.getLatLonPoint().getLatitude(),info.getLatLonPoint().getLongitude());
	   // Returns meters along a straight line, not a route, so the "/1000" below turns, for
	   // example, 2345 m into 2.345 before FbUtils.setTwoFloat formats it.
	   float distance = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
	   holder.address.setText(FbUtils.setTwoFloat(distance/1000)+"km  "+info.getSnippet());
	   // A null or empty phone number shows the fallback text instead of an empty label.
	   holder.tel.setText(TextUtils.isEmpty(info.getTel()) ? "暂时没有联系电话" : "联系电话:"+info.getTel());
	   // position is final and captured per listener, so each row routes to its own item even when
	   // the view is recycled.
	   holder.mapsLinearl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((FootballFieldSearchActivity)context).setRoute(position);
			}
		});
	   
		return convertView;
	}
	class ViewHolder{
		TextView fieldName,address,tel;
		LinearLayout mapsLinearl;
	}

}
