/*
 * Lists the current user's teams and lets them pick one to return to the calling screen. getMyTeam
 * loads the teams once from initData, using the stored login name in the URL. When the reply holds
 * no teams, it shows a toast and closes. Otherwise it keeps only teams whose leader id matches
 * DataManage.qqId. Tapping a row returns that team under "intent_key" with result code 10 and
 * finishes.
 */
package com.taltetia.myteam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.home.adapter.MyTeamAdapter;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.List;
import com.taltetia.constant.HttpConstant;

/**
 * 选择球队
 */
public class SelectTeamActivity extends FbBaseActivity {
    private PullToRefreshListView listView;
    private MyTeamAdapter myTeamAdapter;

    private List<MyTeamResponseDao> myTeamList;


    @Override
    protected int getContentLayoutId() {
        return R.layout.adapter_list_view;
    }


    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);

        setTitle("选择球队");
        myTeamList = new ArrayList<>();
        myTeamAdapter = new MyTeamAdapter<>(mContext,myTeamList, null);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        listView = (PullToRefreshListView) findViewById(R.id.adapter_listview);
        listView.setAdapter(myTeamAdapter);

    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyTeamResponseDao dao = (MyTeamResponseDao) parent.getItemAtPosition(position);
                Intent intent=new Intent();
                intent.putExtra("intent_key", dao);
                setResult(10, intent);
                finish();
            }
        });

        // Both pull directions are off, so the list is loaded only once from initData and never
        // refreshed.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);//下拉禁止

    }

    @Override
    protected void initData(Bundle onSavedInstance) {
        super.initData(onSavedInstance);
        getMyTeam();
    }

    /**
     * 请求网络数据
     */
    private void getMyTeam() {
        HttpControl control = new HttpControl(mContext);
        String loginName =FbSharedP.getString(mContext, "user_name");
        // The URL template takes the saved login name as its single format argument.
        String url = String.format(HttpConstant.TEAM_MEMBERS, loginName);
        control.httpGet(true, OkHttpRequest.Method.METHOD_GET, url, null, true, MyTeamResponseDao.class,
                new HttpControl.IRequestCallBack() {
                    // A failed request leaves the list empty and the screen open.
                    @Override
                    public void isFailure(String requestBody) {

                    }

                    @Override
                    public void isSuccess(boolean isSuccess, Object message) {
                        if (isSuccess) {
                            // Replaces the list reference, so the new list reaches the adapter
                            // through reSet below.
                            myTeamList = (List<MyTeamResponseDao>) message;
                            if (myTeamList == null || myTeamList.size() == 0) {//没有球队
                                ToastUtil.makeToast(mContext, "请选创建或加入一个球队");
                                finish();
                            } else {
                                // Removes teams led by someone else; i-- makes the next pass look
                                // at the item that moved into slot i. With [other, mine], the
                                // first item is removed at i=0 and "mine" moves to index 0, which
                                // is then checked again.
                                for (int i=0;i<myTeamList.size();i++){
                                    if (!myTeamList.get(i).teamleaderqqid.equals(DataManage.qqId)){
                                        myTeamList.remove(i);
                                        i--;
                                    }
                                }
                                // If every team is filtered out, the list is shown empty and the
                                // screen stays open, unlike the no-teams case above.
                                myTeamAdapter.reSet(myTeamList);
                            }

                        }

                    }


                });
    }
}
