/*
 * Shows a team's dues ledger: the team wallet balance, the current user's own balance and the sum
 * of all members' balances, with links to wallet detail screens and to recording an expense or
 * income. Loading runs initValue, which reads the team from the intent, then initData, which calls
 * getTeamBalance; that reloads the team and only then calls queryTeamMembers, whose result feeds
 * the adapter and then setTeamInfo and setMyBalance. The expense and income screens are opened for
 * a result. When one returns RESULT_CODE, the same load chain runs again for the returned team id,
 * or this screen closes if no id came back.
 */
package com.taltetia.myteam.teaminfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.myteam.teaminfo.adapter.TeamDuesAdapter;
import com.taltetia.myteam.teaminfo.dao.TeamMemberDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.MyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

/*
 * 球队信息界面队费记账本界面
 */
public class TeamDuesActivity extends FbBaseActivity {

	private PullToRefreshListView listV;
	private TeamDuesAdapter adapter;
	/**
	 * Member roster from the server. It is replaced as a whole on each reload and handed as a
	 * Serializable to the expense and income screens.
	 */
	private List<TeamMemberDao> teamMemberInfo;
	private RelativeLayout publicRl;
	private RelativeLayout memberRl;
	private ImageView expend;
	private ImageView income;

	/**
	 * Starts as the team passed in the intent and is replaced by the server copy once
	 * getTeamBalance succeeds.
	 */
	private MyTeamResponseDao data;
	private TextView publicTv;
	private TextView memberTv;
	private TextView teamTv;
	private TextView teamNameTv;
	
	/**
	 * Sum of every member's personal balance, recomputed from zero on each setMyBalance call.
	 */
	private double personAmount;

	private int page;// 页面

	private int limit = 15;// 每页条数

	/**
	 * Bundle keys that TeamExpendActivity uses to read the team and roster sent from here.
	 */
	public static final String TEAM_DATA = "teamData";
	public static final String TEAM_MEMBER_LIST = "teamMemberList";
	private boolean myExist;
	private MyDialog dialog;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_team_dues;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("队费记账本");
		teamMemberInfo = new ArrayList<TeamMemberDao>();
		adapter = new TeamDuesAdapter(mContext, teamMemberInfo, null);
		data = (MyTeamResponseDao) getIntent().getSerializableExtra(
				"intent_key");
		dialog=new MyDialog();
		dialog.setColorTitle(R.color.gray_d2d2d2);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		listV = (PullToRefreshListView) findViewById(R.id.dues_listV);
		publicRl = (RelativeLayout) findViewById(R.id.dues_public_relativeL);
		memberRl = (RelativeLayout) findViewById(R.id.dues_member_relativeL);
		expend = (ImageView) findViewById(R.id.dues_expend);
		income = (ImageView) findViewById(R.id.dues_income);
		publicTv = (TextView) findViewById(R.id.dues_public_textV);
		memberTv = (TextView) findViewById(R.id.dues_member_textV);
		teamTv = (TextView) findViewById(R.id.dues_team_list);
		teamNameTv = (TextView) findViewById(R.id.dues_team_name);
		// Pull-to-refresh is off, so the list only changes through the getTeamBalance reload
		// chain.
		listV.setMode(PullToRefreshBase.Mode.DISABLED);
		listV.setAdapter(adapter);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		publicRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						TeamPublicWalletDetailActivity.class);
				intent.putExtra("intent_key", data.id);
				startActivity(intent);
			}
		});
		memberRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						TeamPersonWalletDetailActivity.class);
				intent.putExtra("intent_key", data.id);
				startActivity(intent);
			}
		});
		expend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a user whose DataManage.qqId equals the team leader's qqid gets to the
				// expense screen; anyone else sees the no-permission dialog.
				if(data.teamleaderqqid.equals(DataManage.qqId)){
					Intent intent = new Intent(mContext, TeamExpendActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(TEAM_DATA, data);
					bundle.putSerializable(TEAM_MEMBER_LIST, (Serializable) teamMemberInfo);
					intent.putExtra("bundle_key", bundle);
					// Started for a result so onActivityResult can reload the balances after an
					// entry is saved.
					startActivityForResult(intent, Dictionary.REQUEST_CODE);
				}else{
					dialog.simpleDialog(mContext, "你没有权限录入,队长和管理员可操作");
				}
			}
		});
		income.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.teamleaderqqid.equals(DataManage.qqId)){
					Intent intent = new Intent(mContext, TeamIncomeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(TEAM_DATA, data);
					bundle.putSerializable(TEAM_MEMBER_LIST, (Serializable) teamMemberInfo);
					intent.putExtra("bundle_key", bundle);
					startActivityForResult(intent, Dictionary.REQUEST_CODE);
				}else{
					dialog.simpleDialog(mContext, "你没有权限录入,队长和管理员可操作");
				}
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		// The team name comes from the intent copy right away, because the server copy arrives
		// asynchronously.
		getTeamBalance(data.id);
		teamNameTv.setText(data.teamname);
	}
	/*
	 * 获取球队余额
	 */
	private void getTeamBalance(final int id) {
		// The member query is issued only inside the success callback, so setTeamInfo always reads
		// the team just fetched. On failure nothing on screen changes.
		HttpControl control = new HttpControl(mContext);
		control.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.GET_TEAM_INFO, id), null, false, MyTeamResponseDao.class,
				new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							data = (MyTeamResponseDao) message;
							queryTeamMembers(id);
						}
					}

					@Override
					public void isFailure(String requestBody) {
					}
				});
	}
	/*
	 * 设置球队信息
	 */
	private void setTeamInfo(){
		// A negative userId means the user's profile is not loaded yet. It is fetched first so
		// setMyBalance can match the user in the roster.
		if(DataManage.userId<0){
			DataManage.getPersonInfo(mContext, new DataManage.IUserInfo() {
				@Override
				public void callBack(PersonInfoDao userInfo) {
					setMyBalance();
				}
			});
		}else{
			setMyBalance();
		}
		publicTv.setText("余额￥" + FbUtils.setTwoFloat(data.teambalance));
	}
	/*
	 * 设置我的余额
	 */
	private void setMyBalance(){
		// Reset before summing because this runs again after every reload. Example: balances 10.5,
		// 0 and 4.5, with the user holding the 0 entry, give a total of 15.0 and "我的余额￥0.00".
		personAmount=0.0;
		myExist=false;
		for(int i=0;i<teamMemberInfo.size();i++){
			personAmount+=teamMemberInfo.get(i).personalbalance;
			if(teamMemberInfo.get(i).userid==DataManage.userId){
				memberTv.setText("我的余额￥" + FbUtils.setTwoFloat(teamMemberInfo.get(i).personalbalance));
				myExist=true;
			}
		}
		// A user who is not in the roster is shown a zero balance instead of keeping stale text.
		if(!myExist){
			memberTv.setText("我的余额￥0.00");
		}
		if(personAmount==0.0){
			teamTv.setText("球员队费余额 合计￥" + FbUtils.setTwoFloat(0.00));
		}else{
			teamTv.setText("球员队费余额 合计￥" + FbUtils.setTwoFloat(personAmount));
		}
	}
	
	/*
	 * 获取球队成员列表
	 */
	private void queryTeamMembers(final int id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", page + "");// 页数
		param.put("limit", limit + "");// 每页条目
		HttpControl control = new HttpControl(mContext);
		// The response is cast to a List below, so this call is expected to deliver a list of
		// TeamMemberDao.
		control.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.QUIT_TEAM_MEMBERS, id), null, true, TeamMemberDao.class,
				new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							// The field gets a new list, so the adapter is re-set to keep it
							// pointing at the same data.
							teamMemberInfo = (List<TeamMemberDao>) message;
							adapter.reSet(teamMemberInfo);
							setTeamInfo();
						}
					}

					@Override
					public void isFailure(String requestBody) {
					}
				});
	}
	/**
	 * The Intent parameter hides the field named data. An absent id defaults to -1, which closes
	 * this screen; a valid id reloads the team and roster.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Dictionary.RESULT_CODE){
			int id=data.getIntExtra("intent_key", -1);
			if(id<0){
				this.finish();
			}else{
				getTeamBalance(id);
			}
		}
	}
}
