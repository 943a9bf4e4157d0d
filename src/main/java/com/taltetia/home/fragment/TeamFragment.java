/*
 * Hosts the team manager page and the activity page as two pages of a swipeable pager, with a tab
 * header for each and an underline bar half the screen wide. Tapping a header moves the pager,
 * selecting a page recolours the headers, and scroll callbacks animate the underline. Setup runs
 * once, on the first onResume, in the order initValue, initWidget, initListener, initData.
 */
package com.taltetia.home.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.base.adapter.BaseVpAdapter;
import com.taltetia.util.DipUtil;
import com.taltetia.util.Tools;
import com.taltetia.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/****
 * 队伍-管理 fragment
 * **/
public class TeamFragment extends FbBaseFragment implements ViewPager.OnPageChangeListener {
    private RelativeLayout rlManager;
    private RelativeLayout rlActivity;
    private TextView tvManager;
    private TextView tvActivity;
    /**
     * 管理 fragment
     */
    private MyTeamManagerFragment managerFragment;
    /**
     * 赛事 fragment
     */
    private MyTeamActivityFragment activityFragment;
    private CustomViewPager viewPage;
    private List<FbBaseFragment> list;
    private View testLine;
    private int screenWidth;
    private LinearLayout.LayoutParams params;
    private int currentPage;
    int offset;
    Animation animation;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_team;
    }

    @Override
    protected void initValue() {
        super.initValue();
        // The order in this list sets the page index, 0 for manager and 1 for activity, which the
        // header click handlers and onPageSelected rely on.
        managerFragment = new MyTeamManagerFragment();
        activityFragment = new MyTeamActivityFragment();
        list = new ArrayList<>();
        list.add(managerFragment);
        list.add(activityFragment);
        screenWidth = Tools.getScreenWidth(getActivity());
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        rlManager = (RelativeLayout) findViewById(R.id.team_relativeL_manager);
        rlActivity = (RelativeLayout) findViewById(R.id.team_relativeL_activity);
        tvManager = (TextView) findViewById(R.id.team_textV_manager);
        tvActivity = (TextView) findViewById(R.id.team_textV_activity);
        viewPage = (CustomViewPager) findViewById(R.id.myTeam_viewP);
        viewPage.setOnPageChangeListener(this);
        viewPage.setPagingEnabled(true);
        // With only two pages, a limit of 2 keeps both child fragments attached, so the manager
        // page keeps its loaded data while the other page is shown.
        viewPage.setOffscreenPageLimit(2);
        testLine = findViewById(R.id.test_line);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The underline covers one header: on a 1080 px wide screen it is 540 px wide and 2 dp
        // tall.
        params.width = screenWidth / 2;
        params.height = DipUtil.dip2px(getActivity(),2);
        testLine.setLayoutParams(params);


    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFirst) {
            initValue();
            initWidget();
            initListener();
            initData();
            isFirst = false;
        }
    }

    protected void initListener() {
        super.initListener();

        rlManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPage.setCurrentItem(0);
            }
        });

        rlActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPage.setCurrentItem(1);
            }
        });

    }

    @Override
    public void refreshUI(int id, MSG msg) {

    }

    protected void initData() {
        super.initData();
        // The pages are nested fragments, so they need the child fragment manager rather than the
        // activity's.
        viewPage.setAdapter(new BaseVpAdapter(getChildFragmentManager(), list));
        // currentPage starts at 0 and is then updated by onPageSelected.
        viewPage.setCurrentItem(currentPage);
    }

    @Override
    public String getIdentification() {
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The swipe offset is halved because the bar travels half the screen between the two
        // headers. For example, halfway from page 0 on a 1080 px wide pager gives 540 px and an
        // offset of 270.
        offset = positionOffsetPixels / 2;
        if (position == 0 && offset != 0) {
            // These two branches animate from the offset back to 0, so with fillAfter the bar
            // comes to rest under the first header.
            animation = new TranslateAnimation(offset, 0, 0, 0);
        } else if (viewPage.getCurrentItem() == 0) {
            animation = new TranslateAnimation(offset, 0, 0, 0);
        } else {
            // In every other case the bar is held at half the screen width, under the second
            // header.
            animation = new TranslateAnimation(screenWidth / 2, screenWidth / 2, 0, 0);
        }

        // 显示动画停留的位置由动画的fillAfter属性决定
        animation.setFillAfter(true);
        animation.setDuration(300);
        testLine.startAnimation(animation);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        viewPage.setCurrentItem(position);
        switch (position) {
            case 0:
                // The selected header turns green and the other turns gray.
                tvManager.setTextColor(getResources().getColor(R.color.green_6d9c0b));
                tvActivity.setTextColor(getResources().getColor(R.color.gray_939393));
                break;
            case 1:
                tvActivity.setTextColor(getResources().getColor(R.color.green_6d9c0b));
                tvManager.setTextColor(getResources().getColor(R.color.gray_939393));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
