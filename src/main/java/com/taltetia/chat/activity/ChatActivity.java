/*
 * Screen for a one-to-one text chat. It reads the peer's chat id from the "userId" extra, takes a
 * display name from the chat user cache, and shows the conversation as "name: text" lines in a
 * plain list. Sending builds a text message, sends it through the chat SDK and rebuilds the whole
 * list from the stored conversation.
 */
package com.taltetia.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.db.UserDBManager;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 和一个用户聊天(extra "userId":对方的圈圈号)
 */
public class ChatActivity extends FbBaseActivity {
	private String toChatUsername;
	private String toChatNick;
	private ListView listView;
	private EditText editText;
	private Button sendBtn;
	private List<String> texts = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected int getContentLayoutId() {
		return R.layout.em_activity_chat;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		// The peer id is later used both as the conversation key and as the message recipient.
		toChatUsername = getIntent().getStringExtra("userId");
		UserDBManager db = new UserDBManager(mContext);
		// The database is closed straight after one lookup. An empty nickname falls back to the
		// raw id for the title and the message labels.
		UserDBManager.ChatUserInfo info = db.queryById(toChatUsername);
		db.close();
		toChatNick = TextUtils.isEmpty(info.usernickname) ? toChatUsername : info.usernickname;
		setTitle(toChatNick);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		// The chat layout is attached inside the container view of the content layout, so the
		// list, input and button are found after this.
		LayoutInflater.from(mContext).inflate(R.layout.ease_fragment_chat, (ViewGroup) findViewById(R.id.container), true);
		listView = (ListView) findViewById(R.id.message_list);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		sendBtn = (Button) findViewById(R.id.btn_send);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, texts);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				// Blank input sends nothing and leaves the field untouched.
				if (TextUtils.isEmpty(content)) {
					return;
				}
				EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
				// The input is cleared and the list rebuilt right after the send call, whose
				// result is not awaited.
				EMClient.getInstance().chatManager().sendMessage(message);
				editText.setText("");
				refresh();
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		refresh();
	}

	/**
	 * 显示和对方的全部消息
	 */
	private void refresh() {
		// The list is rebuilt from scratch each time, in the conversation's own message order.
		texts.clear();
		String me = EMClient.getInstance().getCurrentUser();
		for (EMMessage message : EMClient.getInstance().chatManager().getConversation(toChatUsername).getAllMessages()) {
			// Messages from the logged-in account are labelled "我" and all others get the peer's
			// display name.
			String name = message.getFrom().equals(me) ? "我" : toChatNick;
			texts.add(name + ": " + ((EMTextMessageBody) message.getBody()).getMessage());
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest line.
		listView.setSelection(texts.size() - 1);
	}
}
