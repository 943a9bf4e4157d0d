/*
 * Provides a full-screen drop-down menu whose three entries each start a different screen:
 * PromotionalActivity, CreateTeamActivity and SeekTeamActivity. The constructor runs initView,
 * which sets up the window and calls initWidget before setListener so the entry views exist when
 * the handlers attach. showPopupWindow shows the window below an anchor view the caller passes in,
 * or dismisses it if it is already showing. Every entry closes the popup right after starting its
 * activity.
 */
package com.taltetia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.taltetia.R;
import com.taltetia.myteam.activity.CreateTeamActivity;
import com.taltetia.myteam.activity.PromotionalActivity;
import com.taltetia.myteam.activity.SeekTeamActivity;

public class PopWindowBar extends PopupWindow{
	private Context context;
	private View view;
	private LinearLayout publishLl,createTeamLl,seekTeamLl;
	
	public PopWindowBar(Context context) {
		this.context = context;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pop_bar, null);
		setContentView(view);
		setHeight(LayoutParams.MATCH_PARENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// The background is non-null so outside touches can close the window, and transparent so
		// the screen behind is not dimmed.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.pop_bottom);
		initWidget();
		setListener();
	}
	
    public void showPopupWindow(View v) {
        if(!isShowing()){
        	// Measures the anchor with its current size before the popup drops down below it.
        	v.measure(v.getWidth(), v.getHeight());
        	showAsDropDown(v);
        }else{
        	dismiss();
        }
    }
    
    void initWidget(){
    	publishLl = (LinearLayout)view.findViewById(R.id.menu_linearL1);
    	createTeamLl = (LinearLayout)view.findViewById(R.id.menu_linearL2);
    	seekTeamLl = (LinearLayout)view.findViewById(R.id.menu_linearL3);
    }
    
    void setListener(){
    	// Taps outside the three entries land on the full-screen root view and close the menu.
    	view.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
    	
    	publishLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PromotionalActivity.class);
				context.startActivity(intent);
				dismiss(); 
			}
		});
    	
    	createTeamLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CreateTeamActivity.class);
				// Only this entry adds an extra: boolean intent_key set to true. The other two
				// entries start their screens with a bare intent.
				intent.putExtra("intent_key", true);
				context.startActivity(intent);
				dismiss(); 
			}
		});
    	
    	seekTeamLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(context, SeekTeamActivity.class);
				context.startActivity(intent);
				dismiss(); 
			}
		});
    }

}
