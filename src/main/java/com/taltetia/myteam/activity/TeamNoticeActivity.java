/*
 * Shows the team's rules text in an editable field and lets a manager publish changes to the
 * server. The manager flag and team object come from the intent; initData fills the field and,
 * only for managers, shows the publish button and enables editing. setNotice writes the trimmed
 * text into the team object and sends the whole object. A success sets modify, which onBackPressed
 * uses to return the team id with Dictionary.RESULT_CODE.
 */
package com.taltetia.myteam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

public class TeamNoticeActivity extends FbBaseActivity {

    private EditText teamNotice;
    private RelativeLayout relativeRight;
    private TextView textRight;
    private boolean isManager;
    private MyTeamResponseDao data;
    /**
     * Stays true once any publish succeeds, even if a later one fails.
     */
    private boolean modify;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_team_notice;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);

        setTitle("球队章程");
        isManager = getIntent().getBooleanExtra("intent_key", false);
        data = (MyTeamResponseDao) getIntent().getSerializableExtra("team_notice");
        relativeRight = getRelativeLayout(R.id.rel_right);
        // Child 3 of the right title layout is taken to be its text label.
        textRight = (TextView) relativeRight.getChildAt(3);
        textRight.setTextColor(getResources().getColor(R.color.white));
        textRight.setText("发布");
        textRight.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);

        teamNotice = (EditText) findViewById(R.id.team_notice);

    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);

        relativeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNotice();
            }
        });
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData(Bundle onSavedInstance) {
        super.initData(onSavedInstance);
        // Only non-empty rules are copied in, with the cursor placed after the last character.
        if (!TextUtils.isEmpty(data.teamrule)){
            teamNotice.setText(data.teamrule);
            teamNotice.setSelection(data.teamrule.length());
        }
        if (isManager) {
            relativeRight.setVisibility(View.VISIBLE);
        } else {
            relativeRight.setVisibility(View.GONE);
        }

        // Turning off both focus and enabled makes the field read-only for non-managers.
        teamNotice.setFocusable(isManager);
        teamNotice.setEnabled(isManager);
    }

    private void setNotice() {
        // The team object is changed before the request, so it keeps the new text even when
        // publishing fails.
        data.teamrule = teamNotice.getText().toString().trim();

        HttpControl http = new HttpControl(mContext);
        http.httpRequest(true, String.format(HttpConstant.MODIFY_TEAM_RULE, data.id), data, false, null, new HttpControl.IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                if (isSuccess) {
                    ToastUtil.makeToast(mContext, "修改成功");
                    modify = true;
                } else {
                    // This local shadows the data field; on an unsuccessful response the server's
                    // innerMessage is shown.
                    ResponseDao data = (ResponseDao) message;
                    ToastUtil.makeToast(mContext, data.innerMessage);
                }
            }

            @Override
            public void isFailure(String requestBody) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through onBackPressed so the result is still set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        // Without a successful publish no result is set, and the caller gets no team id.
        if (modify){
            Intent intent = new Intent();
            intent.putExtra("intent_key", data.id);
            this.setResult(Dictionary.RESULT_CODE, intent);
        }
        this.finish();
    }
}
