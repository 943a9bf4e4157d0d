/*
 * Base activity that builds a shared frame: an optional title bar above a body container.
 * Subclasses supply layouts through getHeaderLayoutId and getContentLayoutId. onCreate registers
 * the activity with ActivityManager, builds the frame, then calls initValue, initWidget,
 * initListener and initData in that order. onDestroy unregisters it again.
 */
package com.taltetia.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.library.activity.ActivityManager;
import com.taltetia.R;

/**
 * Activity的基类:标题栏 + 内容布局
 */
public abstract class FbBaseActivity extends FragmentActivity {
	protected Context mContext;
	private LinearLayout mLinBase;
	private RelativeLayout mRelBody;
	private View mLinWrapper;
	private View mHeader;
	private View mBackButton;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.base_common_activity_layout);
		mRelBody = (RelativeLayout) findViewById(R.id.rel_body);
		// The body's parent is the vertical container the header is inserted into.
		mLinBase = (LinearLayout) mRelBody.getParent();
		mLinWrapper = findViewById(R.id.lin_wrapper);
		LayoutInflater inflater = LayoutInflater.from(this);
		// 标题栏
		if (getHeaderLayoutId() > 0) {
			// Inflated without attaching, then added at index 0, so the header sits above the
			// body.
			mHeader = inflater.inflate(getHeaderLayoutId(), mLinBase, false);
			mLinBase.addView(mHeader, 0);
			mTitle = (TextView) mHeader.findViewById(R.id.tv_title);
			// The header layout may lack tv_title or rel_back. setTitle and the back-click hook
			// tolerate that because of the null checks.
			mBackButton = mHeader.findViewById(R.id.rel_back);
			if (mBackButton != null) {
				mBackButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
		// 内容布局
		if (getContentLayoutId() > 0) {
			// Content is attached straight into rel_body. Returning 0 from getContentLayoutId
			// leaves the body empty.
			inflater.inflate(getContentLayoutId(), mRelBody, true);
		}
		// These hooks run only after all views exist, so subclasses can call findViewById in any
		// of them.
		initValue(savedInstanceState);
		initWidget(savedInstanceState);
		initListener(savedInstanceState);
		initData(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super so that ActivityManager stops tracking an activity that is
		// going away.
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 标题栏布局,-1为没有标题栏
	 */
	protected int getHeaderLayoutId() {
		// Any value not above 0, such as -1, skips the title bar, and mTitle and mBackButton then
		// stay null.
		return R.layout.base_common_activity_header;
	}

	/**
	 * 内容布局,0为没有内容
	 */
	protected int getContentLayoutId() {
		return 0;
	}

	protected void initValue(Bundle onSavedInstance) {
	}

	protected void initWidget(Bundle onSavedInstance) {
	}

	protected void initListener(Bundle onSavedInstance) {
	}

	protected void initData(Bundle onSavedInstance) {
	}

	public void setTitle(String title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

	/**
	 * 标题栏的返回按钮,默认关闭页面
	 */
	public View getBackButton() {
		// Null when there is no header or the header has no rel_back view.
		return mBackButton;
	}

	public RelativeLayout getRelativeLayout(int id) {
		return (RelativeLayout) findViewById(id);
	}

	public String getResString(int id) {
		return getResources().getString(id);
	}

	/**
	 * 弹出窗口时的遮罩层
	 */
	public View getmLinWrapper() {
		return mLinWrapper;
	}
}
