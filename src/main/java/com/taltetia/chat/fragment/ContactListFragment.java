/*
 * Contacts tab listing the friends returned by FbChatHelper.getContactList(). A header row opens
 * the friend requests screen, and tapping a friend opens ChatActivity with the "userId" extra.
 * Each onResume rebuilds the list. Names come from the chat user cache, or from a server fetch
 * when the cache has no entry, and the list is sorted by nickname.
 */
package com.taltetia.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.db.UserDBManager;
import com.hyphenate.easeui.domain.EaseUser;
import com.taltetia.R;
import com.taltetia.chat.activity.ChatActivity;
import com.taltetia.chat.activity.NewFriendsMsgActivity;
import com.taltetia.chat.utils.FbChatHelper;
import com.taltetia.constant.HttpConstant;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.util.imageload.UniImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录:好友列表,点好友进入聊天;头部进入好友请求
 */
public class ContactListFragment extends Fragment {
	private ListView listView;
	private List<EaseUser> contactList = new ArrayList<EaseUser>();
	private ContactAdapter adapter;
	private UserDBManager db;
	private UniImageLoader imageLoader = new UniImageLoader();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ease_fragment_contact_list, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		// Inflated against the list but not attached, because addHeaderView adds it.
		View header = inflater.inflate(R.layout.em_contacts_header, listView, false);
		header.findViewById(R.id.application_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
			}
		});
		// Added before setAdapter, so the header takes position 0 and friends start at position 1.
		listView.addHeaderView(header);
		db = new UserDBManager(getActivity());
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row is added without data, so its item is null and the null check
				// skips it. Header taps are handled by its own listener.
				EaseUser user = (EaseUser) parent.getItemAtPosition(position);
				if (user != null) {
					startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", user.getUsername()));
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the tab, so friends or names added meanwhile appear.
		refresh();
	}

	private void refresh() {
		contactList.clear();
		// The contact map is rebuilt from the chat server on each call, giving fresh EaseUser
		// objects each time.
		for (EaseUser user : FbChatHelper.getInstance().getContactList().values()) {
			UserDBManager.ChatUserInfo info = db.queryById(user.getUsername());
			// A cache hit is an entry whose id equals the username. An empty cached nickname is
			// stored as null.
			if (user.getUsername().equals(info.id)) {
				user.setNick(TextUtils.isEmpty(info.usernickname) ? null : info.usernickname);
			} else {
				// On a cache miss the friend is still listed, and the nick is filled in later by
				// the async fetch.
				getUserInfo(user);
			}
			contactList.add(user);
		}
		// Alphabetical by nickname, using String.compareTo.
		Collections.sort(contactList, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser lhs, EaseUser rhs) {
				return lhs.getNick().compareTo(rhs.getNick());
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * 缓存里没有的好友,从服务器取名字和头像
	 */
	private void getUserInfo(final EaseUser user) {
		FbChatHelper.getInstance().cacheUserInfo(getActivity(), user.getUsername(), new FbChatHelper.IUserInfoCached() {
			@Override
			public void cached(PersonInfoDao data) {
				// The response can arrive after the fragment is detached. isAdded stops updates to
				// a list that is no longer shown.
				if (isAdded()) {
					user.setNick(TextUtils.isEmpty(data.nickname) ? null : data.nickname);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	class ContactAdapter extends ArrayAdapter<EaseUser> {
		ContactAdapter() {
			// Shares contactList, so refresh only needs notifyDataSetChanged after changing that
			// list.
			super(getActivity(), 0, contactList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_contact, parent, false);
			}
			EaseUser user = getItem(position);
			// Queried per row for the avatar logo. The name comes from the nick set during refresh
			// or by the fetch callback.
			UserDBManager.ChatUserInfo info = db.queryById(user.getUsername());
			((TextView) convertView.findViewById(R.id.name)).setText(user.getNick());
			imageLoader.simpleImageLoader(getContext(), HttpConstant.PHOTO_URL + info.userLogo,
					(ImageView) convertView.findViewById(R.id.avatar));
			return convertView;
		}
	}
}
