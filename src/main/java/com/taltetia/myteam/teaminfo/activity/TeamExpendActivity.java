/*
 * Records a team expense, either from the team's public wallet or as a deduction from the personal
 * balances of picked members. initValue reads the team and roster from the bundle sent by the dues
 * screen, sums member balances and resets each member's flag. Picked members live in
 * teamMemberInfoCallback, which is filled from ExpendActivity's result and shrunk by delete. Each
 * amount edit, mode click, pick or deletion goes through setButton, which shows the field for the
 * active mode and enables submit only for a positive amount, plus at least one picked member in
 * personal mode. Submit posts to the public or member endpoint based on publicCheckBox, and on
 * success returns RESULT_CODE with the team id so the dues screen reloads.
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
import com.taltetia.myteam.teaminfo.adapter.TeamExpendAdapter;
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

/*
 * 队费记账本界面(支出一笔)
 */
public class TeamExpendActivity extends FbBaseActivity {

	private TeamExpendAdapter adapter;
	private TextView teamName;
	private TextView money;
	private TextView wallet;
	private CheckBox publicCheckBox;
	private CheckBox personCheckBox;
	private EditText moneyEditT;
	private EditText expendEdit;
	private ImageView expend;
	private ListView listView;
	private EditText content;
	private Button button;
	private MyTeamResponseDao data;
	private TextView amount;

	/**
	 * Members picked for a personal deduction. It starts empty and is replaced by the picker's
	 * result in onActivityResult.
	 */
	private List<TeamMemberDao> teamMemberInfoCallback;
	/**
	 * Request body rows. They are cleared and rebuilt on every personal submit, so repeated taps
	 * do not add duplicates.
	 */
	private ArrayList<QqzqUserTeamRelDao> userInfo =new ArrayList<QqzqUserTeamRelDao>();
	/**
	 * Full roster received from the dues screen; it is passed back to the picker on each launch.
	 */
	private List<TeamMemberDao> teamMemberInfoTemp;

	private RelativeLayout expendListRule;
	private View expendListRuleLine;
	/**
	 * Sum of all members' personal balances, shown in the member money label.
	 */
	private double memberTotal=0;
	private RelativeLayout publicRl;
	private RelativeLayout personRl;
	private CreateMemberBalanceRequestDao createMember;
	/**
	 * The bundle this screen received, reused and extended with the two keys below before it is
	 * forwarded to ExpendActivity.
	 */
	private Bundle bundle;
	public static final String CURRENT_INCOME = "income";
	public static final String CURRENT_INCOME_TEMP = "income_temp";
	private double personAmount;
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_team_expend;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("支出一笔");
		teamMemberInfoCallback=new ArrayList<TeamMemberDao>();
		bundle = this.getIntent()
				.getBundleExtra("bundle_key");
		data=(MyTeamResponseDao) bundle.getSerializable(TeamDuesActivity.TEAM_DATA);
		teamMemberInfoTemp=(List<TeamMemberDao>) bundle.getSerializable(TeamDuesActivity.TEAM_MEMBER_LIST);
		// Example: balances 20 and 5.5 give memberTotal 25.5.
		for(int i=0;i<teamMemberInfoTemp.size();i++){
			memberTotal+=teamMemberInfoTemp.get(i).personalbalance;
		}
		// Each member's flag is set to the string "false" before the roster is stored under
		// CURRENT_INCOME for the picker.
		for(int i=0;i<teamMemberInfoTemp.size();i++){
			teamMemberInfoTemp.get(i).flag="false";
		}
		//更新
		bundle.putSerializable(CURRENT_INCOME, (Serializable)teamMemberInfoTemp);
		adapter = new TeamExpendAdapter(mContext, teamMemberInfoCallback, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		teamName = (TextView) findViewById(R.id.team_name_textV);
		money = (TextView) findViewById(R.id.member_money_content);
		wallet = (TextView) findViewById(R.id.wallet_content);
		publicCheckBox = (CheckBox) findViewById(R.id.public_money);
		personCheckBox=(CheckBox) findViewById(R.id.expend_list);
		moneyEditT = (EditText) findViewById(R.id.public_money_editT);
		expendEdit = (EditText) findViewById(R.id.expend_list_editT);
		expend = (ImageView) findViewById(R.id.team_expend_imageV);
		listView = (ListView) findViewById(R.id.listView);
		content = (EditText) findViewById(R.id.content_editT);
		button = (Button) findViewById(R.id.button);
		amount = (TextView) findViewById(R.id.amount);
		// Submit stays disabled until setButton sees a usable amount.
		button.setEnabled(false);
		expendListRule=(RelativeLayout) findViewById(R.id.expend_list_rule);
		expendListRuleLine=findViewById(R.id.expend_list_rule_line);
		publicRl=(RelativeLayout) findViewById(R.id.public_rl);
		personRl=(RelativeLayout) findViewById(R.id.person_rl);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		// The row click checks its own box and clears the other, making the two boxes act as radio
		// buttons. It then re-evaluates using the amount field for that mode. An empty field or a
		// lone "." counts as 0, so parseDouble never gets them, and the button stays disabled.
		publicRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publicCheckBox.setChecked(true);
				personCheckBox.setChecked(false);
				String mon = moneyEditT.getText().toString().trim();
				if(mon.equals(".")||TextUtils.isEmpty(mon)){
					setButton(0);
				}else{
					double money = Double.parseDouble(mon);
					setButton(money);
				}
			}
		});
		// A click on the box itself may toggle it off first. Forcing it back to checked keeps one
		// mode always selected.
		publicCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publicCheckBox.setChecked(true);
				personCheckBox.setChecked(false);
				String mon = moneyEditT.getText().toString().trim();
				if(mon.equals(".")||TextUtils.isEmpty(mon)){
					setButton(0);
				}else{
					double money = Double.parseDouble(mon);
					setButton(money);
				}
			}
		});
		personRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				personCheckBox.setChecked(true);
				publicCheckBox.setChecked(false);
				String mon = expendEdit.getText().toString().trim();
				if(mon.equals(".")||TextUtils.isEmpty(mon)){
					setButton(0);
				}else{
					double money = Double.parseDouble(mon);
					setButton(money);
				}
			}
		});
		personCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				personCheckBox.setChecked(true);
				publicCheckBox.setChecked(false);
				String mon = expendEdit.getText().toString().trim();
				if(mon.equals(".")||TextUtils.isEmpty(mon)){
					setButton(0);
				}else{
					double money = Double.parseDouble(mon);
					setButton(money);
				}
			}
		});
		expend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, ExpendActivity.class);
				// Both the roster and the current picks go into the shared bundle, so the picker
				// starts from the existing selection.
				bundle.putSerializable(CURRENT_INCOME_TEMP, (Serializable)teamMemberInfoTemp);
				bundle.putSerializable(CURRENT_INCOME, (Serializable)teamMemberInfoCallback);
				intent.putExtra("bundle_key", bundle);
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});
		// setButton runs before the boxes are updated and reads publicCheckBox itself. Typing here
		// keeps or switches to public mode.
		moneyEditT.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mon = s.toString();
				if(mon.equals(".")||TextUtils.isEmpty(mon)){
					setButton(0);
				}else{
					double money = Double.parseDouble(mon);
					setButton(money);
				} 
				publicCheckBox.setChecked(true);
				personCheckBox.setChecked(false);
				hasPickedMembers();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The same check as the public field, but it forces personal mode, where enabling also
		// needs picked members.
		expendEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mon = s.toString();
				if(mon.equals(".")||TextUtils.isEmpty(mon)){
					setButton(0);
				}else{
					double money = Double.parseDouble(mon);
					setButton(money);
				} 
				personCheckBox.setChecked(true);
				publicCheckBox.setChecked(false);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked mode alone decides which endpoint is called.
				if(publicCheckBox.isChecked()){
					teamPublicMoney();
				}else{
					teamPersonMoney();
				}
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		teamName.setText(data.teamname);
		money.setText("￥" + FbUtils.setTwoFloat(memberTotal));
		wallet.setText("￥" + FbUtils.setTwoFloat(data.teambalance));
	}

	/*
	 * 公款
	 */
	private void teamPublicMoney() {
		// Submit was enabled only for a positive parse of this field, so the amount is sent as the
		// parsed double's string. Example: "12" is sent as "12.0".
		String conStr = content.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		map.put("teambalance", Double.parseDouble(moneyEditT.getText().toString().trim()) + "");
		map.put("sumary", conStr);
		HttpControl http = new HttpControl(mContext);
		http.httpRequest(true, String.format(HttpConstant.SUBTRACT_TEAM_MONEY, data.id), map, false, null,
				new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							ResponseDao info = (ResponseDao) message;
							ToastUtil.makeToast(mContext, info.customMessage);
							// The result carries the team id. The dues screen reloads with it, and
							// would close itself if the id were missing.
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
	/*
	 * 个人扣费
	 */
	private void teamPersonMoney() {
		String conStr = content.getText().toString().trim();
		userInfo.clear();
		// Each picked member is sent with only its userid. The typed amount goes untrimmed as one
		// totalReduction string alongside the member list.
		int size=teamMemberInfoCallback.size();
		String moneyStr =  expendEdit.getText().toString();
		for(int i=0;i<size;i++){
			QqzqUserTeamRelDao userData=new QqzqUserTeamRelDao();
			TeamMemberDao teamData=teamMemberInfoCallback.get(i);
			userData.userid=teamData.userid;
			userInfo.add(userData);
		}
		createMember=new CreateMemberBalanceRequestDao();
		createMember.memberBalances=userInfo;
		createMember.totalReduction=moneyStr;
		createMember.summary=conStr;
		HttpControl http = new HttpControl(mContext);
		http.httpRequest(true, String.format(HttpConstant.SUBTRACT_MEMBER_MONEY, data.id), createMember, false, null,
				new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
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
	/*
	 * 删除单个
	 */
	public void delete(int index){
		this.teamMemberInfoCallback.remove(index);
		adapter.reSet(teamMemberInfoCallback);
		String mon = expendEdit.getText().toString().trim();
		if(mon.equals(".")||TextUtils.isEmpty(mon)){
			setButton(0);
		}else{
			double money = Double.parseDouble(mon);
			setButton(money);
		} 
	}
	/*
	 *控制button 
	 */
	private void setButton(double money){
		// Public mode hides the member list and needs only money > 0. Personal mode also needs at
		// least one picked member. Example: personal mode with 30 entered and nobody picked stays
		// disabled, though the amount label still shows 30.
		if(publicCheckBox.isChecked()){
			moneyEditT.setVisibility(View.VISIBLE);
			expendEdit.setVisibility(View.GONE);
			expendListRuleLine.setVisibility(View.GONE);
			expendListRule.setVisibility(View.GONE);
			if(money<=0){
				button.setEnabled(false);
				button.setBackgroundResource(R.mipmap.team_expend_invalid);
			}else{
				button.setEnabled(true);
				button.setBackgroundResource(R.mipmap.team_expend_normal);
			}
		}else {
			moneyEditT.setVisibility(View.GONE);
			expendEdit.setVisibility(View.VISIBLE);
			expendListRuleLine.setVisibility(View.VISIBLE);
			expendListRule.setVisibility(View.VISIBLE);
			if(money>0 && hasPickedMembers()){
				button.setEnabled(true);
				button.setBackgroundResource(R.mipmap.team_expend_normal);
			}else{
				button.setEnabled(false);
				button.setBackgroundResource(R.mipmap.team_expend_invalid);
			}
		}
		amount.setText("￥"+FbUtils.setTwoFloat(money));
	}
	/**
	 * The picked list comes back inside the Bundle extra "intent_key", under "bundle_key". The
	 * field is then pointed at that list and the adapter re-set, and the button is re-evaluated
	 * from the personal amount field.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Dictionary.RESULT_CODE){
			Bundle bd=data.getBundleExtra("intent_key");
			this.teamMemberInfoCallback.clear();
			this.teamMemberInfoCallback=(List<TeamMemberDao>) bd.getSerializable("bundle_key");
			adapter.reSet(teamMemberInfoCallback);
			hasPickedMembers();
			String mon = expendEdit.getText().toString().trim();
			if(mon.equals(".")||TextUtils.isEmpty(mon)){
				setButton(0);
			}else{
				double money = Double.parseDouble(mon);
				setButton(money);
			} 
		}
	}
	/*
	 * 对于球队成员扣费金额的判断
	 */
	private boolean hasPickedMembers(){
		// True when one or more members are picked; an empty list is false.
		if(teamMemberInfoCallback.size()>0){
			return true;
		}else{
			return false;
		}
	}
}
