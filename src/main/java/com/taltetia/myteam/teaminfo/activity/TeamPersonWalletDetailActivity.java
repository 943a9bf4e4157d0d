/*
 * Shows a team's member-fee ledger as two swipeable fragment pages under two tab labels with a
 * sliding underline. initValue builds both fragments and gives them one argument bundle holding
 * the team id from "intent_key", then wraps them in BaseVpAdapter; a negative id finishes the
 * activity. Tab taps and page selection both go through setShowFragment, which moves the pager and
 * recolours the labels, while onPageScrolled animates the underline from the scroll offset.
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
import com.taltetia.myteam.teaminfo.fragment.TeamWalletMyDetailFragment;
import com.taltetia.myteam.teaminfo.fragment.TeamWalletPersonDetailFragment;
import com.taltetia.util.DipUtil;
import com.taltetia.util.Tools;
import com.taltetia.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/** 
 * 球员会费收支明细
 */  
public class TeamPersonWalletDetailActivity extends FbBaseActivity implements ViewPager.OnPageChangeListener{

    private CustomViewPager viewPager;
    private TextView myTv;                          //个人流水
    private TextView memberTv;                      //成员流水
    private View tabLine;                           //底部指示线
    private List<FbBaseFragment> list;
    /**缓存Fragment*/
    private BaseVpAdapter adapter;
    private LinearLayout.LayoutParams params;
    public int teamId;
    /**
     * Read once in initValue; sets the underline width and the second tab's position.
     */
    private int screenWidth; //屏幕宽度
    
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_team_person_wallet_detail;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        
        setTitle("球员会费收支明细");
        
        TeamWalletMyDetailFragment myFragment = new TeamWalletMyDetailFragment();
        TeamWalletPersonDetailFragment personFragment = new TeamWalletPersonDetailFragment();
        list = new ArrayList<FbBaseFragment>();
        list.add(myFragment);
        list.add(personFragment);
        
        adapter = new BaseVpAdapter<FbBaseFragment>(getSupportFragmentManager(), list);
        screenWidth = Tools.getScreenWidth(mContext);
        // A missing extra yields the -1 default, which the check below treats as invalid.
        teamId = getIntent().getIntExtra("intent_key", -1);
        if(teamId < 0) {
            finish();
        }
        Bundle bundle = new Bundle();
        // One Bundle instance with the team id under "FRAGMENT_KEY" is shared by both fragments.
        bundle.putInt("FRAGMENT_KEY", teamId);
        myFragment.setArguments(bundle);
        personFragment.setArguments(bundle);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        
        myTv = (TextView) findViewById(R.id.attendance_admin_textV);
        memberTv = (TextView) findViewById(R.id.attendance_count_textV);
        tabLine = findViewById(R.id.attendance_line);
        // The underline is half the screen wide and 2dp tall, converted to pixels, so it spans
        // exactly one of the two tabs.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = screenWidth / 2;
        params.height = DipUtil.dip2px(mContext, 2);
        tabLine.setLayoutParams(params);
        
        viewPager = (CustomViewPager) findViewById(R.id.attendance_viewP);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate either
        // fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPagingEnabled(true);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        viewPager.setOnPageChangeListener(this);
        myTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowFragment(0);
            }
        });
        memberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowFragment(1);
            }
        });
    }

    /** 
     * 当Fragment切换时，字体变色，底部Line滚动（协助onPageScrolled方法）
     */  
    void setShowFragment(int value) {
        // Accepts 0 or 1; any other value is ignored. The chosen tab turns green and the other
        // gray.
        switch (value) {
        case 0:
            viewPager.setCurrentItem(0);
            myTv.setTextColor(getResources().getColor(R.color.green_6d9c0b));
            memberTv.setTextColor(getResources().getColor(R.color.gray_939393));
            break;
        case 1:
            viewPager.setCurrentItem(1);
            memberTv.setTextColor(getResources().getColor(R.color.green_6d9c0b));
            myTv.setTextColor(getResources().getColor(R.color.gray_939393));
            break;
        }
    }

    /**
     * Half of the current swipe's pixel offset; on a 1080px screen, a 540px drag gives 270.
     */
    int offset;
    Animation animation;                            //向左移动的动画
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        offset = positionOffsetPixels / 2;
        // While on the first page, the line slides from the offset back to 0. Otherwise it is
        // pinned at half the screen width (from and to are equal), under the second tab.
        if(position == 0 && offset != 0){
            animation = new TranslateAnimation(offset, 0, 0, 0);
        } else if(viewPager.getCurrentItem() == 0){
            animation = new TranslateAnimation(offset,0,0,0);
        } else {
            animation = new TranslateAnimation(screenWidth/2, screenWidth/2, 0, 0);
        }
        // Fill-after keeps the line at the end position; each scroll callback starts a new 300ms
        // animation that replaces the previous one.
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabLine.startAnimation(animation);
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the label colours in step when the page changes by swiping rather than by a tab
        // tap.
        setShowFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
