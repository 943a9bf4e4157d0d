/*
 * Shows a fixed contact-information screen by reusing the user-agreement layout, hiding its title
 * view and filling its content view with hard-coded text.
 */
package com.taltetia.me.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;

// 联系我们
public class ContactActivity extends FbBaseActivity {

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_user_agreement;
	}
	
	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("联系我们");
	}
	
	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		TextView title = (TextView) findViewById(R.id.title);
		TextView content = (TextView) findViewById(R.id.content);
		// INVISIBLE rather than GONE keeps the title's space in the layout, so the content stays
		// where the shared layout places it.
		title.setVisibility(View.INVISIBLE);
		content.setText("");
		content.append("使用过程中遇到任何问题，请联系我们：\n\n");
		content.append("客户服务QQ号:10000000\n\n");
		content.append("客户服务微信号：example_service\n\n");
		content.append("官方网站：www.app.example\n\n");
		content.append("请联系客服加入全国用户交流群组；\n\n");
		content.append("在微信中搜索并关注“示例账号”公众服务号，及时了解更多福利活动信息。");
	}
}
