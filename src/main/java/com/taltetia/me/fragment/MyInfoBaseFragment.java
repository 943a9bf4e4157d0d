/*
 * Shows one user's profile: header fields and avatar, a total activity count, and the list of
 * teams the user belongs to, with buttons to chat with the user and to add them as a chat contact.
 * The setup steps depend on one another: initWidget needs the adapter made in initValue,
 * initListener needs the views found in initWidget, and initData needs the list view. initData
 * fires two independent HTTP requests. The profile response fills the shared data field that
 * setInfo and the click handlers rely on. The team response replaces the adapter contents and adds
 * up the activity count.
 */
package com.taltetia.me.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hx.library.task.MSG;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.chat.activity.ChatActivity;
import com.taltetia.chat.utils.FbChatHelper;
import com.taltetia.citylist.DBManager;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.me.adapter.MyInfoBaseAdapter;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.util.FbLog;
import com.taltetia.util.HttpControl;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.CircleImageView;
import com.taltetia.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;
import com.taltetia.constant.HttpConstant;

/**
 * 个人信息》》基本信息
 *
 */
public class MyInfoBaseFragment extends FbBaseFragment{

    /**
     * Full-size avatar overlay. Tapping the header photo shows it, and tapping the overlay hides
     * it again.
     */
    private ImageView bigImg;
    private RelativeLayout bigImgRoot;
    private ScrollView scrollV;
    private ScrollListView listV;
    private MyInfoBaseAdapter adapter;
    /**
     * Starts as the empty list handed to the adapter. requestMyTeam later points it at the
     * response list.
     */
    private List<MyTeamResponseDao> list;
    //info
    private CircleImageView photo;
    private TextView name;
    private TextView age;
    private TextView place;
    private TextView feature;
    private TextView account;
    private TextView rule;
    private TextView actCount;
    /**
     * Fragment arguments: FRAGMENT_KEY fills the profile URL, and phone_number fills the team-list
     * URL.
     */
    private Bundle bundle;
    /**
     * Null until the profile request succeeds; the sendMsg and photo handlers return early while
     * it is null.
     */
    private PersonInfoDao data;
    /**
     * Created in setInfo, which runs right after data is set, so it exists once the photo handler
     * gets past its null check.
     */
    private UniImageLoader imageLoader;

    /**
     * A new dialog is made for each add-friend attempt, and it is dismissed from the runnables the
     * worker thread posts back.
     */
    private ProgressDialog progressDialog = null;
    private Button sendMsg;
    private Button addFriend;
    /**
     * Row holding the chat button; it is hidden when the profile belongs to the logged-in user.
     */
    private LinearLayout msgLl;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_my_info_base;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.setFragmentIndex(0);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initFragment() {
        super.initFragment();
    }

    @Override
    protected void initValue() {
        super.initValue();
        bundle = getArguments();
        list = new ArrayList<>();
        adapter = new MyInfoBaseAdapter(getActivity(),list,null);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        scrollV = (ScrollView) findViewById(R.id.my_info_base_scrollV);
        listV = (ScrollListView) findViewById(R.id.my_info_base_listV);
        // The adapter comes from initValue, so initValue must have run before this step.
        listV.setAdapter(adapter);
        photo = (CircleImageView)findViewById(R.id.fragment_my_info_base_photo);
        name = (TextView)findViewById(R.id.my_info_base_name);
        age = (TextView)findViewById(R.id.my_info_base_age);
        place = (TextView)findViewById(R.id.my_info_base_place);
        feature = (TextView)findViewById(R.id.my_info_base_feature);
        account = (TextView)findViewById(R.id.my_info_base_account);
        rule = (TextView)findViewById(R.id.my_info_rule);
        actCount = (TextView)findViewById(R.id.my_info_count_textV);
        sendMsg = (Button)findViewById(R.id.my_info_send_msg);
        addFriend = (Button)findViewById(R.id.my_info_add_friend);
        msgLl = (LinearLayout)findViewById(R.id.send_msg_ll);


        bigImg = (ImageView)findViewById(R.id.photo_big);
        bigImgRoot = (RelativeLayout)findViewById(R.id.photo_root);

        // Stays hidden until checkUserIsFriend decides, after the profile has loaded.
        addFriend.setVisibility(View.GONE);

    }

    @Override
    protected void initListener() {
        super.initListener();
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked team is passed whole as the intent_key extra. putExtra with an
                // object needs it to be Serializable or Parcelable.
                MyTeamResponseDao dao = (MyTeamResponseDao)parent.getItemAtPosition(position);
                Intent intent = new Intent(context, TeamInfoActivity.class);
                intent.putExtra("intent_key", dao);
                startActivity(intent);
            }
        });

        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data == null){
                    return;
                }
                Intent intent = new Intent(getActivity(),ChatActivity.class);
                // Chat is keyed by quanquanid, the same id that is compared against the chat
                // client's current user.
                intent.putExtra("userId",data.quanquanid);
                startActivity(intent);
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data == null){
                    return;
                }
                // Loads the same avatar URL as the header into the overlay, then shows the
                // overlay.
                imageLoader.simpleImageLoader(context, HttpConstant.PHOTO_URL + data.avatar,bigImg);
                bigImgRoot.setVisibility(View.VISIBLE);
            }
        });

        bigImgRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImgRoot.setVisibility(View.GONE);
            }
        });
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only becomes visible through checkUserIsFriend, which runs after
                // data is set. Adding yourself is refused. A user already in the contact list gets
                // one of two messages: a blacklisted user is reported as already in the contact
                // list, and anyone else as already a friend.
                String username = EMClient.getInstance().getCurrentUser();
                if (username.equals(data.quanquanid)) {
                    new EaseAlertDialog(getContext(), R.string.not_add_myself).show();
                    return;
                }

                if (FbChatHelper.getInstance().getContactList().containsKey(data.quanquanid)) {
                    //let the user know the contact already in your contact list
                    if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(data.quanquanid)) {
                        new EaseAlertDialog(getContext(), R.string.user_already_in_contactlist).show();
                        return;
                    }
                    new EaseAlertDialog(getContext(), R.string.This_user_is_already_your_friend).show();
                    return;
                }

                // The dialog cannot be dismissed by touching outside it; it stays until the worker
                // thread posts a result.
                progressDialog = new ProgressDialog(getContext());
                String stri = "请求加入";
                progressDialog.setMessage(stri);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                // addContact runs on a separate thread. Its outcome comes back through
                // addFriend.post, which runs the dialog and Toast code on the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String s = getResources().getString(R.string.Add_a_friend);
                            EMClient.getInstance().contactManager().addContact(data.quanquanid, s);
                            addFriend.post(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    String s1 = getResources().getString(R.string.send_successful);
                                    Toast.makeText(getContext(), s1, Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (final Exception e) {
                            addFriend.post(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                                    // The failure Toast appends the exception's message to the
                                    // failure text.
                                    Toast.makeText(getContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Keeps the list inside the ScrollView from taking focus, which would otherwise scroll the
        // page down to the list.
        listV.setFocusable(false);

        // The two requests are independent, and their callbacks may arrive in either order.
        requestData();

        requestMyTeam();
    }

    /**
     * Needs data to be set. It shows addFriend only when the profile is neither the current chat
     * user nor already in FbChatHelper's contact list.
     */
    private void checkUserIsFriend() {
        System.out.println("enter");
        String username = EMClient.getInstance().getCurrentUser();
        if (username.equals(data.quanquanid)) {
            addFriend.setVisibility(View.GONE);
            return;
        }

        if (FbChatHelper.getInstance().getContactList().containsKey(data.quanquanid)) {
            System.out.println("gone");
            addFriend.setVisibility(View.GONE);
        }
        else{
            System.out.println("visible");
            addFriend.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 请求用户信息
     */
    private void requestData(){
        //取得info必要信息
        HttpControl control = new HttpControl(getActivity());
        // The URL is PERSON_INFO formatted with the FRAGMENT_KEY argument, and the body is parsed
        // into a PersonInfoDao.
        control.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.PERSON_INFO,
                bundle.getString("FRAGMENT_KEY")),null, false, PersonInfoDao.class, new HttpControl.IRequestCallBack() {

            @Override
            public void isSuccess(boolean state, Object requestBody) {
                // The getActivity() check skips the update if the fragment has no activity when
                // the response arrives; setInfo needs an activity for DBManager.
                if(state && getActivity() != null){
                    data = (PersonInfoDao)requestBody;
                    checkUserIsFriend();
                    //判断是谁的信息
                    if((DataManage.userId+"").equals(data.quanquanid)){
                        //自己的信息不显示发送消息按钮
                        msgLl.setVisibility(View.GONE);
                    }
                    setInfo();
                }
            }

            @Override
            public void isFailure(String requestBody) {
            }
        });
    }

    /**
     * 初始化信息
     */
    private void setInfo(){
        DBManager db = new DBManager(getActivity());
        // Falls back to the numeric id when nickname is null or empty.
        name.setText(TextUtils.isEmpty(data.nickname)?data.id+"":data.nickname);
        age.setText(data.age+"岁");
        // province and city are looked up through DBManager and joined with a single space.
        place.setText(db.queryProvinceString(data.province)+" "+db.queryCityString(data.city));
        feature.setText("擅长位置: "+data.area);
        account.setText("圈圈号: "+data.quanquanid);
        rule.setText(data.autograph);

        imageLoader = new UniImageLoader();
        imageLoader.initImageLoader(context);
        // Header-only options: the other-user default image covers loading, an empty URL and
        // failure, and images are cached in memory and on disk. The listener below then sets
        // ic_photo_default directly when loading starts and when it fails.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_other_default)
                .showImageForEmptyUri(R.mipmap.ic_other_default)
                .showImageOnFail(R.mipmap.ic_other_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Logs the full avatar URL.
        FbLog.logTest(getActivity(), HttpConstant.PHOTO_URL + data.avatar);
        ImageLoader.getInstance().displayImage(HttpConstant.PHOTO_URL + data.avatar, photo, mOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
                ((CircleImageView)view).setImageResource(R.mipmap.ic_photo_default);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ((CircleImageView)view).setImageResource(R.mipmap.ic_photo_default);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap cacheImage) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Running total of actcount across the user's teams. Because it is a field, each successful
     * team response adds to it; for example, teams with 3 and 5 give "8次".
     */
    int joinActCount =0;
    private void requestMyTeam(){
        HttpControl control = new HttpControl(getActivity());
        // The team list is keyed by the phone_number argument, and the callback casts the body to
        // a List of MyTeamResponseDao.
        String phoneNum = bundle.getString("phone_number");
		control.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.TEAM_MEMBERS,phoneNum), null, true, MyTeamResponseDao.class, new HttpControl.IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess,Object requesetBody) {
                if(isSuccess){
                    list = (List<MyTeamResponseDao>)requesetBody;
                    // A missing or empty list returns before touching the count or the adapter, so
                    // both keep what they showed before.
                    if(list==null || list.size()<=0){
                        return;
                    }
                    for(int i=0;i<list.size();i++){
                        joinActCount += list.get(i).actcount;
                    }
                    actCount.setText(joinActCount+"次");
                    // reSet hands the response list to the adapter; from here on the field list
                    // refers to that list, not the empty one created in initValue.
                    adapter.reSet(list);
                }
            }

            @Override
            public void isFailure(String requestBody) {

            }
        });
    }
    @Override
    public void refreshUI(int statusType,MSG msg) {
    }
    @Override
    public String getIdentification() {
        // This fragment supplies no identification to the base class.
        return null;
    }
}
