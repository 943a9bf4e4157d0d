/*
 * Lets the user pick which team members share an expense. It receives the full member list and any
 * earlier picks in a Bundle, marks earlier picks by user id, and lets the rows set each member's
 * flag through setExpendList. Pressing the right-hand button gathers the members whose flag is
 * "true" and returns them in the same Bundle with the result code.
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
import com.taltetia.myteam.teaminfo.adapter.TeamExpendListAdapter;
import com.taltetia.myteam.teaminfo.dao.CreateMemberBalanceRequestDao;
import com.taltetia.myteam.teaminfo.dao.TeamMemberDao;
import com.taltetia.constant.Dictionary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 支出名单选择界面
 */
public class ExpendActivity extends FbBaseActivity {
    private PullToRefreshListView listV;
    private TeamExpendListAdapter adapter;
    private RelativeLayout relativeRight;
    private TextView textRight;
    private Bundle bundle;
    TeamMemberDao teamDao;
    private List<TeamMemberDao> list;   //支出名单的列表信息
    private List<TeamMemberDao> data;   //选中的支出名单信息

    private CreateMemberBalanceRequestDao memberBalance;    //用户相应提交数据

    @Override
    protected int getContentLayoutId() {
        return R.layout.adapter_list_view;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("支出名单选择");

        // The incoming Bundle carries the full list under "income_temp" and earlier picks under
        // "income". The same Bundle is sent back, so those entries return along with the result.
        bundle = getIntent().getBundleExtra("bundle_key");
        // list is still null here; setExpendData later passes the real list through reSet.
        adapter = new TeamExpendListAdapter(mContext,list,null);

        relativeRight = getRelativeLayout(R.id.rel_right);
        relativeRight.setVisibility(View.VISIBLE);
        textRight = (TextView) relativeRight.getChildAt(3);
        textRight.setTextColor(getResources().getColor(R.color.white));
        textRight.setText("完成");
        textRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        listV = (PullToRefreshListView) findViewById(R.id.adapter_listview);
        listV.setAdapter(adapter);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        relativeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data is rebuilt from scratch on each press, so members that were deselected drop
                // out.
                data.clear();
                for(int i=0;i<list.size();i++){
                    TeamMemberDao item = list.get(i);
                    // flag is compared as the string "true"; every item's flag must be non-null
                    // here, or equals throws NullPointerException.
                    if(item.flag.equals("true")){
                        data.add(item);
                    }
                }

                Intent intent = new Intent();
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
        setExpendData();
    }

    private void setExpendData() {
        data = new ArrayList<>();
        // list must be present in the Bundle, because the matching loop below reads its size
        // without a null check.
        list = (List<TeamMemberDao>) bundle.getSerializable("income_temp");
        data = (List<TeamMemberDao>) bundle.getSerializable("income");
        if(data == null){
            data = new ArrayList<>();
        }
        // Each earlier pick flags every list entry with the same user id; for example, picks {5}
        // over list {3,5} flag only member 5. Entries that were not picked keep whatever flag they
        // arrived with.
        if(data!=null && data.size()>0){
            for(int i=0;i<data.size();i++){
                for(int j=0;j<list.size();j++){
                    if(data.get(i).userid == list.get(j).userid){
                        list.get(j).flag = "true";
                    }
                }
            }
        }
        adapter.reSet(list);
    }

    public void setExpendList(int position,String flag){
        //设置支出列表每行item的选中状态
        teamDao = list.get(position);
        // position indexes list, the same list handed to the adapter by reSet, so row positions
        // and list indexes match.
        teamDao.flag = flag;
    }
}
