// Stand-in for the Hyphenate (Easemob) chat SDK 3.x: com.hyphenate.EMCallBack, the callback of login/logout.
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
