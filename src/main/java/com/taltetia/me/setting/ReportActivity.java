/*
 * Sets up a feedback screen with a text box and a green "发送" label in the title bar's right-hand
 * area, and makes that area clickable.
 */
package com.taltetia.me.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;

// 问题反馈
public class ReportActivity extends FbBaseActivity {
	
	private RelativeLayout relativeRight;
	private TextView textRight;
	private EditText reportEdit;
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_report;
	}
	
	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("问题反馈");
		relativeRight = getRelativeLayout(R.id.rel_right);
		relativeRight.setVisibility(View.VISIBLE);
		// The label is taken by index as the fourth child of the right-hand container, so
		// reordering that container's children in the layout would pick a different view or fail
		// the cast.
		textRight = (TextView) relativeRight.getChildAt(3);
		textRight.setTextColor(getResources().getColor(R.color.common_text_color_green));
		textRight.setVisibility(View.VISIBLE);
		textRight.setText("发送");
	}
	
	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		reportEdit = (EditText) findViewById(R.id.report_send_editT);
	}
	
	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		relativeRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}

}
