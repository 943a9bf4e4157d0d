/*
 * Shows a full-screen popup of share buttons over a translucent black background, sliding in with
 * the pop_bottom animation. The constructor inflates the layout and wires its click handlers, then
 * builds the ShareUtils those handlers call, so creating a SharePop also starts ShareUtils'
 * share-info request. showPopupWindow works as a toggle: it opens the popup over the Activity's
 * decor view, or closes it when it is already open. Every button passes its platform to ShareUtils
 * and then dismisses the popup.
 */
package com.taltetia.constant.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.taltetia.R;

public class SharePop extends PopupWindow {
	private Context context;
	private View view;
	private ShareUtils share;
	
	public SharePop(Context context) {
		this.context = context;
		initView();
		share = new ShareUtils(context);
	}
	
	@SuppressLint("InflateParams") private void initView(){
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_share, null);
		this.setContentView(view);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.pop_bottom);
		setClickListener();
	}
	
	public void showPopupWindow(boolean showSms) {

		// The SMS row (linearL2) is shown or hidden on every call, before the toggle, so the flag
		// from the latest call always decides its visibility.
		view.findViewById(R.id.linearL2).setVisibility(showSms ? View.VISIBLE : View.GONE);

		if (!this.isShowing()) {
			// The cast requires the Context given to the constructor to be an Activity; any other
			// Context throws ClassCastException here.
			this.showAsDropDown(((Activity) context).getWindow().getDecorView());
		} else {
			this.dismiss();
		}

	}
	
	private void setClickListener(){
		// The root view fills the screen, so a tap anywhere outside the share buttons closes the
		// popup; the buttons have their own listeners below.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.share_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share.shareQQ();
				dismiss();
			}
		});
		view.findViewById(R.id.share_qzone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share.shareQQZone();
				dismiss();
			}
		});
		view.findViewById(R.id.share_weixin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share.shareWX();
				dismiss();
			}
		});
		view.findViewById(R.id.share_weixin_circle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share.shareWXCircle();
				dismiss();
			}
		});
		view.findViewById(R.id.share_sms).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share.shareSMS();
				dismiss();
			}
		});
	}
	
	
}
