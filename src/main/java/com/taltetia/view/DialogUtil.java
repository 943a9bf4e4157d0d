/*
 * Builds a loading dialog from the loaddialog layout and the loading_dialog style; the caller
 * shows and dismisses it.
 */
package com.taltetia.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltetia.R;

/**
 * 加载中的对话框
 */
public class DialogUtil {

	/**
	 * 只创建不显示
	 *
	 * @param msg 提示文字,为空时不显示
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.loaddialog);
		TextView tip = (TextView) dialog.findViewById(R.id.message);
		// A null or empty message hides the text view, leaving the rest of the layout.
		if (TextUtils.isEmpty(msg)) {
			tip.setVisibility(View.GONE);
		} else {
			tip.setText(msg);
		}
		return dialog;
	}
}
