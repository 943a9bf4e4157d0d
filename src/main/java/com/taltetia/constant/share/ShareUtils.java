/*
 * Sends share content, fetched from the server as a ShareInfoDao, to QQ, QZone, WeChat friends,
 * WeChat Moments or SMS through ShareSDK. The constructor starts the fetch at once; on success the
 * content is cached in shareInfo and the one-key share panel from showShare is opened. Each public
 * share method goes through excuteShare. Once shareInfo is cached, excuteShare builds that
 * platform's parameters and shares, and paListener reports the result by toast. Before then it
 * only repeats the fetch, so no platform share runs until a response has succeeded.
 */
package com.taltetia.constant.share;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.HashMap;
import com.taltetia.constant.HttpConstant;

public class ShareUtils {
	
	/**
	 * Codes passed to excuteShare to pick a platform; SHARE (0) has no case in its switch and
	 * reaches the default branch, which does nothing.
	 */
	public final static int SHARE = 0; //分享
	public final static int SHARE_SMS = 1; //短信分享
	public final static int SHARE_WEIXIN = 2; //微信好友分享
	public final static int SHARE_WEIXIN_CIRCLE = 3; //微信朋友圈分享
	public final static int SHARE_QQ = 4; //QQ好友分享
	public final static int SHARE_QQ_ZONE = 5; //QQ空间分享
	
	private ShareInfoDao shareInfo;
	private Context context;

	public ShareUtils(Context context) {
		this.context = context;
		// The SMS code passed here does not shape the request, because getShareInfo never reads
		// its argument.
		getShareInfo(SHARE_SMS);
	}
	
	/**
	 * 简化版分享
	 */
	private void showShare() {

		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();

		oks.setTitle(shareInfo.title);
		oks.setTitleUrl(shareInfo.linkurl);
		oks.setText(shareInfo.infomation);
		// The image address is PHOTO_URL followed by the relative picurl sent by the server.
		oks.setImageUrl(HttpConstant.PHOTO_URL + shareInfo.picurl);
		oks.setUrl(shareInfo.linkurl);

		oks.show(context);
	}
	
	/**
	 * 短信分享
	 */
	public void shareSMS(){
		excuteShare(SHARE_SMS);		
	}
	
	/**
	 * 微信好友分享
	 */
	public void shareWX(){
		excuteShare(SHARE_WEIXIN);		
	}
	
	
	/**
	 * 微信朋友圈分享
	 */
	public void shareWXCircle(){
		excuteShare(SHARE_WEIXIN_CIRCLE);
	}
	
	/**
	 * QQ好友分享
	 */
	public void shareQQ(){
		excuteShare(SHARE_QQ);		
	}
	
	/**
	 * QQ空间分享
	 */
	public void shareQQZone(){
		excuteShare(SHARE_QQ_ZONE);
	}
	
	private void excuteShare(int status){
		// With no cached content the chosen platform is not shared. The fetch that runs instead
		// opens the generic panel on success, and only the next call to a share method reaches the
		// platform.
		if(shareInfo == null){
			getShareInfo(status);
		} else {
			switch (status) {
			case SHARE_QQ:
				QQShare();
				break;
			case SHARE_QQ_ZONE:
				QQZoneShare();
				break;
			case SHARE_SMS:
				shortMessage();
				break;
			case SHARE_WEIXIN:
				weChatShare();
				break;
			case SHARE_WEIXIN_CIRCLE:
				weChatCircle();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * QQ好友分享
	 */
	private void QQShare(){
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(shareInfo.title);
		sp.setTitleUrl(shareInfo.linkurl);
		sp.setText(shareInfo.infomation);
		// The image is added only when the server sent a picurl; without one the share carries
		// just the title, text and link.
		if(shareInfo.picurl != null)
			sp.setImageUrl(HttpConstant.PHOTO_URL + shareInfo.picurl);

		Platform platform = ShareSDK.getPlatform("QQ");
		platform.setPlatformActionListener(paListener);
		platform.share(sp);
	}
	/**
	 * QQ空间分享
	 */
	private void QQZoneShare(){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareInfo.title);
		sp.setTitleUrl(shareInfo.linkurl);
		sp.setText(shareInfo.infomation);
		if(shareInfo.picurl != null)
			sp.setImageUrl(HttpConstant.PHOTO_URL + shareInfo.picurl);

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(paListener);
		qzone.share(sp);
	}
	
	/**
	 * 微信好友分享
	 */
	private void weChatShare(){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareInfo.title);
		sp.setTitleUrl(shareInfo.linkurl); // 标题的超链接
		sp.setText(shareInfo.infomation);
		sp.setSiteUrl(HttpConstant.PHOTO_URL + shareInfo.picurl);
		
		Platform platform = ShareSDK.getPlatform(context,Wechat.NAME);
		platform.setPlatformActionListener(paListener);
		platform.share(sp);
	}
	
	/**
	 * 微信朋友圈分享
	 */
	private void weChatCircle(){
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.text = shareInfo.infomation;
		sp.url = shareInfo.linkurl;
		sp.title = shareInfo.title;
		if(shareInfo.picurl != null)
			sp.imageUrl = HttpConstant.PHOTO_URL + shareInfo.picurl;

		System.out.println(WechatMoments.NAME+"............");
		
		Platform platform = ShareSDK.getPlatform(context,WechatMoments.NAME);
		platform.setPlatformActionListener(paListener);
		platform.share(sp);
	}
	
	/**
	 * 短信分享
	 */
	private void shortMessage(){
		ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
		sp.setTitle(shareInfo.title);
		sp.setTitleUrl(shareInfo.linkurl); // 标题的超链接
		sp.setText(shareInfo.infomation);
		Platform platform = ShareSDK.getPlatform(ShortMessage.NAME);
		platform.setPlatformActionListener(paListener);
		platform.share(sp);
	}

	/**
	 * One listener is shared by all platforms; each callback toasts the platform's name with a
	 * success, failure or cancel message.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Toast.makeText(context, platform.getName() + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String,Object> res) {
			Toast.makeText(context, platform.getName() + " 分享成功啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(Platform platform, int action) {
			Toast.makeText(context, platform.getName() +" 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 获取分享信息
	 */
	private void getShareInfo(int status){
		HttpControl http = new HttpControl(context);
		String url = HttpConstant.GET_SHARE_INFO;
		// The response is parsed into a ShareInfoDao. A failure is ignored and leaves shareInfo as
		// it was, so the caller gets no feedback and the next share call fetches again.
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, url, null, false, ShareInfoDao.class,
				new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							// Every successful response replaces the cache and opens the panel,
							// whether the fetch came from the constructor or from a share call.
							shareInfo = (ShareInfoDao) message;
							showShare();
						}
					}

					@Override
					public void isFailure(String tip) {
					}
				});
	}

}
