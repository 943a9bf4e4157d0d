/*
 * Wraps Universal Image Loader. initImageLoader configures the shared ImageLoader once, and
 * simpleImageLoader ensures that has happened before displaying a full URL into an ImageView. It
 * uses one placeholder for the loading, empty and failed states.
 */
package com.taltetia.util.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.taltetia.R;
import com.taltetia.constant.Constants;

import java.io.File;

/**
 * Universal_ImageLoader的使用管理,url为完整地址
 */
public class UniImageLoader {
	/**
	 * Built lazily by getImageOptions with the default placeholder; simpleImageLoader builds its
	 * own options instead.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Shared by all instances; cached files are named by the MD5 of their URL.
	 */
	private static Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();

	public UniImageLoader() {
	}

	/**
	 * 初始化全局的ImageLoader,图片缓存在Constants.CACHE_IMG
	 */
	public void initImageLoader(Context context) {
		// The global loader can be configured only once, so later calls return here and the first
		// configuration stays.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		File cacheDir = new File(Constants.CACHE_IMG);
		// Uses three worker threads below normal priority. LIFO order loads the most recently
		// requested images first, such as rows just scrolled into view. The disk cache in
		// Constants.CACHE_IMG has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiscCache(cacheDir, null, md5FileNameGenerator))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		ImageLoader.getInstance().init(config);
	}

	public DisplayImageOptions getImageOptions() {
		if (mOptions == null) {
			mOptions = buildOptions(R.mipmap.ic_other_default);
		}
		return mOptions;
	}

	public void simpleImageLoader(Context context, String url, ImageView imageView) {
		simpleImageLoader(context, url, imageView, R.mipmap.ic_other_default);
	}

	/**
	 * @param err 加载中、地址为空、加载失败时显示的图片
	 */
	public void simpleImageLoader(Context context, String url, ImageView imageView, int err) {
		// Initialization is checked on every call, so callers need not set the loader up first.
		initImageLoader(context);
		ImageLoader.getInstance().displayImage(url, imageView, buildOptions(err));
	}

	private DisplayImageOptions buildOptions(int res) {
		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory. Resetting
		// clears a recycled ImageView before its new image arrives, and EXACTLY_STRETCHED scales
		// to the target view size.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(res)
				.showImageForEmptyUri(res)
				.showImageOnFail(res)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}
}
