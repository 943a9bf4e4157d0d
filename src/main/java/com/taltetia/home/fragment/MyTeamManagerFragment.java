/*
 * Shows the user's teams in a grid and their activities in a paged list inside one pull-to-refresh
 * scroll view, filled by two independent HTTP GET requests. Each callback marks its request as
 * finished and updates its own section. It then calls dataLoad, which ends the refresh indicator
 * only once both requests are done, and notDataShow, which swaps in the empty-state view when both
 * sections came back empty. Setup runs once, on the first onResume, in the order initValue,
 * initWidget, initListener, initData, because the widgets are bound to adapters created in
 * initValue.
 */
package com.taltetia.home.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshCustomScrollView;
import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.chat.utils.CacheUserInfo;
import com.taltetia.home.adapter.MyTeamActivityAdapter;
import com.taltetia.home.adapter.MyTeamAdapter;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.activity.CreateTeamActivity;
import com.taltetia.myteam.activity.SeekTeamActivity;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.myteam.activitydetail.activity.ActivityDetailActivity;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.ScrollGridView;
import com.taltetia.view.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.HttpConstant;

/****
 * 首页-管理 fragment
 * **/
public class MyTeamManagerFragment extends FbBaseFragment {


    private PullToRefreshCustomScrollView scrollV;
    private ScrollGridView gridView;
    private ScrollListView listView;
    private MyTeamAdapter myTeamAdapter;
    private List<MyTeamResponseDao> myTeamList;
    private ArrayList<ActivityResponseDao> myTeamActivityList;
    /**
     * Server offset for the activity list. It moves in steps of 10 to match limit, is reset to 0
     * by a full refresh, and is stepped back by 10 when a page request fails.
     */
    private int page;
    private int limit = 10;
    private MyTeamActivityAdapter myTeamActivityAdapter;
    private LinearLayout myteamLinearL;
    private LinearLayout activityLinearL;
    /**
     * Completion flags read by dataLoad. A refresh clears them first, and each request's success
     * and failure callbacks set its flag back to true.
     */
    private boolean myteamLoaded;
    private boolean activityLoaded;
    /**
     * Static, so it is shared by every instance of this fragment; when it is true at resume,
     * offset 0 is reloaded for both sections and the flag is cleared.
     */
    public static boolean refreshManager;
    private Button createBtn;
    private Button queryBtn;
    private RelativeLayout notData;
    /**
     * Both start true so that notDataShow keeps the scroll view visible while the other request
     * has not yet answered; a section only counts as empty after its own request returns no items.
     */
    private boolean hasMyteam =true;
    private boolean hasActivity =true;
    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_team_manage;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(refreshManager){
            page = 0;
            getInternalActivity();
            getMyTeam();
            refreshManager=false;
        }

        // isFirst guards the one-time setup, so returning to this fragment does not rebuild
        // adapters or reissue the initial requests.
        if (isFirst) {
            isFirst = false;
            initValue();
            initWidget();
            initListener();
            initData();
        }

    }

    protected void initValue() {
        super.initValue();

        myTeamList = new ArrayList<>();
        // The adapters start with empty lists; later responses are handed to them through reSet.
        myTeamAdapter = new MyTeamAdapter(getActivity(), myTeamList, null);
        myTeamActivityList = new ArrayList<>();
        myTeamActivityAdapter = new MyTeamActivityAdapter(getActivity(), myTeamActivityList, null);

    }

    protected void initWidget() {
        super.initWidget();
        scrollV = (PullToRefreshCustomScrollView) findViewById(R.id.team_manage_scrollV);
        // Both pull directions start enabled; getInternalActivity later drops pull-up once a page
        // comes back empty.
        scrollV.setMode(PullToRefreshBase.Mode.BOTH);
        gridView = (ScrollGridView) findViewById(R.id.myteam_gridV);
        listView = (ScrollListView) findViewById(R.id.myteam_activity_listV);
        myteamLinearL = (LinearLayout) findViewById(R.id.myteam_linearL);
        activityLinearL = (LinearLayout) findViewById(R.id.activity_linearL);
        notData = (RelativeLayout) findViewById(R.id.not_team_root);
        createBtn= (Button) findViewById(R.id.create_team_button);
        queryBtn= (Button) findViewById(R.id.query_team_button);
        // Both the empty-state view and the content stay hidden until the first response lets
        // notDataShow pick one.
        notData.setVisibility(View.GONE);
        scrollV.setVisibility(View.GONE);
        gridView.setAdapter(myTeamAdapter);
        listView.setAdapter(myTeamActivityAdapter);

    }

    protected void initListener() {
        super.initListener();

        scrollV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Offset 0 makes the activity callback clear the list rather than append, so a
                // pull-down replaces both sections.
                page = 0;
                activityLoaded = false;
                myteamLoaded=false;
                getMyTeam();
                getInternalActivity();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // For example, after the first page at offset 0, a pull-up requests offset 10 with
                // limit 10 and appends the result.
                page += 10;
                // Only activities are re-fetched, so myteamLoaded keeps its earlier true value and
                // dataLoad waits on this request alone.
                activityLoaded = false;
                getInternalActivity();
            }
        });
        // The pull label is blanked and the loading drawable removed, so only the release and
        // refreshing texts set below appear.
        scrollV.getLoadingLayoutProxy().setPullLabel("");
        scrollV.getLoadingLayoutProxy().setLoadingDrawable(null);
        scrollV.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
                                    PullToRefreshBase.State state,  PullToRefreshBase.Mode direction) {
                // Labels are rewritten on each pull event to match the direction: pulling from the
                // top says refresh, and pulling from the bottom says load more.
                LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) scrollV.getLoadingLayoutProxy();
                if(PullToRefreshBase.Mode.PULL_FROM_START == scrollV.getCurrentMode()) {
                    mLoadingLayoutProxy.setPullLabel("");
                    mLoadingLayoutProxy.setReleaseLabel("下拉刷新");
                    mLoadingLayoutProxy.setRefreshingLabel("正在刷新...");
                } else if(PullToRefreshBase.Mode.PULL_FROM_END == scrollV.getCurrentMode()) {
                    mLoadingLayoutProxy.setPullLabel("");
                    mLoadingLayoutProxy.setReleaseLabel("上拉加载");
                    mLoadingLayoutProxy.setRefreshingLabel("正在加载...");
                }
            }
        });
        // Turns off the inner ScrollView's overscroll effect, leaving the pull-to-refresh header
        // and footer as the only edge feedback.
        scrollV.getRefreshableView().setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked team travels under the extra key intent_key, so MyTeamResponseDao
                // must be Serializable or Parcelable for putExtra to accept it.
                MyTeamResponseDao dao= (MyTeamResponseDao) parent.getItemAtPosition(position);
                Intent intent=new Intent(getActivity(), TeamInfoActivity.class);
                intent.putExtra("intent_key",dao);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityResponseDao data= (ActivityResponseDao) parent.getItemAtPosition(position);
                Intent intent=new Intent(getActivity(), ActivityDetailActivity.class);
                intent.putExtra("intent_key",data);
                startActivity(intent);
            }
        });

        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,CreateTeamActivity.class);
                context.startActivity(intent);
            }
        });
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,SeekTeamActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public void refreshUI(int id, MSG msg) {

    }

    protected void initData() {
        super.initData();
        getInternalActivity();
        getMyTeam();
    }

    private void getMyTeam() {
        HttpControl control = new HttpControl(getActivity());
        // The stored user name is formatted into the TEAM_MEMBERS URL template.
        String loginName = FbSharedP.getString(getActivity(), "user_name");
        String url = String.format(HttpConstant.TEAM_MEMBERS, loginName);
        control.httpGet(true, OkHttpRequest.Method.METHOD_GET, url, null, true, MyTeamResponseDao.class, new HttpControl.IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                // Set before the success check so that a request that answers but fails still
                // counts as finished for dataLoad.
                myteamLoaded = true;
                if (isSuccess) {
                    // The response replaces the list reference. If the request is unsuccessful,
                    // the list, hasMyteam and the grid all keep their previous state.
                    myTeamList = (List<MyTeamResponseDao>) message;

                    if(myTeamList!=null&&myTeamList.size()!=0){
                        // Each returned team is stored through CacheUserInfo before the grid is
                        // refreshed.
                        CacheUserInfo cacheUser=new CacheUserInfo(context);
                        for (int i=0;i<myTeamList.size();i++){
                          cacheUser.setTeamData(myTeamList.get(i));
                        }
                        hasMyteam =true;
                        myteamLinearL.setVisibility(View.VISIBLE);
                        myTeamAdapter.reSet(myTeamList);
                    }else {
                        hasMyteam =false;
                        myteamLinearL.setVisibility(View.GONE);
                    }
                }
                dataLoad();
                notDataShow();
            }

            @Override
            public void isFailure(String url) {
                myteamLoaded = true;
                dataLoad();
                notDataShow();
            }
        });

    }

    private void getInternalActivity() {

        Map<String, String> param = new HashMap<>();
        // Offset and limit go as string query parameters, for example offset 10 and limit 10 for
        // the second page.
        param.put("offset", page + "");
        param.put("limit", limit + "");
        HttpControl control = new HttpControl(getActivity());
        control.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.CURRENT_USER_ACTIVITY, param, true, ActivityResponseDao.class, new HttpControl.IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                activityLoaded = true;
                if (isSuccess) {
                    activityLinearL.setVisibility(View.VISIBLE);
                    hasActivity =true;
                    // At offset 0 the old items are dropped, so a full refresh replaces the list
                    // instead of duplicating it.
                    if (page == 0) {
                        myTeamActivityList.clear();
                    }
                    ArrayList<ActivityResponseDao> data = (ArrayList<ActivityResponseDao>) message;
                    myTeamActivityList.addAll(data);
                    if(myTeamActivityList!=null&&myTeamActivityList.size()!=0){
                        // Only a page with no items turns off pull-up. For example, with 25
                        // activities, offsets 0, 10 and 20 return 10, 10 and 5 items and keep
                        // BOTH, and offset 30 returns none and switches to PULL_FROM_START.
                        if (data == null || data.size() == 0) {
                            scrollV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            scrollV.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        myTeamActivityAdapter.reSet(myTeamActivityList);
                    }else {
                        // The section is hidden only when the accumulated list is empty, which on
                        // a first page means the user has no activities.
                        hasActivity =false;
                        activityLinearL.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.makeToast(context, "加载失败");
                    // Stepping back lets the next pull-up retry the same page; offset 0 is left at
                    // 0.
                    if (page > 0) {
                        page -= 10;
                    }
                }
                dataLoad();
                notDataShow();
            }

            @Override
            public void isFailure(String url) {
                activityLoaded = true;
                if (page > 0) {
                    page -= 10;
                }
                dataLoad();
                notDataShow();
            }
        });

    }

    /**
     * The empty-state view replaces the scroll view only when both sections are known to be empty;
     * otherwise the content is shown.
     */
    private void notDataShow() {
        System.out.println("myteam"+hasMyteam+"activityB"+hasActivity);
        if(!hasMyteam&&!hasActivity){
            notData.setVisibility(View.VISIBLE);
            scrollV.setVisibility(View.GONE);
        }else {
            notData.setVisibility(View.GONE);
            scrollV.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 两项数据都加载完后结束刷新
     */
    private void dataLoad() {
        // Pull-up clears only activityLoaded, so in that case the refresh ends as soon as the
        // activity request returns.
        if (myteamLoaded && activityLoaded) {
            scrollV.onRefreshComplete();
        }
    }

    @Override
    public String getIdentification() {
        return null;
    }
}
