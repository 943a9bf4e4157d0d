/*
 * Lets the user enter how much each team member pays in. It receives the full member list and
 * earlier entries in a Bundle, copies earlier amounts onto matching members by user id, and lets
 * the rows set amounts through setIncomeList. Publishing returns every member with a positive
 * amount in the same Bundle, along with the result code.
 */
package com.taltetia.myteam.teaminfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.myteam.teaminfo.adapter.TeamIncomeListAdapter;
import com.taltetia.myteam.teaminfo.dao.TeamMemberDao;
import com.taltetia.constant.Dictionary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收入名单选择界面
 */
public class IncomeActivity extends FbBaseActivity {
    private PullToRefreshListView listView;
    private TeamIncomeListAdapter adapter;
    private RelativeLayout relativeRight;
    private TextView textRight;
    private Bundle bundle;
    TeamMemberDao teamDao;
    private List<TeamMemberDao> dataTemp;     //收入名单列表信息
    private List<TeamMemberDao> data;     //已选收入名单信息


    @Override
    protected int getContentLayoutId() {
        return R.layout.adapter_list_view;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("收入名单选择");

        bundle = getIntent().getBundleExtra("bundle_key");
        // dataTemp is still null here; setIncomeData later passes the loaded list through reSet.
        adapter = new TeamIncomeListAdapter(mContext,dataTemp,null);

        relativeRight = getRelativeLayout(R.id.rel_right);
        relativeRight.setVisibility(View.VISIBLE);
        textRight = (TextView) relativeRight.getChildAt(3);
        textRight.setTextColor(getResources().getColor(R.color.white));
        textRight.setText("发布");
        textRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        listView = (PullToRefreshListView) findViewById(R.id.adapter_listview);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        relativeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // data is rebuilt on every press, so members whose amount was set back to zero are
                // dropped.
                data.clear();
                for(int i=0;i<adapter.dataList.size();i++){
                    TeamMemberDao item = adapter.dataList.get(i);
                    // Only amounts above zero count: balances of 0, 50 and -10 return just the
                    // member with 50.
                    if(item.personalbalance>0){
                        data.add(item);
                    }
                }

                Intent intent = new Intent();
                // The same incoming Bundle is returned, so "income_temp" and "income" go back
                // alongside the new selection.
                bundle.putSerializable("bundle_key", (Serializable) data);
                intent.putExtra("intent_key",bundle);
                setResult(Dictionary.RESULT_CODE,intent);
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle onSavedInstance) {
        super.initData(onSavedInstance);
        setIncomeData();
    }

    private void setIncomeData() {
        data = new ArrayList<>();
        // dataTemp must be present, because the loop below reads its size without a null check.
        dataTemp = (List<TeamMemberDao>) bundle.getSerializable("income_temp");
        data = (List<TeamMemberDao>) bundle.getSerializable("income");
        if(data == null){
            data = new ArrayList<>();
        }
        // Earlier amounts are copied onto matching members; for example, an earlier 30 for user 5
        // sets member 5's balance to 30. Members with no earlier entry keep their incoming
        // balance.
        if(data!=null && data.size()>0){
            for(int i=0;i<data.size();i++){
                for(int j=0;j<dataTemp.size();j++){
                    if(data.get(i).userid == dataTemp.get(j).userid){
                        dataTemp.get(j).personalbalance = data.get(i).personalbalance;
                    }
                }
            }
        }
        adapter.reSet(dataTemp);
    }

    public void setIncomeList(int position,double money){
        //设置每行item的收入钱数
        teamDao = dataTemp.get(position);
        // Overwrites the amount at a row position of dataTemp. money is stored as given, so zero
        // or negative values are kept here and filtered out when publishing.
        teamDao.personalbalance = money;
    }
}
