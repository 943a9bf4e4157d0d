/*
 * Sets up Universal Image Loader and uses it to show chat photos. The static init applies the
 * library's default configuration only once. initImageLoader builds a custom one with a single
 * low-priority thread, a weak memory cache and an unlimited disk cache under CACHE_IMG with MD5
 * file names. simpleImageLoader runs initImageLoader on every call, then loads the server base URL
 * plus the given path into an ImageView with a placeholder drawable. deInit clears the memory
 * cache and stops the loader.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.hyphenate.easeui.HttpRequestAddress;
import com.hyphenate.easeui.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**对于Universal_ImageLoader框架的使用管理
 * 
 *
 */
public class UniImageLoader {
	private DisplayImageOptions mOptions;
	private Context context;
	/**
	 * SDCard must stay declared above CACHE_IMG: field initializers run in order and getDataPath
	 * reads SDCard, so swapping them would produce a path starting with null.
	 */
	public String SDCard = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * When storage is mounted this is the external app data directory plus chatImg/, otherwise the
	 * internal one; getDataPath already ends with a slash.
	 */
	public String CACHE_IMG = getDataPath() + "chatImg/";
	//用来处理文件目录名
	public static Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();

	public UniImageLoader(){

	}
	public UniImageLoader(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Returns early if the loader is already initialized, so repeated calls keep the first
		// configuration.
		if (imageLoader.isInited())
			return;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public static void deInit() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().stop();
	}


	/**
	 * ImageLoader的配置
	 * 
	 * @return
	 */
	public DisplayImageOptions getImageOptions() {

		// Built once and then reused; these options are separate from the ones simpleImageLoader
		// builds on each call.
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ease_default_photo)
					.showImageForEmptyUri(R.drawable.ease_default_photo)
					.showImageOnFail(R.drawable.ease_default_photo)
					.cacheInMemory(true).cacheOnDisk(true)// true 本地缓存，false 不缓存，在网络上下载
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}
		return mOptions;
	}

	public void initImageLoader(Context context) {
		File cacheDir = new File(CACHE_IMG);
		// With one worker thread and LIFO order, requests run one at a time, newest first: if
		// images A then B are queued, B loads before A.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(1)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.diskCacheFileNameGenerator(md5FileNameGenerator)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiscCache(cacheDir, null, md5FileNameGenerator))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public void simpleImageLoader(Context context, String url, ImageView imageView) {
			simpleImageLoader(context, url, imageView, R.drawable.ease_default_photo);
	}

	/**
	 * err is shown while loading, for an empty URI and on failure. url is appended to
	 * EASE_PHOTO_URL, so it must be a path such as /a.jpg. The listener callbacks are empty, so
	 * results show only through the ImageView.
	 */
	public void simpleImageLoader(Context context, String url, ImageView imageView, int err) {

		initImageLoader(context);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(err)
				.showImageForEmptyUri(err)
				.showImageOnFail(err)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		ImageLoader.getInstance().displayImage(HttpRequestAddress.EASE_PHOTO_URL+url, imageView, options, new ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {

			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
	}

	public String getDataPath(){
		// Uses external storage when checkSDCard reports MEDIA_MOUNTED, otherwise the fixed
		// internal data path.
		return checkSDCard()?(SDCard+"/Android/data/com.taltetia/"):"/data/data/com.taltetia/";
	}

	/**检查有没有SDcard
	 * @return
	 */
	public boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
