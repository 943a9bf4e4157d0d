/*
 * Builds one OkHttp request per call, sends it asynchronously through the shared OkHttpRequest
 * instance and hands the parsed outcome to an IRequestCallBack on the handler's thread. The
 * request comes either from key/value parameters (query or form) or from a JSON body. Each public
 * entry point resets the shared fields (builder, url, clazz, isList, isString), may add the stored
 * token header, picks the HTTP method and then calls requestControl. The network callback writes
 * the result into data and isSuccess and posts one of three message codes. HandlerBack then reads
 * those fields, closes the loading dialog, clears call and invokes the callback, so each new call
 * overwrites the state of the previous one.
 */
package com.taltetia.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltetia.application.FbSharedP;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.util.okhttp.JsonUtil;
import com.taltetia.util.okhttp.NameValuePair;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.DialogUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发送请求的方案
 */
public class HttpControl {

    //自定义消息机制
    public static final int REQUEST_FAILURE = 11;
    /**
     * Posted when the server replies with a status outside 200–299; by then data holds the error
     * body parsed as ResponseDao.
     */
    public static final int RESPONSE_FAILURE = 12;
    /**
     * Posted after a 2xx reply, once dataParser has stored the parsed body in data.
     */
    public static final int RESPONSE_SUCCESS = 13;

    private String url;
    private OkHttpRequest okHttp;
    private Request.Builder builder;
    private List<NameValuePair> params; //存放请求参数
    /**
     * Only httpGet can set this to true; the JSON paths reset it to false, so their replies are
     * parsed as a single object.
     */
    private boolean isList;
    private boolean isString;//是否是请求个string
    /**
     * Target class for successful replies; a null argument falls back to ResponseDao.
     */
    private Class clazz;
    private Call call;
    /**
     * Identifier attached to the request and passed to cancelRequest; its form depends on the
     * path, e.g. GET gives the full query URL and JSON gives url + json.
     */
    private String tag;

    private Context context;
    /**
     * Created once per instance and reused; only the JSON paths show it, and every HandlerBack
     * case dismisses it.
     */
    protected Dialog dialog;

    /**
     * Written on the OkHttp callback thread by dataParser or requestError and read later in
     * HandlerBack.
     */
    private boolean isSuccess;
    private IRequestCallBack callBack; //回调接口
    /**
     * Set before the message is posted, so the handler sees the value for the reply that triggered
     * it.
     */
    private Object data; //返回的数据
    private int responseCode; //服务器端的状态码

    public HttpControl(Context context) {
        this.context = context;
        this.dialog = DialogUtil.createLoadingDialog(context, null);
    }

    public interface IRequestCallBack {
        /**
         * @param data      服务器返回请求结果,若失败则把错误信息返回
         * @param isSuccess 任务是否成功
         */
        void isSuccess(boolean isSuccess, Object data);

        void isFailure(String tip);
    }

    /**
     * Sends GET, form-encoded POST or DELETE depending on httpMethod, with params as query or form
     * fields; it never shows the dialog, and any other method code adds no URL or method to the
     * builder.
     */
    public void httpGet(boolean hasLoginToken, int httpMethod, String url, Map<String, String> params, boolean isList, Class clazz, IRequestCallBack callBack) {

        this.isList = isList;

        // Checked on the raw argument before the null fallback, so a null clazz leaves isString
        // false and the reply is parsed as ResponseDao.
        isString = clazz == String.class;

        if (clazz == null) {
            this.clazz = ResponseDao.class; //没有传解析类默认为ResponseDao
        } else {
            this.clazz = clazz;
        }

        builder = new Request.Builder();
        this.url = url;
        this.params = new ArrayList<NameValuePair>();

        // The map's iteration order decides the order of fields in the query string and therefore
        // in tag.
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                this.params.add(new NameValuePair(key, params.get(key)));
            }
        }

        if (hasLoginToken) {
            appendDefaultParams();//把基本参数拼凑
        }

        // 1:GET 2:POST 5:DELETE
        switch (httpMethod) {
            case OkHttpRequest.Method.METHOD_GET:
                requestGet();
                break;
            case OkHttpRequest.Method.METHOD_POST:
                requestPost();
                break;
            case OkHttpRequest.Method.METHOD_DELETE:
                requestDelete();
                break;

            default:
                break;
        }

        // Assigned before requestControl because the offline branch calls callBack.isFailure
        // synchronously.
        this.callBack = callBack;
        requestControl();
    }



    /**
     * Since req is a String, this resolves to the private String overload, not the Object one, so
     * the JSON is not serialised a second time.
     */
    public void httpRequest(boolean hasLoginToken, String url, Map<String, String> params, boolean showDialog, Class clazz, IRequestCallBack callBack) {
        String req = JsonUtil.writeMapJSON(params);
        httpRequest(hasLoginToken, url, req, showDialog, clazz, callBack);
    }

    /**
     * The bean is serialised once here; the private overload always sends it as a POST.
     */
    public void httpRequest(boolean hasLoginToken, String url, Object req, boolean showDialog, Class clazz, IRequestCallBack callBack) {
        String json = JsonUtil.beanToJSON(req);
        httpRequest(hasLoginToken, url, json, showDialog, clazz, callBack);
    }

    /**
     * @param hasLoginToken 是否需要传递服务器的token
     */
    private void httpRequest(boolean hasLoginToken, String url, String json, boolean showDialog, Class clazz, IRequestCallBack callBack) {

        if (showDialog) {
            dialog.setTitle("");
            dialog.show();
        }

        isList = false;
        isString = clazz == String.class;

        if (clazz == null) {
            this.clazz = ResponseDao.class; //没有传解析类默认为ResponseDao
        } else {
            this.clazz = clazz;
        }

        builder = new Request.Builder();
        this.url = url;

        if (hasLoginToken) {
            appendDefaultParams();//把基本参数拼凑
        }

        // With null or empty json, requestJson is skipped, so the builder gets neither URL nor
        // body and tag keeps its earlier value.
        if (!TextUtils.isEmpty(json)) {
            requestJson(json); //默认是Post方式
        }

        this.callBack = callBack;
        requestControl();
    }

    /**
     * Json方式:map集合
     */
    public void httpJson(boolean hasLoginToken, int httpMethod, String url, Map<String, String> params, boolean showDialog, Class clazz, IRequestCallBack callBack) {
        // As with httpRequest, a String argument picks the private String overload directly.
        String json = JsonUtil.writeMapJSON(params);
        httpJson(hasLoginToken, httpMethod, url, json, showDialog, clazz, callBack);
    }

    public void httpJson(boolean hasLoginToken, int httpMethod, String url, Object req, boolean showDialog, Class clazz, IRequestCallBack callBack) {
        String json = JsonUtil.beanToJSON(req);
        httpJson(hasLoginToken, httpMethod, url, json, showDialog, clazz, callBack);
    }

    /**
     * 传递Json方式的请求方法
     */
    private void httpJson(boolean hasLoginToken, int httpMethod, String url, String json, boolean showDialog, Class clazz, IRequestCallBack callBack) {
        if (showDialog) {
            dialog.setTitle("请求中...");
            dialog.show();
        }

        isList = false;
        isString = clazz == String.class;

        if (clazz == null) {
            this.clazz = ResponseDao.class; //没有传解析类默认为ResponseDao
        } else {
            this.clazz = clazz;
        }

        this.builder = new Request.Builder();
        this.url = url;

        if (hasLoginToken) {
            appendDefaultParams(); //把登陆的凭证拼凑上
        }

        if (!TextUtils.isEmpty(json)) {
            // The body is used only by POST and PUT; the DELETE branch sends no body.
            RequestBody body = RequestBody.create(JSON, json);
            this.tag = url + json;//作为请求的唯一标识
            // 2:POST 4:PUT 5:DELETE
            switch (httpMethod) {
                case OkHttpRequest.Method.METHOD_POST:
                    this.builder.url(url).post(body);
                    break;
                case OkHttpRequest.Method.METHOD_PUT:
                    requestPut(body);
                    break;
                case OkHttpRequest.Method.METHOD_DELETE:
                    requestDelete();
                    break;
                default:
                    break;
            }
        }

        this.callBack = callBack;
        requestControl();
    }

    /**
     * 取消请求的方法
     */
    public void cancelRequest() {
        // Cancellation goes through OkHttpRequest by tag, and call ends up null whatever
        // cancelRequestTag returns.
        if (call != null) {
            call = okHttp.cancelRequestTag(tag);
            if (call != null) {
                call = null;
            }
        }
    }

    private void requestGet() {
        // Values are appended unencoded and a trailing "&" stays, e.g. url U with {id=3} gives
        // "U?id=3&", used both as URL and tag.
        StringBuilder sBuilder = new StringBuilder(url + "?");
        for (NameValuePair nameValue : params) {
            sBuilder.append(nameValue.getKey() + "=" + nameValue.getValue() + "&");
        }
        tag = sBuilder.toString(); //全路径作为请求的唯一标记
        builder.url(tag);
    }

    private void requestPost() {
        FormEncodingBuilder body = new FormEncodingBuilder();
        // The "post-----" prefix keeps a POST tag distinct from a GET with the same URL and
        // fields; FormEncodingBuilder encodes the real body.
        StringBuilder strBuilder = new StringBuilder("post-----" + url + "?");
        for (NameValuePair nameValue : params) {
            body.add(nameValue.getKey(), nameValue.getValue());
            strBuilder.append(nameValue.getKey() + "=" + nameValue.getValue() + "&");
        }
        tag = strBuilder.toString(); //作用请求的唯一标识
        builder.url(url).post(body.build());
    }

    private void requestPut(RequestBody body) {
        builder.url(url).put(body);
    }

    private void requestDelete() {
        builder.url(url).delete();
    }

    /**
     * Always sends a POST; tag combines url and body so that requests to one address differ.
     */
    private void requestJson(String json) {
        RequestBody body = RequestBody.create(JSON, json);
        this.tag = url + json; //请求的地址相同时,采用地址+传递参数来区分不同的请求,确保唯一性
        builder.url(url).post(body);
    }

    //自定义json字符串解析
    protected Object dataParser(String json) {
        // The raw string is the default result: an empty body yields "", and isString returns the
        // text unparsed.
        Object result = json;

        if ("".equals(json)) {
            isSuccess = true;
        } else {
            isSuccess = true;
            if (!isString) {//若不是请求个字符串
                if (isList) {
                    result = JsonUtil.parseList(json, clazz); //解析成对应类的列表
                } else {
                    result = JsonUtil.parse(json, this.clazz); //正常的字符串解析成对应的类
                }
            }
        }
        return result;
    }

    //自定义请求错误信息处理
    protected Object requestError(String json) {
        FbLog.logTest(context, "请求错误返回的参数:    " + json);
        isSuccess = false;
        return JsonUtil.parse(json, ResponseDao.class);//默认是ResponseDao
    }

    /**
     * 拼凑用户的登陆标记
     */
    protected void appendDefaultParams() {
        // The token is read from FbSharedP under "x_token" on each call; addHeader appends, which
        // adds one header because every entry point makes a new builder.
        builder.addHeader("X-Token", FbSharedP.getString(context, "x_token"));//x_token在请求到数据后保存
    }

    private void requestControl() {
        // Offline, no request is sent: a toast is shown and isFailure is called on the calling
        // thread.
        if (!NetUtil.detect(context)) { //判断请求是否有网
            ToastUtil.makeToast(context, "网络状况不佳，请检查网络连接!");
            callBack.isFailure("网络状况不佳，请检查网络连接!");
        } else {
            FbLog.logTest(context, "tag标志:--------" + tag);
            builder.tag(tag); //标识作用:取消请求附带的标记
            builder.header("User-Agent", "ANDROID"); //http请求头部加入agent标志
            okHttp = OkHttpRequest.instance();

            call = okHttp.executeEnqueue(builder.build(), new com.squareup.okhttp.Callback() {//builder.build:这是生成一个请求

                @Override
                public void onFailure(Request request, IOException exception) {
                    FbLog.logTest(context, "请求失败...............");
                    handler.sendEmptyMessage(REQUEST_FAILURE);
                    exception.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body can be read only once, so each branch calls string() a single time.
                    if (!response.isSuccessful()) {
                        data = requestError(response.body().string()); //返回错误信息
                        responseCode = response.code(); //服务器状态码处理
                        FbLog.logTest(context, "请求失败错误码:   " + responseCode);
                        handler.sendEmptyMessage(RESPONSE_FAILURE);
                    } else {
                        String json = response.body().string();
                        FbLog.logTest(context, json);
                        data = dataParser(json); //解析请求成功返回的数据
                        handler.sendEmptyMessage(RESPONSE_SUCCESS);
                    }
                }
            });
        }
    }

    /**
     * 自定义消息机制
     */
    class HandlerBack extends Handler {
        /**
         * HandlerBack is created with the no-argument Handler constructor, so it is bound to the
         * looper of the thread that built this HttpControl.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_FAILURE:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (call != null) {
                        call = null;
                    }
                    // A transport failure reports false with an empty string rather than a parsed
                    // error object.
                    callBack.isSuccess(false, ""); //请求失败的处理
                    break;

                case RESPONSE_FAILURE: //返回应答
                    // Unlike the other cases, the callback runs before the dialog is dismissed;
                    // isSuccess is false here, set by requestError.
                    callBack.isSuccess(isSuccess, data); //返回错误数据,由调用方判断错误情况
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (call != null) {
                        call = null;
                    }
                    break;

                case RESPONSE_SUCCESS:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (call != null) {
                        call = null;
                    }
                    callBack.isSuccess(isSuccess, data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created during field initialisation, before the constructor body runs.
     */
    public HandlerBack handler = new HandlerBack();

    /**
     * Media type for every JSON body built by this class.
     */
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
