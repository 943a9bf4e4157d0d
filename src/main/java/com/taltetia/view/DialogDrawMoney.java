/*
 * Shows a password-entry dialog: each setDialog call builds a fresh Dialog from the layout, then
 * routes cancel to doLeft and confirm to doRight with the trimmed input, dismissing in both cases.
 */
package com.taltetia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetia.R;

public class DialogDrawMoney {
	private TextView dialogTitle;
	private TextView confirm;
	private TextView cancel;
	private Dialog dialog;
	private EditText edit;
	public interface DialogDrawMoneyCallBack {
		void doLeft();
		void doRight(String password);
	}

	public void setDialog(Context context,final DialogDrawMoneyCallBack dialogDrawMoneyCallBack){
		initDialog(context);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Callbacks run before dismiss, so they execute while the dialog is still showing.
				dialogDrawMoneyCallBack.doLeft();
				dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDrawMoneyCallBack.doRight(edit.getText().toString().trim());
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	
	private void initDialog(Context context) {
		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.dialog_draw_money);
		dialogTitle = (TextView) dialog.findViewById(R.id.textV_dialog_title);
		confirm = (TextView) dialog.findViewById(R.id.textV_dialog_confirm);
		cancel = (TextView) dialog.findViewById(R.id.textV_dialog_cancel);
		edit = (EditText) dialog.findViewById(R.id.pw_editT);
	}

}
