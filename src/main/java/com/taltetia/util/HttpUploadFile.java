/*
 * Uploads a file as a multipart POST through the shared OkHttpRequest, with the stored token
 * header, and reports through IUploadCallBack. uploadFile returns the reply's "location" header
 * through UploadHandler on the creating thread. albumUpload adds title and team fields and, on
 * success, passes the raw body to the callback straight from the network thread. Failures on both
 * paths go through UploadHandler, which reports false with the request url. UploadTask sends a
 * multipart request with blocking execution on an AsyncTask thread and reports the returned string
 * in onPostExecute. Request state sits in fields that each call overwrites.
 */
package com.taltetia.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltetia.application.FbSharedP;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.util.okhttp.JsonUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.MyDialogStatic;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * 上传图片的基类
 *
 */
public class HttpUploadFile {
    //自定义消息机制
    public static final int REQUEST_FAILURE = 11;
    public static final int RESPONSE_FAILURE = 12;
    /**
     * Posted after a 2xx reply, once location has been read from the headers.
     */
    public static final int RESPONSE_SUCCESS = 13;

    private Request.Builder builder;
    private MultipartBuilder multipart;
    private String url;
    private File file;
    private String fileTag;
    /**
     * Filled from the "location" reply header on success and read by UploadHandler; null if the
     * header is missing.
     */
    private String location;


    private Context context;

    public HttpUploadFile(Context context) {
        this.context = context;
    }

    public interface IUploadCallBack {
        /**
         * @param location  服务器返回请求结果,若失败则把错误信息返回
         * @param isSuccess 任务是否成功
         */
        void isSuccess(boolean isSuccess, String location);

        void isFailure(String tip);
    }

    /**
     * When filePath or url is null or empty, nothing is sent and callBack is never called.
     */
    public void uploadFile(Context context, String filePath, String url, String fileParam, IUploadCallBack callBack) {

        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(url)) {
            File file = new File(filePath);
            uploadFile(file, url, fileParam, callBack); //实现文件的上传
        }
    }

    /**
     * fileTag is stored but this body uses the fixed part name "file"; only UploadTask uses
     * fileTag.
     */
    public void uploadFile(File file, String url, String fileTag, IUploadCallBack callBack) {
        builder = new Request.Builder();
        this.url = url;
        this.callBack = callBack;
        this.fileTag = fileTag;
        this.file = file;
        // Size is logged in units of 1000 bytes, e.g. 2,500,000 bytes logs "2500k".
        Log.v("Bitmap Size: ",file.length()/1000+"k");

        appendDefaultParams();
        String fileName = file.getName(); //只要文件，不要路径
        System.out.println(fileName);

        // The file part is labelled with the JSON media type, and ".png" is appended to the name
        // field, e.g. "a.jpg" becomes "a.jpg.png".
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM) //设置类型
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"file\""),
                        RequestBody.create(JSON, file)) //文件内容
                .addFormDataPart("filename", fileName +".png") //添加填写的文件名称
                .build();

        builder.url(url).post(requestBody);

        OkHttpRequest okHttp = OkHttpRequest.instance();
        okHttp.executeEnqueue(builder.build(),
                new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException exception) {
                        handler.sendEmptyMessage(REQUEST_FAILURE);
                        exception.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            FbLog.logTest(context, "请求失败错误码:   " + response.code());
                            handler.sendEmptyMessage(RESPONSE_FAILURE);
                        } else {
                            // OkHttp header lookup ignores case; the value is passed on as is.
                            location = response.headers().get("location");//"location"这个是服务器返回的地址
                            FbLog.logTest(context, location);
                            handler.sendEmptyMessage(RESPONSE_SUCCESS);
                        }
                    }
                });
    }

    /**
     * 相册中上传文件
     *
     * @param photoTitle 照片标题
     */
    public void albumUpload(String filePath, String url, String teamId, String photoTitle, IUploadCallBack callBack) {
        // No empty-path check here, unlike uploadFile.
        builder = new Request.Builder();
        this.url = url;
        this.callBack = callBack;
        this.file = new File(filePath);
        Log.v("Bitmap Size: ", file.length() / 1000 + "k");
        appendDefaultParams();

        String filename = file.getName(); //只要文件，不要路径
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM) //设置类型
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"file\""),
                        RequestBody.create(JSON, file)) //文件内容
                .addFormDataPart("filename", filename + ".png") //添加填写的文件名称
                .addFormDataPart("photoTitle", photoTitle) //照片标题
                .addFormDataPart("teamId", teamId) //所属团队
                .build();

        builder.url(url).post(requestBody);

        OkHttpRequest okHttp = OkHttpRequest.instance();
        okHttp.executeEnqueue(builder.build(),
                new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException exception) {
                        handler.sendEmptyMessage(REQUEST_FAILURE);
                        exception.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            FbLog.logTest(context, response.body().string());
                            FbLog.logTest(context, "请求失败错误码:   " + response.code());
                            handler.sendEmptyMessage(RESPONSE_FAILURE);
                        } else {
                            String json = response.body().string();
                            FbLog.logTest(context, json);
                            // Called directly on the OkHttp thread, not through the handler.
                            callBack.isSuccess(true, json);
                        }
                    }
                });
    }


    //自定义请求错误信息处理
    protected Object requestError(String json) {
        // Logs the error body and parses it as ResponseDao.
        FbLog.logTest(context, "请求错误返回的参数:    " + json);
        return JsonUtil.parse(json, ResponseDao.class);//默认是ResponseDao
    }

    /**
     * 拼凑用户的登陆标记
     */
    protected void appendDefaultParams() {
        // header replaces any earlier X-Token on this builder rather than adding a second one.
        builder.header("X-Token", FbSharedP.getString(context, "x_token"));//x_token在请求到数据后保存
    }

    class UploadHandler extends Handler {
        /**
         * Bound to the looper of the thread that built this instance; all three cases call
         * callBack.isSuccess.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case REQUEST_FAILURE: //请求失败
                    // On failure the second argument is the request url, not a location, so
                    // callers must check the flag first.
                    callBack.isSuccess(false, url);
                    FbLog.logTest(context, "请求失败...............");
                    break;

                case RESPONSE_FAILURE: //返回应答
                    callBack.isSuccess(false, url);
                    break;

                case RESPONSE_SUCCESS:
                    callBack.isSuccess(true, location);
                    break;

                default:
                    break;
            }
        }
    }

    private UploadHandler handler = new UploadHandler();

    private IUploadCallBack callBack;

    /**
     * Media type given to every file part built here.
     */
    public final static MediaType JSON = MediaType.parse("application/json;charset=UTF-8");


    /**
     * Reads builder, url, file, fileTag and callBack, so an upload method must have set them
     * before execute.
     */
    protected class UploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            multipart = new MultipartBuilder();
            // The part name comes from fileTag and its filename is always "file"; no multipart
            // type is set, unlike the FORM bodies above.
            multipart.addFormDataPart(fileTag, "file", RequestBody.create(JSON, file));
            builder.url(url).post(multipart.build());

            OkHttpRequest okHttp = OkHttpRequest.instance();
            // Blocking execute, allowed here because doInBackground runs off the main thread.
            return okHttp.execute(builder.build()); //在后台线程中执行请求
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty string counts as failure; any other text is reported as the result.
            if (!result.equals("")) {
                System.out.println(result);
                callBack.isSuccess(true, result);
            } else {
                callBack.isSuccess(false, url); //上传失败
                MyDialogStatic.simpleDialog(context, "上传失败,请检查你的网络");
            }
        }
    }

}
