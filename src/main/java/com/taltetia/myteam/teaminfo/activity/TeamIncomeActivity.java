/*
 * Records one team income, either as a public-fund amount typed into a field or as per-member
 * balance credits picked in IncomeActivity, and posts it to the server. initValue reads the team
 * record and member list from the incoming bundle. It sums the members' current personal balances
 * for display, then zeroes every member's balance in that list. Both check boxes, their rows and
 * the amount field route through setButton, which enables the submit button only for a positive
 * total. Submitting calls teamPublicMoney in public mode and teamPersonMoney otherwise; each
 * returns the team id to the caller and finishes on success.
 */
package com.taltetia.myteam.teaminfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.teaminfo.adapter.TeamIncomeAdapter;
import com.taltetia.myteam.teaminfo.dao.CreateMemberBalanceRequestDao;
import com.taltetia.myteam.teaminfo.dao.QqzqUserTeamRelDao;
import com.taltetia.myteam.teaminfo.dao.TeamMemberDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

/** 
 * 球队一般收入 
 */  
public class TeamIncomeActivity extends FbBaseActivity{
    
    private EditText content;   //备注字段
    private EditText moneyEdit; //输入公共资金数额
    private ListView listView;  //成员余额分配
    /** 本参数是传递的一笔收入*/
    public static final String CURRENT_INCOME = "income";
    /** 成员原始信息*/
    public static final String CURRENT_INCOME_TEMP = "income_temp";
    
    private TextView money;     //成员总额
    private TextView wallet;    //球队当前可用余额
    private CheckBox publicCheckBox; //公共资金收入
    private CheckBox personCheckBox; //成员余额收入
    private ImageView chongzhi; //转换成员个人收入
    private Button button;      //底部按钮
    private TextView amount;    //底部总额
    private TextView teamName;
    
    private TeamIncomeAdapter adapter;
    /**
     * Team record from the bundle; its id goes into both request URLs and the result intent, and
     * its name and balance are shown in initData.
     */
    private MyTeamResponseDao data;
    
    /**
     * The same bundle received from the launching intent; it is written to under CURRENT_INCOME
     * and CURRENT_INCOME_TEMP and then forwarded whole to IncomeActivity.
     */
    private Bundle bundle;      //数据信息
    
    /**
     * After initValue every entry here has personalbalance 0, so it is a blank template rather
     * than the members' real balances.
     */
    private List<TeamMemberDao> teamMemberInfoTemp; //成员原始信息
    /**
     * Per-member allocations returned by IncomeActivity; starts empty, backs the adapter and is
     * the source for memberAmount and teamPersonMoney.
     */
    private List<TeamMemberDao> teamMemberInfoCallback;
    /**
     * Rebuilt from teamMemberInfoCallback on each submit and cleared first, so repeated taps do
     * not accumulate duplicate entries.
     */
    private ArrayList<QqzqUserTeamRelDao> userInfo = new ArrayList<QqzqUserTeamRelDao>(); //传递的Json对象集合
    
    private CreateMemberBalanceRequestDao createMember;
    /**
     * Sum of the members' balances as received, taken before they are zeroed; it is only
     * displayed.
     */
    private double memberTotal = 0;
    
    private RelativeLayout publicRl;
    private RelativeLayout personRl;
    
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_team_zc;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("收入一笔");
        
        teamMemberInfoCallback = new ArrayList<TeamMemberDao>();
        
        // Expects the launching intent to carry a bundle under "bundle_key" holding "teamData" and
        // "teamMemberList".
        bundle = getIntent().getBundleExtra("bundle_key");
        data = (MyTeamResponseDao) bundle.getSerializable("teamData");
        teamMemberInfoTemp = (List<TeamMemberDao>) bundle.getSerializable("teamMemberList");
        
        // This sum must run before the zeroing loop below, or memberTotal would read 0; with
        // balances 20.5 and 30 it becomes 50.5, and both entries are then set to 0.
        for (int i = 0; i < teamMemberInfoTemp.size(); i++) {
            memberTotal += teamMemberInfoTemp.get(i).personalbalance;
        }
        for (int i = 0; i < teamMemberInfoTemp.size(); i++) {
            teamMemberInfoTemp.get(i).personalbalance = 0;
        }
        // Stores the zeroed list under CURRENT_INCOME; a chongzhi tap later overwrites this key
        // with the current allocations.
        bundle.putSerializable(CURRENT_INCOME, (Serializable) teamMemberInfoTemp);
        
        // The adapter is bound to the still-empty allocation list, so no member rows show until
        // IncomeActivity returns.
        adapter = new TeamIncomeAdapter(mContext, teamMemberInfoCallback, null);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        
        teamName = (TextView) findViewById(R.id.team_name_textV);
        money = (TextView) findViewById(R.id.member_money_content);
        wallet = (TextView) findViewById(R.id.wallet_content);
        publicCheckBox = (CheckBox) findViewById(R.id.public_money);
        personCheckBox = (CheckBox) findViewById(R.id.person_money);
        chongzhi = (ImageView) findViewById(R.id.chongzhi);
        listView = (ListView) findViewById(R.id.listView);
        content = (EditText) findViewById(R.id.content_editT);
        moneyEdit = (EditText) findViewById(R.id.public_money_editT);
        button = (Button) findViewById(R.id.button);
        amount = (TextView) findViewById(R.id.amount);
        
        // Starts disabled because no amount exists yet in either mode.
        button.setEnabled(false);
        
        publicRl = (RelativeLayout) findViewById(R.id.public_rl);
        personRl = (RelativeLayout) findViewById(R.id.person_rl);
        
        listView.setAdapter(adapter);
    }
    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        
        // Tapping the row selects public mode and re-derives the button from whatever is already
        // typed, e.g. "12.5" passes 12.5 and enables it.
        publicRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyEdit.setVisibility(View.VISIBLE);
                chongzhi.setVisibility(View.GONE);
                publicCheckBox.setChecked(true);
                personCheckBox.setChecked(false);
                
                String mon = moneyEdit.getText().toString().trim();
                // An empty field or a lone "." cannot be parsed as a number, so both count as 0
                // and leave the button disabled.
                if(mon.equals(".") || TextUtils.isEmpty(mon)) {
                    setButton(0);
                } else {
                    setButton(Double.parseDouble(mon));
                }
            }
        });
        // Repeats the row handler so tapping the box itself behaves identically.
        publicCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyEdit.setVisibility(View.VISIBLE);
                chongzhi.setVisibility(View.GONE);
                publicCheckBox.setChecked(true);
                personCheckBox.setChecked(false);
                
                String mon = moneyEdit.getText().toString().trim();
                if(mon.equals(".") || TextUtils.isEmpty(mon)) {
                    setButton(0);
                } else {
                    setButton(Double.parseDouble(mon));
                }
            }
        });
        // Person mode hides the amount field and shows the chongzhi icon; memberAmount re-sums the
        // allocations, and the button is then set from that sum.
        personRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyEdit.setVisibility(View.GONE);
                chongzhi.setVisibility(View.VISIBLE);
                personCheckBox.setChecked(true);
                publicCheckBox.setChecked(false);
                
                memberAmount();
                setButton(personAmount);
            }
        });
        personCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyEdit.setVisibility(View.GONE);
                chongzhi.setVisibility(View.VISIBLE);
                personCheckBox.setChecked(true);
                publicCheckBox.setChecked(false);
                
                memberAmount();
                setButton(personAmount);
            }
        });
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends both the zeroed member template and the current allocations under the two
                // bundle keys; the reply is handled in onActivityResult.
                Intent intent = new Intent(mContext, IncomeActivity.class);
                
                bundle.putSerializable(CURRENT_INCOME_TEMP, (Serializable) teamMemberInfoTemp);
                bundle.putSerializable(CURRENT_INCOME, (Serializable) teamMemberInfoCallback);
                
                intent.putExtra("bundle_key", bundle);
                startActivityForResult(intent, Dictionary.REQUEST_CODE);
            }
        });
        // Any edit to the amount forces public mode; unlike the click handlers, the raw text is
        // used without trimming.
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                publicCheckBox.setChecked(true);
                personCheckBox.setChecked(false);
                
                String mon = s.toString();
                if(mon.equals(".") || TextUtils.isEmpty(mon)) {
                    setButton(0);
                } else {
                setButton(Double.parseDouble(mon));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The public check box alone decides the endpoint; any other state submits
                // per-member balances.
                if(publicCheckBox.isChecked()) {
                    teamPublicMoney();
                } else 
                    teamPersonMoney();
            }
        });
    }
    @Override
    protected void initData(Bundle onSavedInstance) {
        super.initData(onSavedInstance);
        
        // Shows the team name, the pre-income member total and the team's current balance.
        teamName.setText(data.teamname);
        money.setText("￥" +FbUtils.setTwoFloat(memberTotal));
        wallet.setText("￥" + FbUtils.setTwoFloat(data.teambalance));
    }
    
    private void teamPublicMoney() {
        Map<String, String> map = new HashMap<String, String>();
        // The typed amount is parsed and turned back into text through Double's toString, so "12"
        // is sent as "12.0".
        map.put("teambalance", (Double.parseDouble(moneyEdit.getText().toString().trim()) + "") );
        String contentStr = content.getText().toString();
        // An empty note is sent as an empty string under the key "sumary".
        if(TextUtils.isEmpty(contentStr)) {
            contentStr = "";
        }
        map.put("sumary", contentStr);
        
        HttpControl http = new HttpControl(mContext);
        // The team id is formatted into the ADD_TEAM_MONEY path; isFailure does nothing, so the
        // screen stays open for another try.
        http.httpRequest(true, String.format(HttpConstant.ADD_TEAM_MONEY, data.id), map, false, null, new HttpControl.IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                // On success, shows the server message, returns the team id under "intent_key"
                // with Dictionary.RESULT_CODE and closes.
                if(isSuccess) {
                    ResponseDao info = (ResponseDao) message;
                    ToastUtil.makeToast(mContext, info.customMessage);
                    Intent intent = new Intent();
                    intent.putExtra("intent_key", data.id);
                    setResult(Dictionary.RESULT_CODE, intent);
                    finish();
                }
            }
            @Override
            public void isFailure(String requestBody) {
            }
        });
        
    }
    /** 
     * 调用账务，生成一笔成员余额收入记录
     */  
    private void teamPersonMoney() {
        userInfo.clear();
        // Only userid, isleader and personalbalance are copied from each allocation into the
        // request entries.
        for(int i = 0; i < teamMemberInfoCallback.size(); i++) {
            QqzqUserTeamRelDao userData = new QqzqUserTeamRelDao();
            
            TeamMemberDao teamData = teamMemberInfoCallback.get(i);
            userData.userid = teamData.userid;
            userData.isleader = teamData.isleader;
            userData.personalbalance = teamData.personalbalance;
            
            userInfo.add(userData);
        }
        createMember = new CreateMemberBalanceRequestDao();
        createMember.memberBalances = userInfo;
        // Unlike the public path, the note text is sent as typed, with no empty check.
        createMember.summary = content.getText().toString();
        
        HttpControl http = new HttpControl(mContext);
        // Posts the request object rather than a form map to ADD_MEMBER_MONEY; success handling
        // matches teamPublicMoney.
        http.httpRequest(true, String.format(HttpConstant.ADD_MEMBER_MONEY, data.id), createMember, false, null, new HttpControl.IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                if(isSuccess) {
                    ResponseDao info = (ResponseDao) message;
                    ToastUtil.makeToast(mContext, info.customMessage);
                    Intent intent = new Intent();
                    intent.putExtra("intent_key", data.id);
                    setResult(Dictionary.RESULT_CODE, intent);
                    finish();
                }
            }
            @Override
            public void isFailure(String requestBody) {
            }
        });
        
    }
    
    /** 
     * 从ListView中删除选中的数据
     */  
    public void delete(int index) {
        // Removes the entry at index, rebinds the adapter and recomputes the total, so the button
        // and amount label follow the shorter list.
        teamMemberInfoCallback.remove(index);
        adapter.reSet(teamMemberInfoCallback);
        
        memberAmount();
    }
    
    /**
     * Enables the button only for a strictly positive amount; 0 or less shows the invalid
     * background. The amount label is updated in both cases.
     */
    private void setButton(double money) {
        if(money <= 0) {
            button.setEnabled(false);
            button.setBackgroundResource(R.mipmap.click_invalid);
        } else {
            button.setEnabled(true);
            button.setBackgroundResource(R.mipmap.click_normal);
        }
        amount.setText("￥" + FbUtils.setTwoFloat(money));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. The reply must carry a bundle under "intent_key" whose
        // "bundle_key" entry is the allocation list, with key names swapped relative to the
        // outgoing intent.
        if(resultCode == Dictionary.RESULT_CODE) {
            Bundle bd = data.getBundleExtra("intent_key");
            teamMemberInfoCallback.clear();
            teamMemberInfoCallback = (List<TeamMemberDao>) bd.getSerializable("bundle_key");
            
            // Rebinding and re-summing refresh both the list and the submit state.
            adapter.reSet(teamMemberInfoCallback);
            memberAmount();
        }
    }
    /**
     * Last total computed by memberAmount, read by the person-mode click handlers.
     */
    private double personAmount = 0;
    /** 
     * 计算ListView中成员总额
     */  
    private void memberAmount() {
        // Recomputed from zero on every call. Allocations of 10 and 15 give 25, switch to person
        // mode and enable the button. An empty list gives 0 and leaves the check boxes as they
        // were.
        personAmount = 0;
        if(teamMemberInfoCallback.size() > 0) {
            for (int i = 0; i < teamMemberInfoCallback.size(); i++) {
                personAmount += teamMemberInfoCallback.get(i).personalbalance;
            }
            personCheckBox.setChecked(true);
            publicCheckBox.setChecked(false);
            setButton(personAmount);
        } else {
            setButton(0);
        }
    }
}
