/*
 * Records attendance for one team activity. It pages through the team's members from the server,
 * builds one attendance record per member, lets the list rows toggle present and late flags, and
 * posts all records in one request. memberListData feeds the adapter, and
 * attendanceRequest.attendances holds each member's record at the same index, so the two lists are
 * cleared together on a fresh load and appended together on later pages. A successful save sets
 * the result code and closes the screen.
 */
package com.taltetia.myteam.teaminfo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.myteam.teaminfo.adapter.AttendanceDetailAdapter;
import com.taltetia.myteam.teaminfo.dao.CreateAttendanceRequest;
import com.taltetia.myteam.teaminfo.dao.QqzqAttendance;
import com.taltetia.myteam.teaminfo.dao.TeamMemberListDao;
import com.taltetia.util.DateTimeUtil;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

/**
 * 出勤详情界面
 */
public class AttendanceDetailActivity extends FbBaseActivity{
    private PullToRefreshListView listV;
    private TextView teamInfoHeader;
    private RelativeLayout relativeRight;
    private TextView textRight;
    private AttendanceDetailAdapter adapter;    //用户详情适配器

    private ActivityResponseDao activityData;    //活动列表的实体
    private List<TeamMemberListDao> memberListData;    //球队详情的列表实体
    private CreateAttendanceRequest attendanceRequest;    //出勤记录,与memberListData按位置对应
    /** Sent as the "offset" parameter: the row offset, stepped by limit per pull-up. */
    private int page;
    /**
     * Page size, and also the threshold that queryData uses to decide whether more rows may exist.
     */
    private int limit = 10;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_attendance_detail;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("出勤维护");

        // The activity passed in supplies the team id for the member query, the activity id for
        // the records and the save URL, and the header text. initData and queryData read it
        // without a null check, so the caller must provide it.
        activityData = (ActivityResponseDao) getIntent().getSerializableExtra("intent_key");
        memberListData = new ArrayList<>();
        attendanceRequest = new CreateAttendanceRequest();
        attendanceRequest.attendances = new ArrayList<>();
        adapter = new AttendanceDetailAdapter(mContext,memberListData,null);

        relativeRight = getRelativeLayout(R.id.rel_right);
        relativeRight.setVisibility(View.VISIBLE);
        // The fourth child of the title bar's right-hand layout serves as the text button, so this
        // depends on that layout's child order.
        textRight = (TextView) relativeRight.getChildAt(3);
        textRight.setTextColor(getResources().getColor(R.color.white));
        textRight.setText("保存");
        textRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        listV = (PullToRefreshListView) findViewById(R.id.attendance_count_listV);
        teamInfoHeader = (TextView) findViewById(R.id.team_info_textV);
        listV.setAdapter(adapter);
        // Only pull-up is enabled, so pulling loads further pages; queryData switches to DISABLED
        // once a short page arrives.
        listV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        relativeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttendance();
            }
        });
        //设置刷新和加载更多监听器
        listV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    final PullToRefreshBase<ListView> refreshView) {
                // Restarting at offset 0 makes the next successful response clear both lists
                // before appending.
                page = 0;
                queryData();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // The offset advances before the request, and the callbacks subtract limit again
                // if it fails; for example 20 becomes 30 and falls back to 20.
                page += limit;
                queryData();
            }
        });

        listV.getLoadingLayoutProxy().setPullLabel("");
        listV.getLoadingLayoutProxy().setLoadingDrawable(null);

        listV.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {


            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) listV.getLoadingLayoutProxy();
                if (PullToRefreshBase.Mode.PULL_FROM_START == listV.getCurrentMode()) {
                    mLoadingLayoutProxy.setPullLabel("");
                    mLoadingLayoutProxy.setReleaseLabel("下拉刷新");
                    mLoadingLayoutProxy.setRefreshingLabel("正在刷新...");
                } else if (PullToRefreshBase.Mode.PULL_FROM_END == listV.getCurrentMode()) {
                    mLoadingLayoutProxy.setPullLabel("");
                    mLoadingLayoutProxy.setReleaseLabel("上拉加载");
                    mLoadingLayoutProxy.setRefreshingLabel("正在加载...");
                }
            }
        });

        listV.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    protected void initData(Bundle onSavedInstance) {
        super.initData(onSavedInstance);
        teamInfoHeader.setText(activityData.actaddress+" "+ DateTimeUtil.format(activityData.actdatetime,"yyyy年MM月dd日"));
        queryData();
    }

    /**
     * 查询数据
     */
    private void queryData(){
        Map<String,String> param = new HashMap<>();
        // offset counts rows, not pages: the third page is requested with offset 20 and limit 10.
        param.put("offset",page+"");
        param.put("limit",limit+"");
        HttpControl http = new HttpControl(mContext);
        http.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.QUIT_TEAM_MEMBERS,activityData.teamid), param,true, TeamMemberListDao.class, new HttpControl.IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                listV.onRefreshComplete();
                if(isSuccess){
                    // An offset of 0 means a fresh load, so the old rows and their records are
                    // dropped together to keep their indexes aligned.
                    if(page==0){
                        memberListData.clear();
                        attendanceRequest.attendances.clear();
                    }
                    List<TeamMemberListDao> info = (List<TeamMemberListDao>) message;
                    memberListData.addAll(info);
                    // Each new member gets a record tied to this activity and team, with
                    // hasattendance and islate left as the new object sets them until the rows
                    // toggle them.
                    for (TeamMemberListDao member : info) {
                        QqzqAttendance attendance = new QqzqAttendance();
                        attendance.actidl = activityData.id;
                        attendance.teamid = activityData.teamid;
                        attendance.userid = member.userid;
                        attendance.username = member.username;
                        attendance.usernickname = member.usernickname;
                        attendanceRequest.attendances.add(attendance);
                    }
                    adapter.reSet(memberListData);
                    // A page shorter than limit means there are no more rows: 7 of 10 disables
                    // pulling, while a full 10 keeps pull-up on.
                    if(info.size()<limit){
                        listV.setMode(PullToRefreshBase.Mode.DISABLED);
                    }else{
                        listV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                }else{
                    // This undoes the pull-up step so a retry asks for the same offset; an offset
                    // of 0 is left as it is.
                    if(page > 0){
                        page -= limit;
                    }
                    ToastUtil.makeToast(mContext, "加载失败");
                }
            }

            @Override
            public void isFailure(String requestBody) {
                listV.onRefreshComplete();
                if(page > 0){
                    page -= limit;
                }
            }
        });
    }

    /**
     * 保存活动出勤情况,成功后返回1002让列表刷新
     */
    private void saveAttendance(){
        HttpControl http = new HttpControl(mContext);
        // Sends the whole attendance list for this activity to a URL built from the activity id,
        // including members whose rows were never toggled.
        http.httpRequest(true, String.format(HttpConstant.ATTENDANCE_RECORD, activityData.id), attendanceRequest, false, null, new HttpControl.IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                if(isSuccess){
                    // Only a successful save sets the result and closes; any other outcome leaves
                    // the screen open with its toggles intact.
                    setResult(Dictionary.RESULT_CODE);
                    finish();
                }
            }

            @Override
            public void isFailure(String requestBody) {

            }
        });
    }

    /**
     * index is a row position and must be below the number of loaded members, or get throws
     * IndexOutOfBoundsException.
     */
    public QqzqAttendance getAttendance(int index){
        return attendanceRequest.attendances.get(index);
    }
    public void setAttendance(int index){
        // Each call flips presence, so two taps restore the earlier value.
        getAttendance(index).hasattendance = !getAttendance(index).hasattendance;
    }
    public void setLate(int index){
        // Lateness flips independently of presence; nothing here ties one to the other.
        getAttendance(index).islate = !getAttendance(index).islate;
    }

}
