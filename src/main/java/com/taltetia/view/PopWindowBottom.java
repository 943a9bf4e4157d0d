/*
 * Shows a full-screen, dimmed popup from the pop_bottom layout, dropped down below a TextView the
 * caller passes in. No click listeners are wired, so it closes only through the window's own touch
 * and key handling or a second showPopupWindow call. The context is used only to get the layout
 * inflater.
 */
package com.taltetia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltetia.R;

public class PopWindowBottom extends PopupWindow{
	private Context context;
	private View view;
	
	public PopWindowBottom(Context context) {
		this.context = context;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pop_bottom, null);
		setContentView(view);
		setHeight(LayoutParams.MATCH_PARENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// Black with alpha 0xb0 (176 of 255) dims whatever lies behind the popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.pop_bottom); 
	}
	
    public void showPopupWindow(TextView tv) {
        if(!isShowing()){
        	showAsDropDown(tv);
        }else{
        	dismiss();
        }
    }
}
