/*
 * Configurable two-button alert: public fields and setters hold button labels, button visibility
 * and colour resource ids, and each setDialog, setDialogBackDialog or simpleDialog call builds a
 * fresh Dialog through initDialog and applies them. Settings must therefore be changed before the
 * call that builds the dialog. setDialog shows the dialog and dismisses it after either callback,
 * while setDialogBackDialog returns it unshown and leaves showing and dismissal to the caller.
 */
package com.taltetia.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltetia.R;

public class MyDialog {

	public interface MyDialogCallBack {
		void doLeft();

		void doRight();
	}

	private TextView dialogTitle, confirm, cancel, dialogContent;
	private Dialog dialog;
	private View headerLine;
	private View line;
	public String left = "取消";
	public String right = "确定";
	/**
	 * Resource ids, not colour values: they are resolved with getResources().getColor when a
	 * dialog is built.
	 */
	public int color = R.color.blue_5fa5f7;
	private boolean showRight = true;
	private boolean showLeft = true;

	public int colorTitle = R.color.grey_505050;
	public int colorContent = R.color.grey_505050;

	public void alertDialog(Context context,
			final MyDialogCallBack myDialogCallBack) {

		// With no title and no content, the layout's own title text stays and the content area is
		// hidden.
		setDialog(context, null, myDialogCallBack);
	}

	public void setDialog(Context context, String title,
			final MyDialogCallBack myDialogCallBack) {
		setDialog(context, title, null, myDialogCallBack);
	}

	public void setDialog(Context context, String title, String content,
			final MyDialogCallBack myDialogCallBack) {
		initDialog(context);
		if (!TextUtils.isEmpty(title)) {
			dialogTitle.setText(title);
		}
		// Empty content hides the content and the header padding with INVISIBLE, keeping their
		// space; otherwise the padding view is removed with GONE and the content shown.
		if (TextUtils.isEmpty(content)) {
			headerLine.setVisibility(View.INVISIBLE);
			dialogContent.setVisibility(View.INVISIBLE);
		} else {
			headerLine.setVisibility(View.GONE);
			dialogContent.setVisibility(View.VISIBLE);
			dialogContent.setText(content);

		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialogCallBack.doLeft();
				dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialogCallBack.doRight();
				dialog.dismiss();
			}
		});
		dialogTitle.setTextColor(context.getResources().getColor(colorTitle));
		dialogContent.setTextColor(context.getResources().getColor(colorContent));
		// Buttons are only hidden here, never re-shown; this works because initDialog inflates
		// fresh views for every dialog.
		if (!showLeft) {
			cancel.setVisibility(View.GONE);
		}
		if (!showRight) {
			confirm.setVisibility(View.GONE);
		}
		dialog.show();
	}
	
	/**
	 * 返回一个dialog
	 */
	public Dialog setDialogBackDialog(Context context, String title, String content,
			final MyDialogCallBack myDialogCallBack) {
		initDialog(context);
		// Unlike setDialog, an empty title falls back to "是否要删除该选项".
		if (TextUtils.isEmpty(title)) {
			dialogTitle.setText("是否要删除该选项");
		} else {
			dialogTitle.setText(title);
		}
		if (TextUtils.isEmpty(content)) {
			headerLine.setVisibility(View.INVISIBLE);
			dialogContent.setVisibility(View.INVISIBLE);
		} else {
			headerLine.setVisibility(View.GONE);
			dialogContent.setVisibility(View.VISIBLE);
			dialogContent.setText(content);

		}
		// These listeners do not dismiss, so the caller decides when to close the returned dialog.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialogCallBack.doLeft();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialogCallBack.doRight();			
			}
		});
		dialogTitle.setTextColor(context.getResources().getColor(colorTitle));
		dialogContent.setTextColor(context.getResources().getColor(colorContent));
		if (!showLeft) {
			cancel.setVisibility(View.GONE);
		}
		if (!showRight) {
			confirm.setVisibility(View.GONE);
		}
		return dialog;
	}
	
	

	public void simpleDialog(Context context, String content) {
		initDialog(context);
		// A single-button notice: showLeft, showRight and the callbacks are not used, the title is
		// fixed to "提示", the line view is hidden and confirm just dismisses.
		line.setVisibility(View.GONE);
		confirm.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.GONE);
		dialogTitle.setText("提示");
		dialogTitle.setTextColor(context.getResources().getColor(colorTitle));
		dialogContent.setVisibility(View.VISIBLE);
		dialogContent.setText(content);
		dialogContent.setTextColor(context.getResources().getColor(colorContent));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Replaces every view field with views from a newly created Dialog, applying right, left and
	 * color as they stand at that moment.
	 */
	private void initDialog(Context context) {
		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.dialog);
		headerLine = dialog.findViewById(R.id.header_padding);
		dialogTitle = (TextView) dialog.findViewById(R.id.textV_dialog_title);
		confirm = (TextView) dialog.findViewById(R.id.textV_dialog_confirm);
		confirm.setTextColor(context.getResources().getColor(color));
		confirm.setText(right);
		cancel = (TextView) dialog.findViewById(R.id.textV_dialog_cancel);
		cancel.setText(left);
		dialogContent = (TextView) dialog
				.findViewById(R.id.textV_dialog_content);
		line = dialog.findViewById(R.id.view_dialog);

	}

	public void setLeft(String left) {
		// Null or empty restores the default label instead of clearing the button text.
		if (TextUtils.isEmpty(left)) {
			this.left = "取消";
		} else {
			this.left = left;
		}
	}

	public void setRight(String right) {
		if (TextUtils.isEmpty(right)) {
			this.right = "确定";
		} else {
			this.right = right;
		}
	}

	public void setRightColor(int color) {
		this.color = color;
	}

	public void setShowRight(boolean showRight) {
		this.showRight = showRight;
	}

	public void setShowLeft(boolean showLeft) {
		this.showLeft = showLeft;
	}

	public void setColorTitle(int colorTitle) {
		this.colorTitle = colorTitle;
	}

	public void setColorContent(int colorContent) {
		this.colorContent = colorContent;
	}

}
