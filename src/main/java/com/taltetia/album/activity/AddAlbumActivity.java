/*
 * Lets a user pick one photo, add optional text and post it to the album endpoint for a team. The
 * team object arrives as a serializable extra under "intent_key". Tapping the image starts the
 * photo picker, and onActivityResult, through pickPhoto's callback, stores the local path and
 * shows the bitmap. Tapping the right-hand header area calls uploadPhoto, which does nothing but
 * toast until photoPath is set. It then shows a progress dialog and, on a reported success, sets
 * Dictionary.RESULT_CODE and finishes so the caller can reload; any failure keeps the screen open
 * with a toast.
 */
package com.taltetia.album.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.FbPhotoActionActivity;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.util.HttpUploadFile;
import com.taltetia.util.ToastUtil;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

public class AddAlbumActivity extends FbPhotoActionActivity {
    private ImageView addPhoto;
    private EditText photoContent;
    private RelativeLayout relativeRight;
    private TextView textRight;
    private MyTeamResponseDao teamInfo;
    private String photoPath;
    ProgressDialog dialog;

    /**
     * Pairs a local file path with a URL; AlbumAdapter casts its list items to this type.
     */
    public class PhotoInfo{
        public String photoPath;
        public String url;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_add_album;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        setTitle("发布照片");
        // No null check is made here, so uploadPhoto needs the launcher to supply this extra; its
        // id becomes the team parameter of the upload.
        teamInfo = (MyTeamResponseDao) getIntent().getSerializableExtra("intent_key");
        isUpload = false;
        relativeRight = getRelativeLayout(R.id.rel_right);
        relativeRight.setVisibility(View.VISIBLE);
        // The shared header's right-hand layout is reused, and its fourth child (index 3) is taken
        // as the text label, so this depends on the child order in that layout.
        textRight = (TextView) relativeRight.getChildAt(3);
        textRight.setTextColor(getResources().getColor(R.color.white));
        textRight.setText("发布");
        textRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        addPhoto = (ImageView) findViewById(R.id.add_album_image);
        photoContent = (EditText) findViewById(R.id.content);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTakePhoto(false, true, 0, 0);
            }
        });
        relativeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhoto();
            }
        });
    }

    @Override
    protected void initData(Bundle onSavedInstance) {
        super.initData(onSavedInstance);
    }

    /**
     * 上传照片
     *
     */
    private void uploadPhoto() {
        // photoPath stays null until onActivityResult receives a picked photo, so tapping publish
        // without one only shows a toast.
        if (TextUtils.isEmpty(photoPath)){
            ToastUtil.makeToast(mContext,"请选择上传图片");
        }else{
            dialog = new ProgressDialog(mContext);
            dialog.show();
            // The text is trimmed, and an empty caption is still sent.
            String content = photoContent.getText().toString().trim();
            HttpUploadFile okHttp = new HttpUploadFile(mContext);
            okHttp.albumUpload(photoPath,HttpConstant.ALBUM_PHOTO,teamInfo.id+"",content, new HttpUploadFile.IUploadCallBack() {
                @Override
                public void isSuccess(boolean statu, String msg) {
                    // Both callbacks dismiss the dialog first so it is gone whether the request
                    // succeeds, is rejected or fails.
                    dialog.dismiss();
                   if (statu){
                       // MyAlbumActivity compares the result code against Dictionary.RESULT_CODE
                       // to decide whether to reload its album list.
                       setResult(Dictionary.RESULT_CODE);
                       finish();
                   }else{
                       ToastUtil.makeToast(mContext,"上传失败");
                   }
                }

                @Override
                public void isFailure(String error) {
                    dialog.dismiss();
                    ToastUtil.makeToast(mContext,error);
                }
            });
        }
    }

    /**
     * 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes the base class reports as photo actions are handled, and only with
        // RESULT_OK, so a cancelled pick keeps the previously chosen photo.
        if (isPhotoAction(requestCode)) {
            if (resultCode == RESULT_OK) {
                pickPhoto(requestCode, resultCode, data, new PhotoActionCallBack() {
                    @Override
                    public void isSuccessUpload(String imgUrl, Bitmap bitmap) {
                        photoPath = imgUrl;
                        addPhoto.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }
}
