/*
 * Builds an amount-entry dialog once in the constructor, with two check boxes kept mutually
 * exclusive; dialogShow fills the title, wires the buttons and shows it. Because the same Dialog
 * and views are reused, the typed amount and the check box choice persist from one dialogShow call
 * to the next.
 */
package com.taltetia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetia.R;

public class DialogAddMoney {
	private TextView dialogTitle;
	private TextView confirm;
	private TextView cancel;
	private Dialog dialog;
	private EditText edit;
	private CheckBox zfb;
	private CheckBox wx;

	public interface DialogAddMoneyCallBack {
		void doLeft();
		void doRight(String money,boolean isZfb);
	}

	public DialogAddMoney(Context context) {
		initDialog(context);
	}

	private void initDialog(Context context) {
		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.dialog_add_money);
		dialogTitle = (TextView) dialog.findViewById(R.id.textV_dialog_title);
		confirm = (TextView) dialog.findViewById(R.id.textV_dialog_confirm);
		cancel = (TextView) dialog.findViewById(R.id.textV_dialog_cancel);
		edit = (EditText) dialog.findViewById(R.id.money_editT);
		zfb = (CheckBox) dialog.findViewById(R.id.zfb_checkB);
		wx = (CheckBox) dialog.findViewById(R.id.wx_checkB);
		confirm.setText("确定");
		cancel.setText("取消");
		
		// Clicking a box forces it on and the other off, so a second click on the already checked
		// box does not clear it.
		zfb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zfb.setChecked(true);
				wx.setChecked(false);
			}
		});
		
		wx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wx.setChecked(true);
				zfb.setChecked(false);
			}
		});
		
		
	}

	public void dialogShow(String content, DialogAddMoneyCallBack callBack) {
		dialogTitle.setText(content);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Confirm hands over the trimmed text and isZfb; when neither box is checked isZfb is
		// false. doLeft is not invoked here, since cancel only dismisses.
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = edit.getText().toString().trim();
				boolean isZfb = zfb.isChecked();
				callBack.doRight(money, isZfb);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
