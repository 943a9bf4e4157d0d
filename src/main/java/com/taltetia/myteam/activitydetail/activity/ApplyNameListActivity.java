/*
 * Lists the people signed up for one activity and opens a person's profile when a row is tapped.
 * The activity id arrives as text under "intent_key". initValue builds the adapter on an empty
 * list, initWidget attaches it, and initData sends one request whose result replaces the adapter's
 * contents.
 */
package com.taltetia.myteam.activitydetail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.me.activity.MyInfoActivity;
import com.taltetia.myteam.activitydetail.adapter.ApplyNameListAdapter;
import com.taltetia.myteam.activitydetail.dao.ApplyNameListDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.HttpConstant;

public class ApplyNameListActivity extends FbBaseActivity {
    private ListView listV;
    private List<ApplyNameListDao> list;
    private ApplyNameListAdapter adapter;
    private String activityId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_apply_namelist;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        // The id is read as a String because ActivityDetailActivity puts it in the intent as text.
        activityId = getIntent().getStringExtra("intent_key");
        setTitle("报名名单");
        list = new ArrayList<>();
        adapter = new ApplyNameListAdapter(mContext, list, null);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        listV = (ListView) findViewById(R.id.listView);
        listV.setAdapter(adapter);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's object comes from the adapter and is cast to ApplyNameListDao.
                // Its userid is passed as text, the same form the detail screen uses for
                // MyInfoActivity.
                ApplyNameListDao data = (ApplyNameListDao) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, MyInfoActivity.class);
                intent.putExtra("intent_key", data.userid + "");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData(Bundle onSavedInstance) {
        super.initData(onSavedInstance);
        requestData();
    }

    private void requestData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", "0");
        // Only the first 10 sign-ups are requested, with no later pages, while the detail screen
        // asks for 100.
        map.put("limit", "10");

        HttpControl http = new HttpControl(mContext);
        http.httpGet(true,
                OkHttpRequest.Method.METHOD_GET,
                String.format(HttpConstant.GET_ACTIVITY_NAME_LIST, activityId),
                map,
                true,
                ApplyNameListDao.class,
                new HttpControl.IRequestCallBack() {
                    @Override
                    public void isSuccess(boolean isSuccess, Object message) {
                        if (isSuccess) {
                            // The response list replaces the field and is given to the adapter
                            // with reSet. On failure the empty list from initValue stays.
                            list = (List<ApplyNameListDao>) message;
                            adapter.reSet(list);
                        }
                    }

                    @Override
                    public void isFailure(String requestBody) {

                    }
                });
    }
}
