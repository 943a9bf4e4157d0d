/*
 * Static confirm and notice dialogs sharing one set of static view fields: every call rebuilds
 * them in initDialog from the same layout, overwriting the previous dialog's references. setDialog
 * shows a title and optional content, dismisses on cancel and calls doConfirm before dismissing on
 * confirm; simpleDialog shows only the confirm button.
 */
package com.taltetia.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltetia.R;

public class MyDialogStatic {
	public interface IMyDialogCallBack {
		void doConfirm();
	}

	private static TextView dialogTitle, confirm, cancel, dialogContent;
	private static Dialog dialog;
	private static View line;

	public static void alertDialog(Context context, final IMyDialogCallBack iMyDialogCallBack) {
		setDialog(context, null, iMyDialogCallBack);
	}

	/**
	 * @param title
	 *            如果传入null或空字符串则使用默认值
	 */
	public static void setDialog(Context context, String title, final IMyDialogCallBack iMyDialogCallBack) {
		setDialog(context, title, null, iMyDialogCallBack);
	}

	/**
	 * @param title
	 *            如果传入null或空字符串则使用默认值
	 * @param content
	 *            如果传入null或空字符串则不显示第一条线下部分
	 */
	public static void setDialog(Context context, String title, String content, final IMyDialogCallBack iMyDialogCallBack) {
		initDialog(context);
		// An empty or null title shows "是否要删除该选项".
		if (TextUtils.isEmpty(title)) {
			dialogTitle.setText("是否要删除该选项");
		} else {
			dialogTitle.setText(title);
		}
		// Unlike MyDialog, empty content is removed with GONE, so it takes no space.
		if (TextUtils.isEmpty(content)) {
			dialogContent.setVisibility(View.GONE);
		} else {
			dialogContent.setVisibility(View.VISIBLE);
			dialogContent.setText(content);
		}

		// Cancel only dismisses; the interface has no cancel callback.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iMyDialogCallBack.doConfirm();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void simpleDialog(Context context, String content) {
		// Defaults the title to "提示".
		simpleDialog(context, "提示", content);
	}

	public static void simpleDialog(Context context, String title, String content) {
		initDialog(context);
		// The line view and cancel button are hidden so confirm is the only action, and it just
		// dismisses.
		line.setVisibility(View.GONE);
		confirm.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.GONE);
		dialogTitle.setText(title);
		dialogContent.setVisibility(View.VISIBLE);
		dialogContent.setText(content);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Button labels are reset to "确定" and "取消" each time, since the views are new.
	 */
	private static void initDialog(Context context) {
		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.dialog);
		dialogTitle = (TextView) dialog.findViewById(R.id.textV_dialog_title);
		confirm = (TextView) dialog.findViewById(R.id.textV_dialog_confirm);
		confirm.setText("确定");
		cancel = (TextView) dialog.findViewById(R.id.textV_dialog_cancel);
		cancel.setText("取消");
		dialogContent = (TextView) dialog.findViewById(R.id.textV_dialog_content);
		line = dialog.findViewById(R.id.view_dialog);

	}


}
