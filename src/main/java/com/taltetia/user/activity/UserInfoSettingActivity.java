/*
 * Shows and edits the signed-in user's profile, held in a PersonInfoDao passed in under
 * "intent_key". The base class calls initValue, initWidget, initListener and initData; initData
 * fills the views through setInfo. Each row either changes info in place (the sex dialog) or opens
 * another screen for a result, and onActivityResult writes the returned value into info and the
 * matching view. The back key, the title back button and a finished photo upload each send the
 * whole info object through modifyPersonInfo. That method closes the screen after success or a
 * network failure, but stays open when the server returns a ResponseDao error.
 */
package com.taltetia.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbPhotoActionActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.citylist.DBManager;
import com.taltetia.citylist.activity.ProvinceActivity;
import com.taltetia.citylist.dao.CityDao;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.MyDialogSelect;
import com.taltetia.constant.FbIntentKey;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

public class UserInfoSettingActivity extends FbPhotoActionActivity {
    /**
     * Request codes for the child screens. onActivityResult compares the child's resultCode, not
     * the requestCode, against these values, so a reply is recognised only if the child answers
     * with the same number.
     */
    public static final int PERSON_INFO_NICKNAME     = 101;//姓名
    public static final int PERSON_INFO_SEX          = 102;//性别
    public static final int PERSON_INFO_AGE          = 103;//年龄
    public static final int PERSON_INFO_ADDRESS      = 104;//地址
    public static final int PERSON_INFO_SKILLED      = 105;//擅长领域

    private ImageView photo;

    private RelativeLayout nameRl;
    private RelativeLayout idRl;
    private RelativeLayout sexRl;
    private RelativeLayout ageRl;
    private RelativeLayout addressRl;
    private RelativeLayout typeRl;

    private TextView nameTv;
    private TextView idTv;
    private TextView sexTv;
    private TextView ageTv;
    private TextView addressTv;
    private TextView typeTv;

    private EditText editT;

    private MyDialogSelect sexDialog;

    /**
     * The one profile object every handler edits; modifyPersonInfo uploads it whole.
     */
    private PersonInfoDao info;

    /**
     * Index order matches info.sex: 0 is shown as 男 and 1 as 女, both in the dialog and in setInfo.
     */
    private String[] sexItems = {"男","女"};

    /**
     * Latest picks returned by ProvinceActivity; either may be null.
     */
    private CityDao province;
    private CityDao city;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_info_setting;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("个人资料设置");
        // info is not null-checked here, and setInfo dereferences it, so the caller has to supply
        // a PersonInfoDao.
        info = (PersonInfoDao) getIntent().getSerializableExtra("intent_key");
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        photo = (ImageView) findViewById(R.id.user_photo);
        nameRl = (RelativeLayout) findViewById(R.id.nickname_relativeL);
        idRl = (RelativeLayout) findViewById(R.id.accountNum_relativeL);
        sexRl = (RelativeLayout) findViewById(R.id.sex_relativeL);
        ageRl = (RelativeLayout) findViewById(R.id.age_relativeL);
        addressRl = (RelativeLayout) findViewById(R.id.address_relativeL);
        typeRl = (RelativeLayout) findViewById(R.id.skilled_relativeL);
        nameTv = (TextView) findViewById(R.id.user_name);
        idTv = (TextView) findViewById(R.id.user_id);
        sexTv = (TextView) findViewById(R.id.user_sex);
        ageTv = (TextView) findViewById(R.id.user_age);
        addressTv = (TextView) findViewById(R.id.user_address);
        typeTv = (TextView) findViewById(R.id.user_type);
        editT = (EditText) findViewById(R.id.signature_editT);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back through onActivityResult, where isPhotoAction recognises
                // it.
                startTakePhoto(true);
            }
        });

        nameRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ModifyUserNameActivity.class);
                // ModifyUserNameActivity is reused for nickname, age and skilled area. Each launch
                // passes the current value as "intent_key" and the field's code under
                // "reuqestCode".
                intent.putExtra("intent_key",info.nickname);
                intent.putExtra("reuqestCode",PERSON_INFO_NICKNAME);
                startActivityForResult(intent, PERSON_INFO_NICKNAME);
            }
        });

        idRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        sexRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap. The chosen index goes straight into info.sex
                // and is uploaded only when the user leaves the screen.
                sexDialog = new MyDialogSelect(mContext).setItem(sexItems);
                sexDialog.selfDialog(new MyDialogSelect.MyOnItemClick() {
                    @Override
                    public void onItemClick(int which) {
                        info.sex = which;
                        switch (which){
                            case 0:sexTv.setText("男");
                                break;
                            case 1:sexTv.setText("女");
                                break;
                        }
                    }
                });
            }
        });

        ageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ModifyUserNameActivity.class);
                // age is an int; appending "" turns it into text, so 25 becomes "25".
                intent.putExtra("intent_key", info.age+"");
                intent.putExtra("reuqestCode",PERSON_INFO_AGE);
                startActivityForResult(intent, PERSON_INFO_AGE);
            }
        });
        addressRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ProvinceActivity.class);
                // The address reply is detected by Dictionary.RESULT_CODE in onActivityResult, not
                // by this request code.
                startActivityForResult(intent, Dictionary.REQUEST_CODE);
            }
        });
        typeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ModifyUserNameActivity.class);
                intent.putExtra("intent_key", info.area+"");
                intent.putExtra("reuqestCode",PERSON_INFO_SKILLED);
                startActivityForResult(intent, PERSON_INFO_SKILLED);
            }
        });
        editT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The title-bar back button goes through onBackPressed, so it saves just like the hardware
        // back key.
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
        setInfo();//初始化控件
    }
//    人员/学员信息
    private void getPersonInfo(){
        // Loads the profile for the name stored under "user_name" in FbSharedP; on success it
        // replaces info and redraws. Failures are ignored.
        HttpControl http = new HttpControl(mContext);
        http.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.PHONE_GET_PERSON_INFO, FbSharedP.getString(mContext,"user_name")), null,
                false, PersonInfoDao.class, new HttpControl.IRequestCallBack() {
                    @Override
                    public void isSuccess(boolean isSuccess, Object message) {
                        if(isSuccess){
                            info = (PersonInfoDao) message;
                            setInfo();
                        }
                    }

                    @Override
                    public void isFailure(String requestBody) {

                    }
                });
    }
//显示个人信息
    private void setInfo(){
        DBManager db = new DBManager(mContext);
        // Falls back to quanquanid when the nickname is null or empty.
        nameTv.setText(TextUtils.isEmpty(info.nickname)?info.quanquanid:info.nickname);
        idTv.setText(info.quanquanid);
        // Any value other than 0 is shown as 女.
        sexTv.setText(info.sex==0?"男":"女");
        // An age of 0 counts as unset and is replaced with 1 in both the view and info, so the
        // next save uploads 1.
        if(info.age==0){
            ageTv.setText("1");
            info.age = 1;
        }else{
            ageTv.setText(info.age+"");
        }

        // When the province and city codes are equal, only the province name is shown; otherwise
        // it shows "province city" joined by a space. info.province must be non-null for equals.
        if(info.province.equals(info.city)){
            addressTv.setText(db.queryProvinceString(info.province));
        }else{
            addressTv.setText(db.queryProvinceString(info.province)+" "+db.queryCityString(info.city));
        }

        typeTv.setText(info.area==null?"":info.area);
        editT.setText(info.autograph==null?"":info.autograph);

        UniImageLoader imageLoader = new UniImageLoader();
        // The avatar URL is the PHOTO_URL prefix followed by the stored avatar path.
        imageLoader.simpleImageLoader(mContext, HttpConstant.PHOTO_URL+info.avatar, photo);
    }
//修改个人信息
    private void modifyPersonInfo(){
        HttpControl http = new HttpControl(mContext);
        // Sends the whole info object as a JSON body with a PUT.
        http.httpJson(true, OkHttpRequest.Method.METHOD_PUT,HttpConstant.MODIFY_PERSON_INFO,info,false,null,new HttpControl.IRequestCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                if(isSuccess){
                    ToastUtil.makeToast(mContext,"资料已保存");
//                    修改昵称
                    EMClient.getInstance().updateCurrentUserNick(TextUtils.isEmpty(info.nickname)?info.quanquanid:info.nickname);
                    // REFRESH_FRAGMENT tells the calling screen that the profile changed.
                    setResult(FbIntentKey.REFRESH_FRAGMENT);
                   finish();
                }else if(message instanceof ResponseDao){
                    ResponseDao response = (ResponseDao) message;
                    ToastUtil.makeToast(mContext,response.customMessage);
                }else{
                    ToastUtil.makeToast(mContext,"网络状况不佳，请检查网络连接!");
                    finish();
                }
            }

            @Override
            public void isFailure(String requestBody) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Address reply. Without a province, the city's code is also stored as the province:
        // address starts as "", so the text becomes " " + city name, with a leading space.
        if(resultCode == Dictionary.RESULT_CODE){
            String address = "";
            province = (CityDao) data.getSerializableExtra("province_key");
            city = (CityDao) data.getSerializableExtra("city_key");
            if(province!=null){
                info.province = province.code;
                address = province.province;
            }else{
                info.province = city.code;
            }
            if(city!=null){
                info.city = city.code;
                address = address+" "+city.city;
            }
            addressTv.setText(address);
        }

        // pickPhoto uploads the image and returns its URL and bitmap. A non-null bitmap saves the
        // new avatar at once through modifyPersonInfo, which also closes the screen on success.
        if(isPhotoAction(requestCode)&&resultCode==RESULT_OK){
            pickPhoto(requestCode, resultCode, data, new PhotoActionCallBack() {
                @Override
                public void isSuccessUpload(String imgUrl, Bitmap bitmap) {
                    if(bitmap!=null){
                        photo.setImageBitmap(bitmap);
                        info.avatar = imgUrl;
                        modifyPersonInfo();
                    }
                }
            });
        }

        if(resultCode==PERSON_INFO_AGE){
            // An empty reply becomes "1". Integer.parseInt throws on non-numeric text, so the
            // child screen has to return digits.
            String s = TextUtils.isEmpty(data.getStringExtra("intent_key"))?"1":data.getStringExtra("intent_key");
            info.age = Integer.parseInt(s);
            ageTv.setText(s);
        }
        if(resultCode==PERSON_INFO_NICKNAME){
            // An empty or missing reply clears the nickname to "". setInfo and the chat nickname
            // update then show quanquanid instead.
            String s = TextUtils.isEmpty(data.getStringExtra("intent_key"))?"":data.getStringExtra("intent_key");
            info.nickname = s;
            nameTv.setText(s);
        }
        // An empty or missing reply clears the skilled area to "".
        if(resultCode==PERSON_INFO_SKILLED){
            String s = TextUtils.isEmpty(data.getStringExtra("intent_key"))?"":data.getStringExtra("intent_key");
            info.area = s;
            typeTv.setText(s);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the save path in onBackPressed instead of closing directly. Other
        // keys return false without calling the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The signature is copied only when it is non-blank after trimming, so clearing the field
        // keeps the old autograph.
        String content = editT.getText().toString().trim();
        if(!TextUtils.isEmpty(content)){
            info.autograph = content;
        }
        // The screen closes only from modifyPersonInfo's callbacks, not here.
        modifyPersonInfo();
    }
}
