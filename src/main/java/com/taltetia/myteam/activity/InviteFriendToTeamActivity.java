/*
 * Lets the user pick chat contacts to invite into a team, then sends the invitation. Startup runs
 * as a chain. initData snapshots the chat helper's contact map and getContactList builds a sorted
 * contact list from it. getContactList then calls queryData, which fetches the team's members.
 * When that result is non-empty, filterTeamMember reloads chat users from the local database,
 * drops those already in the team and hands the rest to the list adapter. Checking a row adds that
 * user to selectFriend, which the photo grid displays. The confirm button joins the selected ids
 * into the query string of the invite POST.
 */
package com.taltetia.myteam.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.db.UserDBManager;
import com.hyphenate.easeui.db.UserDBManager.ChatUserInfo;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.chat.utils.FbChatHelper;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.teaminfo.dao.TeamMemberListDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.HttpControl.IRequestCallBack;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import com.taltetia.constant.HttpConstant;

public class InviteFriendToTeamActivity extends FbBaseActivity{
	private AutoCompleteTextView searchEditT ;
	private ImageView searchImg;
	private ImageView searchImg2;
	private PullToRefreshListView listView; //好友
	private RelativeLayout relativeRight;
	private TextView textRight;                    //确定
	private GridView gridView;                    //选中图片
	/**
	 * This offset is sent with the member query. Nothing in the screen changes it, so the member
	 * fetch always starts at 0.
	 */
	private int page=0;
	private int limit=20;
	//成员相关
	private List<TeamMemberListDao> data;
	//球队信息
	private MyTeamResponseDao teamInfo;
	private InviteFriendAdapter adapter;
	private GridViewAdapter gridAdapter;
	/**
	 * This field is replaced by a new list in filterTeamMember. InviteFriendAdapter.getView reads
	 * the field directly, not the list the adapter was built with.
	 */
	private List<ChatUserInfo> chatUserInfo;//通过本地数据库获得
	/**
	 * Both adapters share this selection. Row checkboxes add and remove entries, and the grid
	 * draws one photo per entry.
	 */
	private List<ChatUserInfo> selectFriend;//选中的 好友;
	/**
	 * This field is shared scratch: both adapters' getView methods overwrite it with the row they
	 * are drawing.
	 */
	ChatUserInfo info;
	private UniImageLoader imgLoader;
	protected List<EaseUser> contactList;// 联系人列表
	private Map<String, EaseUser> contactsMap;
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_invite_friend_to_team;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("邀请");
		// The team's id from this object is inserted into both the member query URL and the invite
		// URL, so the extra must be present.
		teamInfo = (MyTeamResponseDao) getIntent().getSerializableExtra("intent_key"); 
		//右边控件
		relativeRight = getRelativeLayout(R.id.rel_right);
		relativeRight.setVisibility(View.VISIBLE);
		// This relies on the fourth child of the title bar's right-hand layout being a TextView.
		textRight = (TextView) relativeRight.getChildAt(3);
		textRight.setVisibility(View.VISIBLE);
		textRight.setText("确定");
		//加载图片
		imgLoader=new UniImageLoader();
		
		contactList=new ArrayList<EaseUser>();
		chatUserInfo = new ArrayList<ChatUserInfo>();
		selectFriend = new ArrayList<ChatUserInfo>();
		adapter = new InviteFriendAdapter(mContext, chatUserInfo, null);
		gridAdapter = new GridViewAdapter(mContext, selectFriend, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		searchEditT = (AutoCompleteTextView) findViewById(R.id.seek_team_search);
		searchImg = (ImageView) findViewById(R.id.seek_team_search_imageV);
		searchImg2 = (ImageView) findViewById(R.id.seek_team_search_imageV2);
		listView = (PullToRefreshListView) findViewById(R.id.seek_friend_listV);
		listView.setAdapter(adapter);
		// Pulling is disabled, so the onRefreshComplete call in queryData does nothing visible.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		//已经选中的
		gridView= (GridView) findViewById(R.id.select_friend);
		gridView.setAdapter(gridAdapter);
		
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		searchEditT.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves editor actions unconsumed, so the keyboard keeps its
				// default behaviour.
				return false;
			}
		});
		searchImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		searchEditT.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The two search icons swap: searchImg shows while there is text and searchImg2
				// shows when the field is empty.
				if(s.length()>0){
					searchImg.setVisibility(View.VISIBLE);
					searchImg2.setVisibility(View.GONE);
				}else{
					searchImg.setVisibility(View.GONE);
					searchImg2.setVisibility(View.VISIBLE);
				}
				
			}
		});
		relativeRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				sendInvite();
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);	
		Map<String, EaseUser> contactsMap = FbChatHelper.getInstance().getContactList();
		// A Hashtable is cloned so that the iteration and lock in getContactList work on a shallow
		// snapshot rather than the helper's own table. Other map types are used as they are.
		if(contactsMap instanceof Hashtable<?, ?>){
			contactsMap = (Map<String, EaseUser>) ((Hashtable<String, EaseUser>)contactsMap).clone();
		}
		// The map must be set first, because getContactList returns at once when contactsMap is
		// null, and queryData would then never run.
		setContactsMap(contactsMap);
		getContactList();
		
		
	}
	
	private void sendInvite(){
		// With no selection there are no ids to send, so the request is skipped.
		if(selectFriend.size()==0){
			ToastUtil.makeToast(mContext, "请选择好友");
			return ;
		}
		// Example: selected ids 11 and 12 produce "?invitedQqids=11,12".
		StringBuilder sb=new StringBuilder("?invitedQqids="+selectFriend.get(0).id);
		for(int j=1;j<selectFriend.size();j++){
			sb.append("," + selectFriend.get(j).id);
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("invitedQqids", sb.toString());
		
		HttpControl http = new HttpControl(mContext);
		// The team id fills the endpoint template. The invited ids travel only in the appended
		// query string, not as request parameters.
		String url = String.format(HttpConstant.INVITE_FRIEND_JOIN, teamInfo.id);
		String realUrl = url + sb.toString();
		http.httpJson(true, OkHttpRequest.Method.METHOD_POST, realUrl, null, false, null, new IRequestCallBack() {
			
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if(isSuccess){
					ResponseDao dao =(ResponseDao) message;
					ToastUtil.makeToast(mContext, "邀请已发送,待球员通过");
					// On success the screen closes. On failure it stays open so the user can retry
					// with the same selection.
					finish();
				}else{
					ToastUtil.makeToast(mContext, "邀请发送失败");
				}
			}
			
			@Override
			public void isFailure(String requestBody) {
				
				
			}
		});
		
	}
	
	private void queryData(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", String.valueOf(page));
		param.put("limit", String.valueOf(limit));
		HttpControl http = new HttpControl(mContext);
		String realUrl = String.format(HttpConstant.QUIT_TEAM_MEMBERS, teamInfo.id);
		// The team's current members are fetched so that contacts already in the team can be left
		// out of the invite list.
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, realUrl, param, true, TeamMemberListDao.class, new IRequestCallBack() {
			
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				listView.onRefreshComplete();
				if(isSuccess){
					data = (List<TeamMemberListDao>) message;
					//与数据联系, 已经添加的要过滤
					if(data.size()>0){
						filterTeamMember();
					}
					
				}	
			}
			
			@Override
			public void isFailure(String requestBody) {
				
			}
		});
		
	}
	
	private void filterTeamMember(){
		// The local chat users replace the previous list. If there are none, the method returns
		// before reSet and the adapter keeps its old data.
		chatUserInfo = new UserDBManager(mContext).query(0);
		if(chatUserInfo.size()==0){
			return ;
		}
		for(int i=0;i<chatUserInfo.size();i++){
			String id = chatUserInfo.get(i).id;
			for(int j=0;j<data.size();j++){
				// Member user ids are turned into strings so they can be compared with the chat
				// user's string id.
				if(id.equals(data.get(j).userid+"")){
					chatUserInfo.remove(chatUserInfo.get(i));
					// After a removal the next element slides into slot i. Stepping i back makes
					// the outer loop look at it next. Example: in [A,B,C] with B a member,
					// removing at i=1 leads to i=1 again, which now holds C.
					i--;
				}
			}
		}
		adapter.reSet(chatUserInfo);
	}
	
	//###########################chat#############################
	
	/**
	 * get contact list
	 */
	protected void getContactList() {
		// The list is rebuilt from scratch on each call, so repeated calls don't duplicate
		// contacts.
		contactList.clear();
		if (contactsMap == null) {
			return;
		}
	    synchronized (this.contactsMap){
	        Iterator<Entry<String, EaseUser>> iterator = contactsMap.entrySet().iterator(); 
	        List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
	        while (iterator.hasNext()) {
	            Entry<String, EaseUser> entry = iterator.next();
	            
	            // The listed keys and any blacklisted user are skipped, and only the remaining
	            // contacts are collected.
	            if (!entry.getKey().equals("item_new_friends") 
	            		&& !entry.getKey().equals("item_groups")
	            		&& !entry.getKey().equals("item_chatroom")
	            		&& !entry.getKey().equals("item_robots")
	            		&& !blackList.contains(entry.getKey())){
	            	EaseUser user = entry.getValue();
	            	// The initial letter is set here because the comparator below sorts on it.
	            	EaseCommonUtils.setUserInitialLetter(user);
	            	contactList.add(user);
	            }
	        }
	    }
		
		// 排序
		Collections.sort(contactList, new Comparator<EaseUser>() {

			@Override
			public int compare(EaseUser lhs, EaseUser rhs) {
				// Contacts with the same initial are ordered by nickname. Otherwise "#" always
				// sorts last. Example: "#" against "A" returns 1, so the "#" contact goes after
				// "A". All other initials compare as strings.
				if(lhs.getInitialLetter().equals(rhs.getInitialLetter())){
					return lhs.getNick().compareTo(rhs.getNick());
				}else{
					if("#".equals(lhs.getInitialLetter())){
						return 1;
					}else if("#".equals(rhs.getInitialLetter())){
						return -1;
					}
					return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
				}

			}
		});
		// The member query starts only after the contacts are built, which continues the startup
		// chain.
		queryData();
	}
	
	// 设置contactlist
	public void setContactsMap(Map<String, EaseUser> contactsMap){
		this.contactsMap = contactsMap;
		
	}
	
	class InviteFriendAdapter extends BaseLvAdapter{

		public InviteFriendAdapter(Context context, List data, View view) {
			super(context, data, view);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.adapter_invite_friend_to_team, null);
				holder.invite_checkB=(CheckBox) view.findViewById(R.id.invite_checkB);
				holder. invite_image=(ImageView) view.findViewById(R.id.invite_image);
				holder.invite_textV=(TextView) view.findViewById(R.id.invite_textV);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// This row's user is also read again inside the checkbox listener through its
			// position.
			info = chatUserInfo.get(position);
			//没有昵称时显示id
			holder.invite_textV.setText(TextUtils.isEmpty(info.usernickname)?(info.id+""):info.usernickname);
			imgLoader.simpleImageLoader(mContext, HttpConstant.PHOTO_URL+info.userLogo, holder.invite_image);
			//复用的行按当前好友的选中状态重置勾选
			holder.invite_checkB.setOnCheckedChangeListener(null);
			holder.invite_checkB.setChecked(selectFriend.contains(chatUserInfo.get(position)));
			holder.invite_checkB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// The listener fires only on a real change, so an already selected user is
						// not added twice from the same row.
						selectFriend.add(chatUserInfo.get(position));
					}else{
						selectFriend.remove(chatUserInfo.get(position));
					}
					// The grid is refreshed after every toggle so it stays in step with
					// selectFriend.
					gridAdapter.reSet(selectFriend);
					
				}
			});
			return view;
		}
		
	}
	
	class ViewHolder{
		CheckBox invite_checkB;
		ImageView invite_image;
		TextView invite_textV;
	}
	
	class GridViewAdapter extends BaseLvAdapter{

		public GridViewAdapter(Context context, List data, View view) {
			super(context, data, view);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			if(convertView==null){
				holder=new GridHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_invite_friend_photo, null);
				holder.photo=(ImageView) convertView.findViewById(R.id.invite_image);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			// Grid positions index selectFriend directly, so the grid shows the selection in the
			// order it was checked.
			info = selectFriend.get(position);
			System.out.println(info.userLogo);
			imgLoader.simpleImageLoader(mContext, HttpConstant.PHOTO_URL+info.userLogo, holder.photo);
			return convertView;
		}
		
	}
	
	class GridHolder{
		ImageView photo;
	}
	
}
