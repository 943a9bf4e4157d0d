// Stand-in for the EaseUI library (Hyphenate chat UI kit): com.hyphenate.easeui.widget.EaseAlertDialog,
// a dialog showing one message with an OK button.
package com.hyphenate.easeui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EaseAlertDialog extends Dialog {
	public EaseAlertDialog(Context context, int msgId) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(context);
		message.setText(msgId);
		root.addView(message);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(ok);
		setContentView(root);
	}
}
