// Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare). The panel and the platforms
// behind it can't be had here: it keeps the content the app gives it and, on show, prints what would be shared
// (as the SMS stand-in prints its code) and shows the shared title in its toast on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(final Context context) {
		System.out.println("Share: title=" + title + ", title link=" + titleUrl + ", text=" + text + ", link=" + url
				+ ", image=" + imageUrl);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "分享成功: " + title, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
