/*
 * Hosts MyAlbumFragment, which loads and shows album entries either for a team or for one
 * publisher. The intent extras "intent_key" (team) and "quanquan_id" are copied into the
 * fragment's arguments. The "team_member" flag decides whether a camera button is shown that opens
 * AddAlbumActivity. When that screen returns Dictionary.RESULT_CODE, the fragment's offset is
 * reset and its data fetched again. Leaving through the back key or the back button sets
 * CALL_BACK_REFRESH as this activity's result.
 */
package com.taltetia.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.album.dao.TeamAlbumDao;
import com.taltetia.album.fragment.MyAlbumFragment;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.constant.Dictionary;

import java.util.List;

public class MyAlbumActivity extends FbBaseActivity{
    /**
     * Result code set by onBackPressed, the path taken by both the back key and the header back
     * button.
     */
    public static final int CALL_BACK_REFRESH = 99;

    private MyAlbumFragment  fragment;
    private List<TeamAlbumDao> albumList;
    private MyTeamResponseDao teamInfo;
    private String quanquanId;
    private PullToRefreshListView listView;
    private RelativeLayout relativeRight;
    private ImageView imgRight;

    @Override
    protected int getContentLayoutId() {
        return R.layout.em_activity_chat;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("球队相册");

        teamInfo = (MyTeamResponseDao)getIntent().getSerializableExtra("intent_key");
        quanquanId = getIntent().getStringExtra("quanquan_id");

        boolean isTeamMember = getIntent().getBooleanExtra("team_member", false);
        fragment = new MyAlbumFragment();
        Bundle bundle = new Bundle();
        // Each extra goes into the bundle only when present; the fragment uses the team's id when
        // it is non-zero and otherwise requests by quanquan_id.
        if (teamInfo != null){
            bundle.putSerializable("bundle_key", teamInfo);
        }
        if(isTeamMember){
            showRightLayout();
        }
        if (quanquanId != null){
            bundle.putString("quanquan_id",quanquanId);
        }
        fragment.setArguments(bundle);
        // The fragment's own setup and first fetch run later, in its first onResume.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    private void showRightLayout(){
        relativeRight = getRelativeLayout(R.id.rel_right);
        relativeRight.setVisibility(View.VISIBLE);
        // Index 0 of the right header layout is used as the image button, while AddAlbumActivity
        // uses index 3 of the same layout for its text.
        imgRight = (ImageView) relativeRight.getChildAt(0);
        imgRight.setVisibility(View.VISIBLE);
        imgRight.setImageResource(R.mipmap.album_camera);
        relativeRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(mContext, AddAlbumActivity.class);
                // Same key AddAlbumActivity reads its team object from.
                intent.putExtra("intent_key",teamInfo);
                startActivityForResult(intent, Dictionary.REQUEST_CODE);
            }
        });
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 系统返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed so the result code is set; the method returns
        // false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override public void onBackPressed() {
        setResult(CALL_BACK_REFRESH);
        finish();
    }

    /**
     * 添加相册
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        intent数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child returning Dictionary.RESULT_CODE triggers
        // a reload from offset 0.
        if (resultCode == Dictionary.RESULT_CODE){
            fragment.offset=0;
            fragment.getTeamAlbumData();
        }
    }
}
