/*
 * Builds a full-screen menu popup for an activity detail screen that slides in from the bottom and
 * shows either a leader block or a visitor block, chosen by a constructor flag. The constructor
 * stores its flags before initView runs. initView inflates the layout, sets up the window, and
 * calls initWidget before setListener, because the listeners attach to views that initWidget looks
 * up. showPopupWindow opens the window over the host Activity's decor view, or closes it if it is
 * already showing. The cancel entry calls back into ActivityDetailActivity, so the context passed
 * in must be that activity.
 */
package com.taltetia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.taltetia.constant.share.SharePop;
import com.taltetia.constant.share.ShareUtils;
import com.taltetia.myteam.activitydetail.activity.ActivityDetailActivity;
import com.taltetia.util.ToastUtil;

public class PopActivityDetail extends PopupWindow{
	private Context context;
	private View view;
	/**
	 * Picks which of the two layout blocks is visible. initWidget reads it during construction, so
	 * it must be assigned before initView is called.
	 */
	private boolean isleader;
	/**
	 * When false, the cancel entry shows a toast and closes instead of calling cancelActivity.
	 */
	private boolean isSelect;
	private LinearLayout share1,cancelActivityLl,share2;
	private LinearLayout leaderLl,visitorLl;
	private SharePop sharePop;
	
	public PopActivityDetail(Context context,boolean isleader,boolean isSelect) {
		this.context = context;
		this.isleader = isleader;
		this.isSelect = isSelect;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pop_activity_detail, null);
		setContentView(view);
		setHeight(LayoutParams.MATCH_PARENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A non-null background lets the window react to outside touches on older platform
		// versions. Making it transparent keeps the full-screen window from covering the screen
		// below.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.pop_bottom);
		initWidget();
		setListener();
	}
	
    public void showPopupWindow() {
        if(!isShowing()){
        	// Anchors to the decor view of the host window. The cast throws ClassCastException if
        	// context is not an Activity.
        	showAsDropDown(((Activity) context).getWindow().getDecorView());
        }else{
        	dismiss();
        }
    }
    
    void initWidget(){
    	leaderLl = (LinearLayout)view.findViewById(R.id.pop_1);
    	visitorLl = (LinearLayout)view.findViewById(R.id.pop_2);
    	// Exactly one block is visible: true shows pop_1 and hides pop_2, and false does the
    	// reverse.
    	if(isleader){
    		leaderLl.setVisibility(View.VISIBLE);
    		visitorLl.setVisibility(View.GONE);
    	}
    	else{
    		leaderLl.setVisibility(View.GONE);
    		visitorLl.setVisibility(View.VISIBLE);
    	}
    	
    	share1 = (LinearLayout)view.findViewById(R.id.menu_linearL1);
    	cancelActivityLl = (LinearLayout)view.findViewById(R.id.menu_linearL2);
    	share2 = (LinearLayout)view.findViewById(R.id.menu_linearL3);
    }
    
    void setListener(){
    	// The content fills the whole window, so any tap that a menu entry does not consume
    	// reaches this root listener and closes the popup.
    	view.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
    	
    	share1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constructs a ShareUtils with the context and keeps no reference to it; any
				// sharing behaviour comes from that constructor.
				new ShareUtils(context);
				dismiss();
			}
		});
    	
    	cancelActivityLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Casts the context to ActivityDetailActivity, so any other context type throws
				// here. The popup is dismissed in both branches.
				if(isSelect){
					((ActivityDetailActivity)context).cancelActivity();
				}else{
	    			ToastUtil.makeToast(context, "点击无效,活动已完成");
	    		}
				dismiss(); 
			}
		});
    	
    	share2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareUtils(context);
				dismiss(); 
			}
		});
    	
    }

}
