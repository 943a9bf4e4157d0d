/*
 * Collects the fields of a public activity application and submits them to the server. Setup runs
 * once on the first onResume, and each tap on a row fills a text view or the shared `info` object.
 * The person-limit rows open a bottom popup with one wheel; `limitFlag` chooses whether the wheel
 * edits `limitLower` or `limitUpper`, and both store wheel indices that are shown as index plus 2.
 * submitActivity checks the form in order, then getPersonInfo fetches the publisher and calls
 * postData, which posts `info` and closes the host activity. The address comes back through
 * onActivityResult, and the time is pushed in through setDate.
 */
package com.taltetia.myteam.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.constant.Constants;
import com.taltetia.home.fragment.MyTeamActivityFragment;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.myteam.activity.PromotionalActivity;
import com.taltetia.myteam.activity.SetAddressActivity;
import com.taltetia.myteam.dao.PromotionalActivityDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.HttpControl.IRequestCallBack;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.MyDialogSelect;
import com.taltetia.view.MyDialogSelect.MyOnItemClick;
import com.taltetia.view.MyDialogStatic;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

/**
 * 申请公开活动
 *
 */
public class TeamPublicApplyFragment extends FbBaseFragment implements OnWheelChangedListener, OnWheelScrollListener {
    private TextView timeTv, addressTv, typeTv, lowerTv, upperTv;
    private EditText aaEdit, gdEdit, rule;
    private RelativeLayout timeRl, addressRl, typeRl, lowerRl, upperRl, aaRightRl, gdRightRl;
    private CheckBox aaPay, gdPay;
    private PopupWindow popLimit;
    private View view;
    private ImageView aaRight, gdRight;
    private MyDialogSelect dialog;
    // popWindow滚轮控件
    private WheelView wheelLimit1, wheelLimit2, wheelLimit3;
    private LimitAdapter limitAdapter;
    private List<String> items = new ArrayList<>();
    /**
     * Wheel indices, not head counts: index 0 is "2人", so the shown number is index + 2.
     * limitUpper of -1 means no upper limit has been chosen yet. limitFlag is 0 while the lower
     * limit is edited and 1 while the upper limit is edited.
     */
    private int limitUpper = -1, limitLower = 0, limitFlag;
    private TextView title;
    private String limitTitle;
    /**
     * Request body that the handlers fill field by field and postData sends as is.
     */
    public PromotionalActivityDao info;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_team_public;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isFirst guard lets later resumes keep the widgets, listeners and `info` already set
        // up. The order matters: initValue creates dialog, info and limitAdapter, which the
        // listeners use, and initWidget looks up the views before initListener attaches to them.
        if (isFirst) {
            isFirst = false;
            initValue();
            initWidget();
            initListener();
            initData();
        }
    }

    @Override
    protected void initValue() {
        super.initValue();
        dialog = new MyDialogSelect(context);
        info = new PromotionalActivityDao();
        limitAdapter = new LimitAdapter(context);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        timeRl = (RelativeLayout) findViewById(R.id.promotional_time);
        addressRl = (RelativeLayout) findViewById(R.id.promotional_address);
        typeRl = (RelativeLayout) findViewById(R.id.promotional_type);
        lowerRl = (RelativeLayout) findViewById(R.id.promotional_lower_limit);
        upperRl = (RelativeLayout) findViewById(R.id.promotional_upper_limit);

        timeTv = (TextView) findViewById(R.id.promotional_time_hint);
        addressTv = (TextView) findViewById(R.id.promotional_address_hint);
        typeTv = (TextView) findViewById(R.id.promotional_type_hint);
        lowerTv = (TextView) findViewById(R.id.promotional_lower_limit_hint);
        upperTv = (TextView) findViewById(R.id.promotional_upper_limit_hint);

        aaPay = (CheckBox) findViewById(R.id.pay_aa_checkB);
        gdPay = (CheckBox) findViewById(R.id.pay_gd_checkB);

        aaEdit = (EditText) findViewById(R.id.pay_aa_editT);
        gdEdit = (EditText) findViewById(R.id.pay_gd_editT);
        // The fixed-price field starts hidden. setPayType shows only the editor of the chosen pay
        // type.
        gdEdit.setVisibility(View.GONE);

        aaRight = (ImageView) findViewById(R.id.pay_aa_right);
        gdRight = (ImageView) findViewById(R.id.pay_gd_right);
        aaRightRl = (RelativeLayout) findViewById(R.id.pay_aa_right_rl);
        gdRightRl = (RelativeLayout) findViewById(R.id.pay_gd_right_rl);

        rule = (EditText) findViewById(R.id.promotional_rule_editT);
    }

    @Override
    protected void initListener() {
        super.initListener();
        timeRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PromotionalActivity) getActivity()).setDate(1);
            }
        });
        // Opens the address screen. Its answer arrives in onActivityResult with either
        // Dictionary.RESULT_CODE or result code 5.
        addressRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SetAddressActivity.class);
                startActivityForResult(intent, Dictionary.REQUEST_CODE);
            }
        });
        typeRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setItem(new String[]{"5人制", "7人制", "9人制", "11人制"});
                dialog.selfDialog(new MyOnItemClick() {
                    @Override
                    public void onItemClick(int which) {
                        // Maps the dialog index to a head count, for example which=2 gives 9 and
                        // the label "9人制". An index outside 0–3 leaves the previous value, and the
                        // label is rewritten from it.
                        switch (which) {
                            case 0:
                                info.soccerpersonnum = 5;
                                break;
                            case 1:
                                info.soccerpersonnum = 7;
                                break;
                            case 2:
                                info.soccerpersonnum = 9;
                                break;
                            case 3:
                                info.soccerpersonnum = 11;
                                break;
                        }
                        typeTv.setText(info.soccerpersonnum + "人制");
                    }
                });
            }
        });
        lowerRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // popLimit builds a new popup each time, so `title` points at the new popup's
                // title view only after this call. limitFlag must be set before the wheel moves,
                // because onChanged writes into the field that limitFlag selects.
                popLimit();
                limitFlag = 0;
                limitTitle = "人数下限";
                title.setText(limitTitle);
                items.clear();
                // Ten entries, "2人" to "11人", so index 0 is 2 people and index 9 is 11.
                for (int i = 2; i <= 11; i++)
                    items.add(i + "人");
                limitAdapter.reSet();
                // Reopens the wheel at the last confirmed lower index.
                setWheelData(limitLower);
            }
        });
        upperRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popLimit();
                limitFlag = 1;
                limitTitle = "人数上限";
                title.setText(limitTitle);
                items.clear();
                // Fifty-nine entries, "2人" to "60人".
                for (int i = 2; i <= 60; i++)
                    items.add(i + "人");
                limitAdapter.reSet();
                // While the upper limit is unset (-1), the wheel starts at index 0, which is "2人".
                setWheelData(limitUpper == -1 ? 0 : limitUpper);
            }
        });
        aaPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(0);
            }
        });
        gdPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(1);
            }
        });
        aaRightRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialogStatic.simpleDialog(context, getResources().getString(R.string.aaPay_title), getResources().getString(R.string.aaPay_content));
            }
        });
        gdRightRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialogStatic.simpleDialog(context, getResources().getString(R.string.gdPay_title), getResources().getString(R.string.gdPay_content));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Builds the popup once at setup. Each tap on a limit row replaces it with a new one.
        popLimit();
    }

    /**
     * 公开赛申请提交
     */
    public void submitActivity() {
        String time, address, type, lower, upper;
        String aaPayStr, gdPayStr;
        time = timeTv.getText().toString();
        address = addressTv.getText().toString().trim();
        type = typeTv.getText().toString().trim();
        lower = lowerTv.getText().toString().trim();
        upper = upperTv.getText().toString().trim();

        // Each check shows a toast and stops on the first empty field. Fields that passed earlier
        // checks are already written into `info` by then.
        if (TextUtils.isEmpty(time)) {
            ToastUtil.makeToast(context, "请选择时间");
        } else {
            // The time text is converted exactly as setDate left it. Unlike the other fields, it
            // is not trimmed.
            info.actdatetime = FbUtils.stringToTimestamp(time);

            if (TextUtils.isEmpty(address)) {
                ToastUtil.makeToast(context, "请填写地址");
            } else {
                info.actaddress = address;
                info.acttitle = address;

                if (TextUtils.isEmpty(type)) {
                    ToastUtil.makeToast(context, "请选择场地类型");
                } else {
                    if (TextUtils.isEmpty(lower)) {
                        ToastUtil.makeToast(context, "请设置人数下限");
                    } else {
                        // The limit text views hold bare numbers, because confirm writes index + 2
                        // without "人". For example, index 3 is stored as "5" and parses to 5.
                        info.personminlimit = Integer.parseInt(lower);
                        if (TextUtils.isEmpty(upper)) {
                            ToastUtil.makeToast(context, "请设置人数上限");
                        } else {
                            info.personmaxlimit = Integer.parseInt(upper);
                            // 检查费用
                            aaPayStr = aaEdit.getText().toString().trim();
                            gdPayStr = gdEdit.getText().toString().trim();

                            // Only the checked pay type is read. If neither box is checked, cost
                            // and actpaytype keep whatever `info` already holds.
                            if (aaPay.isChecked()) {
                                if (TextUtils.isEmpty(aaPayStr)) {
                                    ToastUtil.makeToast(context, "请设置场地费");
                                    return;
                                } else {
                                    info.cost = aaPayStr;
                                    info.actpaytype = Constants.PayType.ONLINE_AVERAGE_PAY_TYPE;
                                }
                            } else if (gdPay.isChecked()) {
                                if (TextUtils.isEmpty(gdPayStr)) {
                                    ToastUtil.makeToast(context, "请设置场地费");
                                    return;
                                } else {
                                    info.actpaytype = Constants.PayType.ONLINE_FIX_PRICE_PAY_TYPE;
                                    info.cost = gdPayStr;
                                }
                            }

                            String ruleStr = rule.getText().toString().trim();
                            // A blank rule is sent as an empty string.
                            info.actsummary = TextUtils.isEmpty(ruleStr) ? "" : ruleStr;
                            info.acttype = 1;
                            // Submission goes on asynchronously: getPersonInfo runs first, and
                            // postData runs only after it succeeds.
                            getPersonInfo();
                        }
                    }
                }
            }
        }
    }

    /**
     * 个人信息
     */
    private void getPersonInfo() {
        HttpControl http = new HttpControl(getActivity());
        // The profile URL is built from the user name stored in FbSharedP.
        String url = String.format(HttpConstant.PHONE_GET_PERSON_INFO, FbSharedP.getString(getActivity(), "user_name"));
        http.httpGet(true, OkHttpRequest.Method.METHOD_GET, url, null, false, PersonInfoDao.class, new IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                if (isSuccess) {
                    PersonInfoDao data = (PersonInfoDao) message;
                    // The publisher nickname and id come from the fetched profile. The id is
                    // written as a string into both publisherid and publisher. Both failure
                    // callbacks do nothing, so the form stays open after a failed request.
                    info.publishernickname = data.nickname;
                    info.publisherid = data.id + "";
                    info.publisher = data.id + "";
                    postData();
                }
            }

            @Override
            public void isFailure(String requestBody) {
            }
        });
    }

    /**
     * 活动申请
     */
    private void postData() {
        HttpControl http = new HttpControl(context);
        http.httpRequest(true, HttpConstant.HOME_ACTIVITY, info, false, null, new IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                if (isSuccess) {
                    // The static flag tells MyTeamActivityFragment to reload its activities. The
                    // host activity is then closed.
                    MyTeamActivityFragment.refreshActivity = true;
                    getActivity().finish();
                }
            }

            @Override
            public void isFailure(String requestBody) {
            }
        });
    }

    /**
     * 设置时间
     *
     * @param date 时间
     */
    public void setDate(String date) {
        // Called from outside to fill the time row. submitActivity later turns this text into a
        // timestamp with FbUtils.stringToTimestamp.
        timeTv.setText(date);
    }

    /**
     * 设置wheel显示数据
     *
     * @param flag 初始选中项
     */
    private void setWheelData(int flag) {
        // Shows the popup at the bottom of the fragment's root view and moves the wheel to the
        // given index. It also shows the host activity's wrapper view with a tint; the popup's
        // dismiss listener clears that background again.
        popLimit.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        wheelLimit2.setCurrentItem(flag);
        FbBaseActivity act  = (FbBaseActivity) context;
        act.getmLinWrapper().setVisibility(View.VISIBLE);
        act.getmLinWrapper().setBackgroundColor(context.getResources().getColor(R.color.wraper_color));
    }

    /**
     * 选择付款方式
     *
     * @param flag 0 AA付款 1 gd付款
     */
    private void setPayType(int flag) {
        // Clears both pay types before enabling one, so the two check boxes act as a pair where
        // one is chosen. Tapping the checked box again keeps it checked.
        aaPay.setChecked(false);
        gdPay.setChecked(false);
        aaEdit.setVisibility(View.GONE);
        gdEdit.setVisibility(View.GONE);
        switch (flag) {
            case 0:
                aaPay.setChecked(true);
                aaEdit.setVisibility(View.VISIBLE);
                break;
            case 1:
                gdPay.setChecked(true);
                gdEdit.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 人数限制弹窗
     */
    private void popLimit() {
        // Every call inflates a new layout and a new PopupWindow and replaces `view`, `popLimit`,
        // the wheel fields and `title`. Only the middle wheel is used.
        view = LayoutInflater.from(context).inflate(R.layout.pop_site_type, null);
        popLimit = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popLimit.setBackgroundDrawable(new BitmapDrawable());
        popLimit.setFocusable(true);
        popLimit.setOutsideTouchable(true);
        popLimit.setAnimationStyle(R.style.popwin_anim_style);
        popLimit.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FbBaseActivity act  = (FbBaseActivity) context;
                act.getmLinWrapper().setBackground(null);
            }
        });
        wheelLimit1 = (WheelView) view.findViewById(R.id.wheel1);
        wheelLimit2 = (WheelView) view.findViewById(R.id.wheel2);
        wheelLimit3 = (WheelView) view.findViewById(R.id.wheel3);
        TextView cancel, confirm;
        cancel = (TextView) view.findViewById(R.id.wheel_cancel);
        confirm = (TextView) view.findViewById(R.id.wheel_confirm);
        title = (TextView) view.findViewById(R.id.wheel_title);
        wheelLimit1.setVisibility(View.GONE);
        wheelLimit3.setVisibility(View.GONE);
        setWheelStyle(wheelLimit2);
        wheelLimit2.setViewAdapter(limitAdapter);
        // Highlights index 0 until the wheel reports a change.
        limitAdapter.setTextColorAndList(0);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popLimit.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm clamps the values so the lower limit never exceeds a chosen upper limit.
                // For example, with the upper limit at index 3 ("5") and the lower wheel at 6
                // ("8"), the lower limit becomes 3 and the label shows "5".
                if (limitFlag == 0) {
                    if (limitLower > limitUpper && limitUpper != -1) {
                        limitLower = limitUpper;
                    }
                    lowerTv.setText((limitLower + 2) + "");
                } else {
                    // If the upper wheel is below the lower limit, the upper limit is raised to
                    // it. For example, with the lower limit at index 4 ("6") and the upper wheel
                    // at 1, the label shows "6". An unconfirmed lower limit counts as index 0.
                    if (limitUpper < limitLower) {
                        limitUpper = limitLower;
                    }
                    upperTv.setText((limitUpper + 2) + "");
                }
                popLimit.dismiss();
            }
        });
    }

    /**
     * 设置wheel监听器
     *
     * @param wheel Wheel控件
     */
    private void setWheelStyle(WheelView wheel) {
        // Registers the fragment as the wheel's listener so that onChanged records the selection.
        wheel.addChangingListener(this);
        wheel.addScrollingListener(this);
        wheel.setVisibleItems(5);
        wheel.setShadowColor(getResources().getColor(R.color.wheel_start),
                getResources().getColor(R.color.wheel_middle), getResources().getColor(R.color.wheel_end));
        wheel.setWheelBackground(R.color.content_bg_color);
        wheel.setWheelForeground(R.color.transparent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles two kinds of result. Dictionary.RESULT_CODE carries a plain address string.
        // Result code 5 carries coordinates, a city code and a place name.
        if (resultCode == Dictionary.RESULT_CODE) {
            String address = data.getStringExtra("intent_key");
            if (!TextUtils.isEmpty(address)) {
                addressTv.setText(address);
            } else
                addressTv.setHint("请设置活动地点");
        }
        if (resultCode == 5) {
            info.latitude = data.getStringExtra("endLat");
            // A missing latitude asks the user to choose the pitch again. A latitude of "-1" is
            // stored as empty and the longitude is not read. Otherwise the longitude is stored as
            // well.
            if (TextUtils.isEmpty(info.latitude)) {
                ToastUtil.makeToast(context, "请重新选择球场");
            } else {
                if (!TextUtils.isEmpty(info.latitude) && info.latitude.equals("-1")) {
                    info.latitude = "";
                } else {
                    info.longitude = data.getStringExtra("endLon");
                }
                // The city code extra is parsed to an int, and the place name replaces the address
                // text.
                info.actcity = Integer.parseInt(data.getStringExtra("city_code"));
                addressTv.setText(data.getStringExtra("endLoc"));
            }
        }
    }

    @Override
    public void refreshUI(int id, MSG msg) {
    }

    @Override
    public String getIdentification() {
        return null;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Moves the highlight to the new index. The current item is then stored as the lower or
        // the upper index, depending on limitFlag.
        limitAdapter.setTextColorAndList(newValue);
        if (limitFlag == 0) {
            limitLower = wheel.getCurrentItem();
        } else {
            limitUpper = wheel.getCurrentItem();
        }
    }

    /**
     * The simple Array wheel adapter
     */
    class LimitAdapter extends AbstractWheelTextAdapter {
        /**
         * Index of the highlighted row, set through setTextColorAndList.
         */
        private int index = 0;    // current item's index

        /**
         * Constructor
         */
        public LimitAdapter(Context context) {
            super(context);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Returns null for indices outside the current list. It reads the fragment's `items`
            // list, which the row listeners refill.
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public int getItemsCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // The selected row is drawn in dark text and all other rows in lighter grey.
            if (index == this.index)
                setTextColor(Color.parseColor("#333333"));
            else
                setTextColor(Color.parseColor("#888888"));
            return super.getItem(index, convertView, parent);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            // Adds 25 pixels of padding above and below each row.
            view.setPadding(0, 25, 0, 25);
        }

        @Override
        public void setTextSize(int size) {
            super.setTextSize(size);
        }

        /**
         * Changes the highlighted index and notifies the wheel to redraw its rows.
         */
        public void setTextColorAndList(int flag) {
            this.index = flag;
            notifyDataChangedEvent();
        }

        /**
         * Notifies the wheel after the limit listeners have refilled `items`, so the item count
         * and texts are read again.
         */
        public void reSet() {
            notifyDataChangedEvent();
        }
    }
}
