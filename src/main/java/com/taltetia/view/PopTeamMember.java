/*
 * Presents a three-entry popup menu for a team member screen, dropped down below a view the caller
 * supplies. initView sets up a full-screen transparent window, then finds the three entries and
 * wires their listeners. The first two entries only show a fixed toast and close. The third writes
 * actionStatus on the host TeamMemberActivity and calls its showAction, so the context must be
 * that activity.
 */
package com.taltetia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.taltetia.R;
import com.taltetia.myteam.activity.TeamMemberActivity;
import com.taltetia.util.ToastUtil;

public class PopTeamMember extends PopupWindow{
	private Context context;
	private View view;
	private LinearLayout linearL1,linearL2,linearL3;
	
	public PopTeamMember(Context context) {
		this.context = context;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pop_team_member, null);
		setContentView(view);
		setHeight(LayoutParams.MATCH_PARENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A transparent but non-null background lets the window take outside touches without
		// dimming what lies behind it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.pop_bottom);
		initWidget();
		setListener();
	}
	
    /**
     * A call while the window is showing dismisses it, so the same call both opens and closes the
     * menu.
     */
    public void showPopupWindow(View v) {
        if(!isShowing()){
        	// Measures the anchor with its current width and height before the popup is placed
        	// below it.
        	v.measure(v.getWidth(), v.getHeight());
        	showAsDropDown(v);
        }else{
        	dismiss();
        }
    }
    
    void initWidget(){
    	linearL1 = (LinearLayout)view.findViewById(R.id.menu_linearL1);
    	linearL2 = (LinearLayout)view.findViewById(R.id.menu_linearL2);
    	linearL3 = (LinearLayout)view.findViewById(R.id.menu_linearL3);
    }
    
    void setListener(){
    	// Any tap on the full-screen content that no entry consumes closes the menu.
    	view.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
    	
    	linearL1.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Shows the fixed toast text and closes, with no other effect.
    			ToastUtil.makeToast(context, "暂未开通");
    			dismiss();
    		}
    	});
    	
    	linearL2.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			ToastUtil.makeToast(context, "暂未开通");
    			dismiss();
    		}
    	});
    	
    	// Assigns actionStatus = 3 before calling showAction, so showAction reads the new value.
    	// Both casts throw ClassCastException if the context is not a TeamMemberActivity.
    	linearL3.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			((TeamMemberActivity)context).actionStatus = 3;
    			((TeamMemberActivity)context).showAction();
    			dismiss(); 
    		}
    	});
    }

}
