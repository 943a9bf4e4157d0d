/*
 * Shows one activity, passed in through the intent under "intent_key", fills the detail rows from
 * it, and loads the sign-up list to decide how the join button looks. initData runs setData and
 * then requestData. Both run again each time getActivityDetail replaces data with a fresh copy
 * from the server. That happens in onResume when the static isRefresh flag is set, and after the
 * cancel and join requests. The static isSelectCancelActivity flag, set by setData from the
 * activity status, is read when the top-right menu popup is built. The rows open the map, the
 * publisher's profile, the dialer, a payment explanation dialog or the full sign-up list.
 */
package com.taltetia.myteam.activitydetail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.constant.FbIntentKey;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.home.fragment.MyTeamActivityFragment;
import com.taltetia.home.fragment.MyTeamManagerFragment;
import com.taltetia.map.MapsActivity;
import com.taltetia.me.activity.MyInfoActivity;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.myteam.activitydetail.dao.ApplyNameListDao;
import com.taltetia.myteam.adapter.ActivityDetailAdapter;
import com.taltetia.util.DateTimeUtil;
import com.taltetia.util.DipUtil;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.MyDialog;
import com.taltetia.view.MyDialogStatic;
import com.taltetia.view.PopActivityDetail;
import com.taltetia.view.ScrollListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

public class ActivityDetailActivity extends FbBaseActivity {
    private ScrollView scrollV;
    private LinearLayout commentRl, phoneRl;
    private TextView clockTv, placeTv;
    private TextView teamTv, systemTv;
    private TextView captainTv, moneyTv;
    private TextView nameListTv, captainContentTv;
    private TextView moneyContentTv, nameListContentTv;
    private RelativeLayout systemRl, captainRl;
    private RelativeLayout moneyRl, nameListRl;
    private View teamLine;
    private Button button;
    private ScrollListView listV;
    private ImageView imgRight;
    private RelativeLayout relativeRight;
    private RelativeLayout teamRl;
    private TextView noticeTv;

    /**
     * The activity being shown. It is read from the intent in initValue and replaced after each
     * successful detail request, so every listener reads the latest copy when it runs.
     */
    private ActivityResponseDao data;
    private ActivityDetailAdapter adapter;

    /**
     * Dialog title and body for the payment row, chosen in payType from actpaytype. They stay null
     * when actpaytype is outside 1 to 4.
     */
    private String explainTitle, explainContent;
    /**
     * Static, so it is shared by all instances and keeps its value after this screen closes.
     * setData sets it true only for the SIGNING_UP status, and it is passed to the menu popup on
     * each tap.
     */
    public static boolean isSelectCancelActivity;

    /**
     * Static and checked in onResume, so another screen can set it to make this one reload. It is
     * cleared as soon as the reload is sent.
     */
    public static boolean isRefresh;       // 活动详情是否需要刷新

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_detail_activity;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("活动详情");
        // Cast without a check: the caller must put an ActivityResponseDao under "intent_key",
        // because setData and every listener dereference data.
        data = (ActivityResponseDao) getIntent().getSerializableExtra("intent_key");

        // A negative userId means the user info has not been loaded yet. The fetch is started with
        // an empty callback, so nothing here waits for it.
        if (DataManage.userId < 0) {
            DataManage.getPersonInfo(mContext, new DataManage.IUserInfo() {
                @Override
                public void callBack(PersonInfoDao userInfo) {

                }
            });
        }
        List<String> list = new ArrayList<>();
        adapter = new ActivityDetailAdapter(mContext, list, null);

        relativeRight = getRelativeLayout(R.id.rel_right);
        relativeRight.setVisibility(View.VISIBLE);
        relativeRight.setPadding(0, 0, DipUtil.dip2px(mContext, 16), 0);
        // Child index 2 of the title bar's right container is taken as the icon, so this depends
        // on the child order in the shared title layout.
        imgRight = (ImageView) relativeRight.getChildAt(2);
        imgRight.setScaleType(ImageView.ScaleType.CENTER);
        imgRight.setVisibility(View.VISIBLE);
        imgRight.setImageResource(R.mipmap.activity_detail_more);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        scrollV = (ScrollView) findViewById(R.id.activity_detail_scrollV);
        commentRl = (LinearLayout) findViewById(R.id.activity_detail_comment_relativeL);
        phoneRl = (LinearLayout) findViewById(R.id.activity_detail_phone_relativeL);
        clockTv = (TextView) findViewById(R.id.activity_detail_clock_textV);
        placeTv = (TextView) findViewById(R.id.activity_detail_place_textV);
        teamTv = (TextView) findViewById(R.id.activity_detail_team_textV);
        systemTv = (TextView) findViewById(R.id.activity_detail_system_textV);
        captainTv = (TextView) findViewById(R.id.activity_detail_captain_textV);
        moneyTv = (TextView) findViewById(R.id.activity_detail_money_textV);
        nameListTv = (TextView) findViewById(R.id.activity_detail_namelist_textV);
        noticeTv = (TextView) findViewById(R.id.activity_detail_notice_textV);

        captainContentTv = (TextView) findViewById(R.id.activity_detail_captain_content_textV);
        moneyContentTv = (TextView) findViewById(R.id.activity_detail_money_content_textV);
        nameListContentTv = (TextView) findViewById(R.id.activity_detail_namelist_content_textV);

        systemRl = (RelativeLayout) findViewById(R.id.activity_detail_system_relativeL);
        captainRl = (RelativeLayout) findViewById(R.id.activity_detail_captain_relativeL);
        moneyRl = (RelativeLayout) findViewById(R.id.activity_detail_money_relativeL);
        nameListRl = (RelativeLayout) findViewById(R.id.activity_detail_namelist_relativeL);
        teamRl = (RelativeLayout) findViewById(R.id.activity_detail_team_relativeL);
        teamLine = findViewById(R.id.activity_detail_team_line);
        button = (Button) findViewById(R.id.activity_detail_button);

        listV = (ScrollListView) findViewById(R.id.activity_detail_listV);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        relativeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets two values: whether the current user published this activity, and
                // whether cancelling is allowed for the current status. Both are read on every
                // tap, so a refreshed status takes effect on the next tap.
                PopActivityDetail pop = new PopActivityDetail(mContext,
                        data.publisherid == DataManage.userId,
                        isSelectCancelActivity);
                pop.showPopupWindow();
            }
        });

        commentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.makeToast(mContext, "暂未开通");
            }
        });

        phoneRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publisher field is used as the number to dial. ACTION_DIAL only opens the
                // dialer with the number filled in; it does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.publisher));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        systemRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A latitude of zero or less marks a place entered by hand, which has no map
                // position, so a toast is shown instead of the map.
                if (data.latitude <= 0) {
                    ToastUtil.makeToast(mContext, "手动添加的地点无法在地图上标记");
                } else {
                    Intent intent = new Intent(mContext, MapsActivity.class);
                    intent.putExtra("endLat", data.latitude);
                    intent.putExtra("endLon", data.longitude);
                    startActivity(intent);
                }

            }
        });

        captainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyInfoActivity.class);
                // The publisher id is sent as text, with the publisher value as the phone number
                // for the profile screen.
                intent.putExtra("intent_key", data.publisherid + "");
                intent.putExtra("phone_number", data.publisher);
                startActivity(intent);

            }
        });

        moneyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the title and body picked by payType for the current pay type.
                MyDialogStatic.simpleDialog(mContext, explainTitle, explainContent);
            }
        });
        nameListRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ApplyNameListActivity.class);
                // The activity id is sent as text; ApplyNameListActivity reads it with
                // getStringExtra and formats it into the list URL.
                intent.putExtra("intent_key", data.id + "");
                startActivity(intent);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay types 3 and 4 are charged from personal dues or team funds, so the join
                // request is sent at once. Every other type first opens ApplyPayActivity with the
                // whole activity object. Example: actpaytype 2 opens the payment screen, and
                // actpaytype 4 calls applyActivity.
                int type = data.actpaytype;
                if (type == 3 || type == 4) {
                    applyActivity();
                } else {
                    Intent intent = new Intent(mContext, ApplyPayActivity.class);
                    intent.putExtra("intent_key", data);
                    startActivityForResult(intent, Dictionary.REQUEST_CODE);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle onSavedInstance) {
        super.initData(onSavedInstance);
        listV.setAdapter(adapter);
        // The list sits inside the ScrollView, so it is made unfocusable.
        listV.setFocusable(false);
        // setData runs first and resets the button from the status. The sign-up list answers later
        // and may then switch the button to the signed-up state, so that state wins over the
        // status reset.
        setData();
        requestData();
    }

    /**
     * 设置活动详情对应的数据
     */
    private void setData() {
        // The team row and its divider are hidden for type 1. Nothing here makes them visible
        // again, so they stay hidden after a refresh.
        if (data.acttype == 1) {    // 如果是组队
            teamRl.setVisibility(View.GONE);
            teamLine.setVisibility(View.GONE);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data.actdatetime);
        String week = DateTimeUtil.getDayOfWeek(calendar);
        String date = DateTimeUtil.format(data.actdatetime, "yyyy年MM月dd日");
        String time = DateTimeUtil.format(data.actdatetime, "HH:mm");
        // The clock text is the date, the weekday and the HH:mm time, joined by single spaces.
        clockTv.setText(date + " " + week + " " + time);
        placeTv.setText(data.actaddress);
        teamTv.setText(data.teamname);
        systemTv.setText(data.soccerpersonnum + "人制");
        captainContentTv.setText(data.publishernickname);
        // Example: signupcount 8 and personmaxlimit 14 show as "已报8人,限报14人".
        nameListContentTv.setText("已报" + data.signupcount + "人,限报" + data.personmaxlimit + "人");
        // actsummary must not be null, since length() is called on it. An empty summary shows the
        // placeholder text.
        noticeTv.setText(data.actsummary.length() == 0 ? "暂无活动概要" : data.actsummary);

        // The button is disabled first and only SIGNING_UP enables it. Every other status leaves
        // it disabled; the default branch also keeps whatever background it already had.
        button.setEnabled(false);
        // Each listed status picks the button image and whether the menu may offer cancelling.
        // Both cancel states share one image, and both end states share another.
        switch (FbIntentKey.ActivityStatus.valueOf(data.stat)) {
            case SIGNING_UP:
                isSelectCancelActivity = true;
                button.setBackgroundResource(R.mipmap.activity_detail_bm);
                button.setEnabled(true);
                break;
            case AUTO_CANCEL:
            case MANAL_CANCEL:
                isSelectCancelActivity = false;
                button.setBackgroundResource(R.mipmap.activity_detail_finish);
                break;
            case NORMAL_END:
            case EXCEPTION_END:
                isSelectCancelActivity = false;
                button.setBackgroundResource(R.mipmap.activity_detail_abort);
                break;
            default:
                break;
        }

        // Runs on every setData, so the price line and dialog text follow a refreshed pay type or
        // cost.
        payType();
    }

    /**
     * [支付方式的处理]
     */
    private void payType() {
        // Each pay type sets the dialog text and the price line; types 3 and 4 share one
        // explanation. Example: type 1 shows "在线支付-AA制￥", then the cost formatted by
        // FbUtils.setTwoFloat, then "/场". Type 2 ends in "/人", because it is a price per person.
        switch (data.actpaytype) {
            case 1: // AA
                explainTitle = getResources().getString(R.string.aaPay_title);
                explainContent = getResources().getString(R.string.aaPay_content);
                moneyContentTv.setText("在线支付-AA制￥" + FbUtils.setTwoFloat(data.cost) + "/场");
                break;
            case 2: // 固定
                explainTitle = getResources().getString(R.string.gdPay_title);
                explainContent = getResources().getString(R.string.gdPay_content);
                moneyContentTv.setText("在线支付-固定单价￥" + FbUtils.setTwoFloat(data.cost) + "/人");
                break;
            case 3: // 个人会费
                explainTitle = getResources().getString(R.string.autoPay_title);
                explainContent = getResources().getString(R.string.autoPay_content);
                moneyContentTv.setText("球员个人会费支付￥" + FbUtils.setTwoFloat(data.cost) + "/场");
                break;
            case 4: // 公共资金
                explainTitle = getResources().getString(R.string.autoPay_title);
                explainContent = getResources().getString(R.string.autoPay_content);
                moneyContentTv.setText("球队公共资金支付￥" + FbUtils.setTwoFloat(data.cost) + "/场");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared right after the request is sent, not when it succeeds, so a failed
        // reload is not tried again on the next resume.
        if(isRefresh) {
            getActivityDetail();
            isRefresh = false;
        }
    }

    // 发送获取活动详情的请求
    private void getActivityDetail() {
        HttpControl http = new HttpControl(mContext);
        // The activity id is formatted into the detail URL. On success the reply replaces data,
        // then the rows and the sign-up state are rebuilt from it. A failure leaves the screen as
        // it was.
        http.httpGet(true, OkHttpRequest.Method.METHOD_GET,
                String.format(HttpConstant.GET_ACTIVITY_INFO, data.id),
                null, false,
                ActivityResponseDao.class,
                new HttpControl.IRequestCallBack() {
                    @Override
                    public void isSuccess(boolean isSuccess, Object message) {
                        if (isSuccess) {
                            data = (ActivityResponseDao) message;
                            setData();
                            requestData();
                        }
                    }

                    @Override
                    public void isFailure(String requestBody) {

                    }
                });
    }

    /**
     * 发送取消活动的请求
     */
    public void cancelActivity() {
        HttpControl http = new HttpControl(mContext);
        // A PUT with no body to the cancel URL for this activity id.
        http.httpJson(true, OkHttpRequest.Method.METHOD_PUT,
                String.format(HttpConstant.CANCEL_ACTIVITY,
                        data.id),
                null, false, null,
                new HttpControl.IRequestCallBack() {
                    @Override
                    public void isSuccess(boolean isSuccess, Object message) {
                        // On success the detail and the sign-up list are reloaded. The static
                        // refresh flags of the team activity and manager fragments are set, so
                        // those lists reload too.
                        if (isSuccess) {
                            getActivityDetail();
                            requestData();  // 重新获取报名信息
                            MyTeamActivityFragment.refreshActivity = true;
                            MyTeamManagerFragment.refreshManager = true;
                        }
                    }

                    @Override
                    public void isFailure(String requestBody) {

                    }
                });
    }

    // 发送约球的请求
    private void applyActivity() {
        HttpControl http = new HttpControl(mContext);
        // Sends the join request for this activity id.
        http.httpRequest(true,
                String.format(HttpConstant.APPLY_JOIN,
                        data.id), null, false,
                null, new HttpControl.IRequestCallBack() {
                    @Override
                    public void isSuccess(boolean isSuccess, Object message) {
                        // On success a dialog shows the server's customMessage, and closing it
                        // reloads the detail so the status, counts and button update.
                        if (isSuccess) {
                            final ResponseDao info = (ResponseDao) message;
                            MyDialog dialog = new MyDialog();
                            // Only the right button is shown, but both callbacks reload, so any
                            // way the dialog reports closing leads to a refresh.
                            dialog.setShowLeft(false);
                            dialog.setDialog(mContext, "提示", info.customMessage,
                                    new MyDialog.MyDialogCallBack() {
                                        @Override
                                        public void doRight() {
                                            getActivityDetail();
                                        }

                                        @Override
                                        public void doLeft() {
                                            getActivityDetail();
                                        }
                                    });
                        } else if (message instanceof ResponseDao) {
                            ResponseDao info = (ResponseDao) message;
                            ToastUtil.makeToast(mContext, info.innerMessage);
                        }
                    }

                    @Override
                    public void isFailure(String requestBody) {

                    }
                });
    }

    //---------------------------------------------------------------
    //
    //  报名名单列表
    //
    //----------------------------------------------------------------

    /**
     * 发送获得活动报名列表的请求
     */
    private void requestData() {
        Map<String, String> map = new HashMap<String, String>();
        // Only the first 100 sign-ups are fetched. A user beyond them is not found, and the button
        // keeps the state setData gave it.
        map.put("offset", "0");
        map.put("limit", "100");

        HttpControl http = new HttpControl(mContext);
        http.httpGet(true,
                OkHttpRequest.Method.METHOD_GET,
                String.format(HttpConstant.GET_ACTIVITY_NAME_LIST,
                        data.id),
                map,
                true,
                ApplyNameListDao.class,
                new HttpControl.IRequestCallBack() {
                    @Override
                    public void isSuccess(boolean isSuccess, Object message) {
                        if (!isSuccess) {
                            return;
                        }
                        @SuppressWarnings("unchecked")
                        final List<ApplyNameListDao> list = (List<ApplyNameListDao>) message;

                        // A user counts as signed up when an entry's userid, turned into text,
                        // equals DataManage.qqId. A match disables the button, shows the signed-up
                        // image and stops the scan.
                        if (!TextUtils.isEmpty(DataManage.qqId)) {
                            for (int i = 0; i < list.size(); i++) {
                                if ((list.get(i).userid + "").equals(DataManage.qqId)) {
                                    button.setEnabled(false);
                                    button.setBackgroundResource(R.mipmap.activity_detail_ybm);
                                    return;
                                }
                            }
                        } else {
                            // With no qqId known yet, the user info is loaded first and the same
                            // scan runs in its callback, reading DataManage.qqId at that later
                            // time.
                            DataManage.getPersonInfo(mContext, new DataManage.IUserInfo() {
                                @Override
                                public void callBack(PersonInfoDao userInfo) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if ((list.get(i).userid + "").equals(DataManage.qqId)) {
                                            button.setEnabled(false);
                                            button.setBackgroundResource(R.mipmap.activity_detail_ybm);
                                            return;
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void isFailure(String requestBody) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
