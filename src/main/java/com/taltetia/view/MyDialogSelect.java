/*
 * Fluent builder for a list-selection dialog: the setters store title, items, sizes and colour
 * resource ids, and selfDialog turns them into a Dialog with one centred TextView per item.
 * Clicking an item reports its array index to the listener and dismisses the dialog. Each
 * selfDialog call creates a new Dialog, so it can be called again after changing settings.
 */
package com.taltetia.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.util.ToastUtil;

public class MyDialogSelect {
    private Context context;
    private int titleColor;
    private int itemColor;
    private String title;
    private float itemSize = 18;
    private float titleSize = 20;
    private CharSequence[] item;

    public interface MyOnItemClick {
        void onItemClick(int index);
    }

    public MyDialogSelect(Context context) {
        this.context = context;
        titleColor = android.R.color.black;
        itemColor = R.color.grey_505050;
    }


    public void selfDialog(final MyOnItemClick listener) {
        // Without items nothing is shown; a toast is displayed and the listener is never called.
        if (item == null || item.length <= 0) {
            ToastUtil.makeToast(context, "item不能为空");
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.loading_select_dialog);
        dialog.setContentView(R.layout.dialog_scrollview_text);
        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.dialog_linearL);
        // The title view is only made visible for a non-empty title; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            tvTitle.setTextSize(titleSize);
            tvTitle.setTextColor(context.getResources().getColor(titleColor));
            tvTitle.setText(title);
        }
        dialog.show();

        // Items are inserted at positions 0 to n-1 of the layout; for items {"A", "B"}, clicking B
        // calls onItemClick(1). Text sizes are in scaled pixels, the TextView default unit.
        for (int i = 0; i < item.length; i++) {
            final int index = i;
            TextView tv = new TextView(context);
            // Padding is in pixels.
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(8, 16, 8, 16);
            tv.setTextSize(itemSize);
            tv.setTextColor(context.getResources().getColor(itemColor));
            tv.setText(item[i]);
            ll.addView(tv, i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(index);
                    dialog.dismiss();
                }
            });
        }
    }


    public MyDialogSelect setTitle(String title) {
        this.title = title;
        return this;
    }

    public MyDialogSelect setItem(CharSequence... list) {
        item = list;
        return this;
    }

    public MyDialogSelect setTitleSize(float size) {
        titleSize = size;
        return this;
    }

    public MyDialogSelect setItemSize(float size) {
        itemSize = size;
        return this;
    }

    public MyDialogSelect setTitleColor(Integer color) {
        titleColor = color;
        return this;
    }

    /**
     * A null colour is ignored, keeping the previous item colour resource.
     */
    public MyDialogSelect setItemColor(Integer color) {
        if (color != null) {
            itemColor = color;
        }
        return this;
    }


}
