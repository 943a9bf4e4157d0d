/*
 * Lists the device's phone contacts with an invite-by-SMS button for each, optionally filtered by
 * the name typed in the search box. A query runs on a new background thread, reads name and number
 * from the contacts provider, skips short numbers, and posts the rows to MyHandler. MyHandler
 * replaces list and installs a fresh adapter on the main thread. A query starts when data is first
 * loaded, on the keyboard's search action, on a tap of the search icon, and whenever the search
 * text becomes empty. Each row's button opens the SMS app addressed to that contact with a preset
 * invitation text.
 */
package com.taltetia.user.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.base.dao.FbBaseDao;
import com.taltetia.util.FirstLetterUtil;

import java.util.ArrayList;
import java.util.List;

public class TelephoneBookActivity extends FbBaseActivity {

    /**
     * Column order must match the two index constants below, so change them together.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER };

    /** 联系人显示名称 **/
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    /** 电话号码 **/
    private static final int PHONES_NUMBER_INDEX = 1;

    private EditText searchEdit;

    /**
     * searchImage is shown and clickable while text is present; searchImage2 takes its place when
     * the box is empty.
     */
    private ImageView searchImage, searchImage2;

    private PullToRefreshListView listView;

    private TelephoneBookAdapter adapter;

    /**
     * Replaced wholesale by each query result; the adapter's rows and click handlers read from it.
     */
    private List<TelephoneBookDao> list;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_seek_football_field;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("手机联系人");
        list = new ArrayList<TelephoneBookDao>();
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        searchEdit = (EditText) findViewById(R.id.seek_team_search);
        searchEdit.setHint("输入姓名");
        searchImage = (ImageView) findViewById(R.id.seek_team_search_imageV);
        searchImage2 = (ImageView) findViewById(R.id.seek_team_search_imageV2);
        listView = (PullToRefreshListView) findViewById(R.id.seek_team_listV);
        // Pull-to-refresh is off, so the list changes only through the search triggers.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a query; returning false leaves the event
                // unconsumed for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    threadQuery();
                }
                return false;
            }
        });

        searchImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                threadQuery();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text widens the box and shows the search icon. Empty text shrinks it,
                // swaps the icons and reloads the unfiltered list, so deleting the last character
                // brings back every contact.
                if (s.length() > 0) {
                    LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    searchEdit.setLayoutParams(vp);
                    searchImage.setVisibility(View.VISIBLE);
                    searchImage2.setVisibility(View.GONE);
                } else {
                    LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    searchEdit.setLayoutParams(vp);
                    searchImage.setVisibility(View.GONE);
                    searchImage2.setVisibility(View.VISIBLE);
                    threadQuery();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle onSavedInstance) {
        super.initData(onSavedInstance);
        threadQuery();
    }

    /**
     * Each call starts its own thread with no cancellation, so the list shows whichever result is
     * posted last.
     */
    private void threadQuery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPhoneContacts();
            }
        }).start();
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private void getPhoneContacts() {
        List<TelephoneBookDao> rows = new ArrayList<TelephoneBookDao>();

        String name = searchEdit.getText().toString();
        String searchStr = "";
        String[] searchArgs = null;
        // With no name typed, no filter and no arguments are passed, so every phone row is read.
        if (TextUtils.isEmpty(name)) {
            searchStr = "";
        } else {
            searchStr = Phone.DISPLAY_NAME + " like ?";
            // The name is bound as an argument inside wildcards, so typing "an" matches "Zhang
            // San" and "Dan".
            searchArgs = new String[] { "%" + name + "%" };
        }
        ContentResolver resolver = getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, searchStr, searchArgs,
                null);

        // A null cursor posts nothing, so the list keeps its previous rows.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空或不足11位时 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11)
                    continue;

                // 得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                System.out.println(contactName + ": " + phoneNumber + "------"
                        + FirstLetterUtil.getFirstLetter(contactName));

                TelephoneBookDao info = new TelephoneBookDao();
                // Only the first character of this value is displayed, so it must be at least one
                // character long.
                info.letter = FirstLetterUtil.getFirstLetter(contactName);
                info.name = contactName;
                info.number = phoneNumber;
                rows.add(info);
            }
            phoneCursor.close();
            // Passes the fresh list to the main thread; the what value 0 is not checked by the
            // handler.
            handler.obtainMessage(0, rows).sendToTarget();
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs where views may be
     * touched.
     */
    MyHandler handler = new MyHandler();

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each result builds a new adapter instead of updating the old one.
            list = (List<TelephoneBookDao>) msg.obj;
            adapter = new TelephoneBookAdapter(mContext, list, null);
            listView.setAdapter(adapter);
        }
    }

    class TelephoneBookAdapter extends BaseLvAdapter {

        public TelephoneBookAdapter(Context context, List data, View view) {
            super(context, data, view);
        }

        /**
         * Overwritten on every getView call; the click listener reads list.get(position) so each
         * button uses its own row.
         */
        TelephoneBookDao info;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses its ViewHolder from the tag, and only fresh rows are inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_telephone_book,
                        null);
                holder.first_letter = (TextView) convertView.findViewById(R.id.first_letter);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.invite_btn = (Button) convertView.findViewById(R.id.invite_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            info = list.get(position);
            holder.first_letter.setText(info.letter.substring(0, 1));
            holder.name.setText(info.name);
            holder.invite_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The smsto URI addresses the contact, and the sms_body extra pre-fills the
                    // text the user then sends from the SMS app.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                            + list.get(position).number));
                    intent.putExtra("sms_body", "快来圈圈足球一起战斗吧!");
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        TextView first_letter, name;

        Button invite_btn;
    }

    /**
     * Holds one contact row: display letter, name and number.
     */
    class TelephoneBookDao extends FbBaseDao {
        String letter, name, number;
    }
}
