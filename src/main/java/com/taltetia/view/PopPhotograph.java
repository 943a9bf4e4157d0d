/*
 * Shows a full-screen, dimmed popup with photograph, album and cancel entries, anchored over the
 * host Activity's decor view. The constructor's initView sets up the window, then initWidget finds
 * the three text views before setListener attaches handlers to them. Every handler in this class
 * only dismisses the window, including the one on the root view, so choosing an entry just closes
 * it.
 */
package com.taltetia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltetia.R;

public class PopPhotograph extends PopupWindow{
	private Context context;
	private View view;
	private TextView photograph,album,cancel;
	
	public PopPhotograph(Context context) {
		this.context = context;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pop_photograph, null);
		setContentView(view);
		setHeight(LayoutParams.MATCH_PARENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// ARGB colour with alpha 0xb0 (176 of 255, about 69% opaque) over black, which dims the
		// screen behind the full-screen popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.pop_bottom); 
		initWidget();
		setListener();
	}
	
    /**
     * A call while the popup is showing dismisses it instead of showing it again. The context must
     * be an Activity for the cast to succeed.
     */
    public void showPopupWindow() {
        if(!isShowing()){
        	showAsDropDown(((Activity) context).getWindow().getDecorView());
        }else{
        	dismiss();
        }
    }
    
    void initWidget(){
    	photograph = (TextView)view.findViewById(R.id.pop_photograph);
    	album = (TextView)view.findViewById(R.id.pop_album);
    	cancel = (TextView)view.findViewById(R.id.pop_cancel);
    }
    
    void setListener(){
    	// Taps that no entry consumes land on the full-screen root view and close the popup.
    	view.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
    	
    	photograph.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
    	
    	album.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
    	
    	cancel.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
    }
}
