/*
 * Hosts two tab pages for a team's attendance, an admin page and an attendance-rate page, in a
 * swipeable pager. Both fragments receive the same Bundle holding the team passed in by the
 * caller. Tapping a tab moves the pager. Selecting a page, by tap or swipe, recolours the tabs
 * through setShowFragment, and scroll callbacks slide the underline beneath them.
 */
package com.taltetia.myteam.teaminfo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.base.adapter.BaseVpAdapter;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.teaminfo.fragment.TeamAttendanceAdminFragment;
import com.taltetia.myteam.teaminfo.fragment.TeamAttendanceCountFragment;
import com.taltetia.util.DipUtil;
import com.taltetia.util.Tools;
import com.taltetia.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 *球队出勤管理界面
 */
public class TeamAttendanceActivity extends FbBaseActivity implements ViewPager.OnPageChangeListener {
    private TextView adminTv;//管理员tab
    private TextView countTv;//出勤率tab
    private View tabLine;    //tab下的线
    private CustomViewPager viewPager;
    private BaseVpAdapter adapter;

    private int screenWidth;
    private List<FbBaseFragment> list;
    private LinearLayout.LayoutParams params;
    Animation animation;
    /**
     * Half of the pager's pixel scroll offset, recomputed on every scroll callback.
     */
    int offset;
    private MyTeamResponseDao teamInfo;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_team_attendance;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("球队出勤");

        teamInfo = (MyTeamResponseDao) getIntent().getSerializableExtra("intent_key");
        TeamAttendanceAdminFragment adminFragment = new TeamAttendanceAdminFragment();
        Bundle bundle = new Bundle();
        // One Bundle is shared by both fragments, so each reads the team under "bundle_key".
        bundle.putSerializable("bundle_key",teamInfo);
        adminFragment.setArguments(bundle);

        TeamAttendanceCountFragment teamCount = new TeamAttendanceCountFragment();
        teamCount.setArguments(bundle);

        list = new ArrayList<>();
        list.add(adminFragment);
        list.add(teamCount);

        adapter = new BaseVpAdapter(getSupportFragmentManager(), list);
        screenWidth = Tools.getScreenWidth(mContext);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        adminTv = (TextView) findViewById(R.id.attendance_admin_textV);
        countTv = (TextView) findViewById(R.id.attendance_count_textV);
        tabLine = findViewById(R.id.attendance_line);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The underline spans one of the two tabs: half the screen width and 2 dp tall, for
        // example 540 px wide on a 1080 px screen.
        params.width = screenWidth / 2;
        params.height = DipUtil.dip2px(mContext, 2);
        tabLine.setLayoutParams(params);

        viewPager = (CustomViewPager) findViewById(R.id.attendance_viewP);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);//preload all children views
        viewPager.setPagingEnabled(true);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        viewPager.setOnPageChangeListener(this);
        adminTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowFragment(0);
            }
        });
        countTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowFragment(1);
            }
        });
    }

    /**
     * The chosen tab turns green and the other turns gray; an index other than 0 or 1 changes
     * nothing.
     */
    void setShowFragment(int index) {
        // 0:管理员   1:出勤率
        switch (index) {
            case 0:
                viewPager.setCurrentItem(0);
                adminTv.setTextColor(this.getResources().getColor(R.color.green_6d9c0b));
                countTv.setTextColor(this.getResources().getColor(R.color.gray_939393));
                break;
            case 1:
                viewPager.setCurrentItem(1);
                countTv.setTextColor(this.getResources().getColor(R.color.green_6d9c0b));
                adminTv.setTextColor(this.getResources().getColor(R.color.gray_939393));
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Halving the pixel offset maps a full page swipe onto one tab width when the pager is as
        // wide as the screen; for example, 1080 px scrolled becomes 540.
        offset = positionOffsetPixels / 2;

        // While leaving or resting on the first page, the line starts shifted right by offset and
        // slides back to 0. For example, halfway through a swipe on a 1080 px screen it starts 270
        // px to the right.
        if (position == 0 && offset != 0) {
            animation = new TranslateAnimation(offset, 0, 0, 0);
        } else if (viewPager.getCurrentItem() == 0) {
            animation = new TranslateAnimation(offset, 0, 0, 0);
        } else {
            // Otherwise the line is held over the right half, starting and ending at screenWidth /
            // 2.
            animation = new TranslateAnimation(screenWidth / 2, screenWidth / 2,
                    0, 0);
        }
        animation.setFillAfter(true);        //动画终止时停留在最后一帧，不然会回到没有执行前的状态
        animation.setDuration(300);        //动画持续时间
        // A new animation starts on each scroll callback and replaces the one already running on
        // the line.
        tabLine.startAnimation(animation);
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes also reach setShowFragment here, so the tab colours follow the page however it
        // was changed.
        setShowFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
