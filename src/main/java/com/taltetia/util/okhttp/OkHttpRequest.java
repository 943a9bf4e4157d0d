/*
 * Holds one lazily built OkHttpClient with 20-second connect, read and write timeouts behind a
 * singleton that runs requests either asynchronously with a Callback or synchronously into a body
 * string. Both run methods store their Call in one shared field, so the cancel methods act on the
 * request started last.
 */
package com.taltetia.util.okhttp;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

/**
 * OkHttp工厂类
 * */
public class OkHttpRequest {
	private static volatile OkHttpRequest uniqueInstance = null;
	private static OkHttpClient okClient;
	private Call call;

	private OkHttpRequest() {
	}

	/**
	 * Double-checked locking: the client is configured before the volatile uniqueInstance is
	 * written, so a caller passing the first null check always sees a ready client.
	 */
	public static OkHttpRequest instance() {
		if(uniqueInstance!=null){
			return uniqueInstance;
		}
		synchronized (OkHttpRequest.class) {
			if (uniqueInstance == null) {
				okClient = new OkHttpClient();
				okClient.setConnectTimeout(20, TimeUnit.SECONDS);
				okClient.setReadTimeout(20, TimeUnit.SECONDS);
				okClient.setWriteTimeout(20, TimeUnit.SECONDS);

				uniqueInstance = new OkHttpRequest();
			}
		}
		return uniqueInstance;
	}

	/**
	 * 异步方法
	 */
	public Call executeEnqueue(Request request, Callback callback){
		try {
			call = okClient.newCall(request);
			call.enqueue(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return call;
	}

	/**
	 * 同步方法
	 */
	public String execute(Request request){
		// Returns "" both for a non-2xx status and after any exception, so callers cannot tell an
		// empty body from a failure.
		try{
			call = okClient.newCall(request);
			Response responses = call.execute();
			if (responses.isSuccessful()) {
				return responses.body().string();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public Call cancelRequestTag(String tag) {
		if(call == null){
			return null;
		}
		okClient.cancel(tag);
		return call;
	}

	public void cancelRequestNow() {
		if (call != null) {
			call.cancel();
		}
	}

	public static class Method{
		public static final int METHOD_GET = 0b1;
		public static final int METHOD_POST = 0b1<<1;
		public static final int METHOD_JSON = 0b1<<1 | 0b1;
		public static final int METHOD_PUT = 0b1<<2;
		public static final int METHOD_DELETE = 0b1<<2 | 0b1;
		public static final int  METHOD_MAX = 0b1<<2 | 0b1<<1;
	}
}
