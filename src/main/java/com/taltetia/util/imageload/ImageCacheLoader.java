/*
 * Wraps the Universal Image Loader singleton to show images in ImageViews and to look up cached
 * copies on disk. simpleImageLoader configures the singleton with one low-priority thread, LIFO
 * ordering, a weak memory cache and an unlimited disk cache under Constants.CACHE_CHAT named by
 * MD5, then displays with a placeholder for loading, empty and failed states. In this class only
 * simpleImageLoader initialises the loader, which getCachePath and loaderImage depend on.
 */
package com.taltetia.util.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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
import com.taltetia.R;
import com.taltetia.constant.Constants;

import java.io.File;

public class ImageCacheLoader {

	/**
	 * Shared by the disk cache and the file-name setting so both derive the same MD5 name for a
	 * URL.
	 */
	public static Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
	public static String filePath = Constants.CACHE_CHAT;
	private DisplayImageOptions mOptions;
	/**
	 * Captured at construction; the same singleton that initImageLoader configures.
	 */
	private ImageLoader imgLoader = ImageLoader.getInstance();

	public String getCachePath(String url) {
		String iamgepath = "";
		// Falls back to the url itself when the image is not in the disk cache yet, so the caller
		// always gets a loadable string.
		File cached = imgLoader.getDiskCache().get(url);
		if (cached.exists()) {
			iamgepath = cached.getPath();
		}
		if (!TextUtils.isEmpty(iamgepath)) {
			System.out.println("有缓存图片" + iamgepath);
		} else {

			System.out.println("-------没有缓存图片---------");
			iamgepath = url;
		}
		return iamgepath;
	}

	public void loaderImage(String url, ImageView iamgeView) {
		// Uses the loader's default display options, without the placeholders that
		// simpleImageLoader sets.
		imgLoader.displayImage(url, iamgeView);
	}

	private  void initImageLoader(Context context) {
		File cacheDir = new File(filePath);

		// LIFO starts the most recently requested image first, and threadPriority 3 is below the
		// normal thread priority of 5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(1).threadPriority(3)
				.memoryCache(new WeakMemoryCache())
				.diskCacheFileNameGenerator(md5FileNameGenerator)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiscCache(cacheDir, null, md5FileNameGenerator))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public void simpleImageLoader(Context context, String url, ImageView iamgeView) {
		// Defaults the placeholder to R.mipmap.ic_other_default.
		simpleImageLoader(context, url, iamgeView, R.mipmap.ic_other_default);
	}

	public void simpleImageLoader(Context context, String url, ImageView iamgeView, int defaltImageResId) {
		// Runs on every call, so each display first re-applies the loader configuration.
		initImageLoader(context);
		// RGB_565 uses two bytes per pixel, EXACTLY_STRETCHED scales to the target size exactly,
		// and resetViewBeforeLoading clears the view so a reused view doesn't keep its old image.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaltImageResId)
				.showImageForEmptyUri(defaltImageResId)
				.showImageOnFail(defaltImageResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// The listener's callbacks do nothing; a failed load shows the placeholder through
		// showImageOnFail.
		imgLoader.displayImage(url, iamgeView, mOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

}
