/*
 * Lists friend and group invitations loaded from the local invite store, and marks them read by
 * resetting the unread count to 0. For each sender it makes sure a profile row exists in the local
 * user database. Missing profiles are fetched from the server and saved. The list is refreshed
 * once, by whichever lookup first sees isLast set after the loop reaches the final message.
 */
package com.taltetia.chat.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.hyphenate.easeui.db.UserDBManager;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.chat.adapter.NewFriendsMsgAdapter;
import com.taltetia.chat.db.InviteMessgeDao;
import com.taltetia.chat.domain.InviteMessage;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.List;
import com.taltetia.constant.HttpConstant;

/**
 * 好友请求(包含群聊请求)列表页面
 */
public class NewFriendsMsgActivity extends FbBaseActivity {
    private ListView listView;
    private NewFriendsMsgAdapter adapter;
    private UserDBManager db;
    private PersonInfoDao data;
    /**
     * Set just before the last sender is looked up; the first completion that sees it true
     * refreshes the adapter and clears it.
     */
    private boolean isLast;

    @Override
    protected int getContentLayoutId() {
        return R.layout.em_activity_new_friends_msg;
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        listView = (ListView) findViewById(R.id.list);
        InviteMessgeDao dao = new InviteMessgeDao(this);
        List<InviteMessage> msgs = dao.getMessagesList();

        adapter = new NewFriendsMsgAdapter(this, 1, msgs);
        listView.setAdapter(adapter);

        // Opening this page counts as reading every invitation.
        dao.saveUnreadMessageCount(0);
        //保存用户信息的db
        db = new UserDBManager(mContext);
        for (int i = 0; i < msgs.size(); i++) {
            if (msgs.size() == i + 1) isLast = true;
            // Sender names are expected to be numeric IDs; parseInt throws NumberFormatException
            // on anything else.
            getUserInfo(Integer.parseInt(msgs.get(i).getFrom()));
        }
    }

    private void getUserInfo(final int id) {
        UserDBManager.ChatUserInfo userInfo = db.queryById(id + "");
        // Fetches when there is no cached row or the cached row's ID differs from the one asked
        // for.
        if (userInfo == null || !(id + "").equals(userInfo.id)) {
            HttpControl htttpControl = new HttpControl(mContext);
            htttpControl.httpGet(true, OkHttpRequest.Method.METHOD_GET,
                    String.format(HttpConstant.PERSON_INFO, id + ""),
                    null, false, PersonInfoDao.class, new HttpControl.IRequestCallBack() {
                        @Override
                        public void isSuccess(boolean isSuccess, Object message) {
                            if (isSuccess) {
                                data = (PersonInfoDao) message;
                                // Cached with chat type 0, alongside the ID, quanquan ID,
                                // nickname, avatar and phone.
                                setInfoToDB(data.id + "", data.quanquanid, data.nickname, data.avatar, data.phone, 0);
                                if (isLast) {
                                    isLast = false;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void isFailure(String message) {
                        }
                    });
        } else {
            // A cached profile needs no request, so the refresh can happen right away if this is
            // the last sender.
            if (isLast) {
                isLast = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 保存对象
     */
    private void setInfoToDB(String id, String qqzqId, String nickname, String avatar, String phone, int chatType) {
        db.add(id, qqzqId, nickname, avatar, phone, chatType);
    }
}
