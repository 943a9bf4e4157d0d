/*
 * Base activity that gets a photo from the camera or the gallery, processes it, optionally crops
 * it square, then uploads it or hands back the local path. startTakePhoto saves the options and
 * launches the chooser. The subclass passes the activity result to pickPhoto, which reads those
 * saved options and delivers the result through PhotoActionCallBack.
 */
package com.taltetia.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.taltetia.constant.HttpConstant;
import com.taltetia.util.HttpUploadFile;
import com.taltetia.util.MyImageProcess;
import com.taltetia.util.ToastUtil;
import com.taltetia.view.MyDialogSelect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照/从相册选取图片,压缩(可裁剪成正方形)后上传的Activity基类
 */
public abstract class FbPhotoActionActivity extends FbBaseActivity {
	/**
	 * Subclasses use isPhotoAction to spot these codes in onActivityResult before calling
	 * pickPhoto.
	 */
	public static final int REQUEST_CAMERA = 7001;
	public static final int REQUEST_ALBUM = 7002;

	// true:上传图片,回调服务器地址; false:回调本地路径
	protected boolean isUpload = true;

	private boolean isCrop;
	private boolean isAdjust = true;
	private int outputSize;
	private int measure;
	private File cameraFile;

	public interface PhotoActionCallBack {
		void isSuccessUpload(String imgUrl, Bitmap bitmap);
	}

	/**
	 * @param crop 是否裁剪成正方形
	 */
	protected void startTakePhoto(boolean crop) {
		// Default: rotate by orientation, automatic output size, no resizing.
		startTakePhoto(crop, true, 0, 0);
	}

	/**
	 * @param crop       是否裁剪成正方形
	 * @param adjust     是否按照拍摄方向旋转
	 * @param size       压缩后的大小(k),0为自动
	 * @param longSide   长边的尺寸,0为不缩放
	 */
	protected void startTakePhoto(boolean crop, boolean adjust, int size, int longSide) {
		// Stored in fields because the result arrives later in a separate callback, where
		// pickPhoto reads them.
		isCrop = crop;
		isAdjust = adjust;
		outputSize = size;
		measure = longSide;
		new MyDialogSelect(mContext).setItem("拍照", "从相册选择").selfDialog(new MyDialogSelect.MyOnItemClick() {
			@Override
			public void onItemClick(int index) {
				if (index == 0) {
					// A timestamped file in the app's pictures directory. The camera writes the
					// full image there through EXTRA_OUTPUT.
					cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
							"camera_" + System.currentTimeMillis() + ".jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(intent, REQUEST_CAMERA);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_ALBUM);
				}
			}
		});
	}

	protected boolean isPhotoAction(int requestCode) {
		return requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM;
	}

	/**
	 * 处理拍照/相册返回的图片
	 */
	protected void pickPhoto(int requestCode, int resultCode, Intent data, final PhotoActionCallBack callBack) {
		String srcPath = null;
		// With EXTRA_OUTPUT the image is in cameraFile rather than the returned intent, so data is
		// ignored for the camera.
		if (requestCode == REQUEST_CAMERA) {
			if (cameraFile != null) {
				srcPath = cameraFile.getAbsolutePath();
			}
		} else if (data != null && data.getData() != null) {
			// Gallery results are content URIs and are copied to a real file so that path-based
			// processing can read them.
			srcPath = copyToFile(data.getData());
		}
		// A missing path or a file that does not exist ends here with a toast, and the callback is
		// not called.
		if (srcPath == null || !new File(srcPath).exists()) {
			ToastUtil.makeToast(mContext, "获取图片失败");
			return;
		}
		// Produces a new file from the source using the rotate, size and long-side options chosen
		// in startTakePhoto.
		File file = MyImageProcess.imageProcess(mContext, srcPath,
				"photo_" + System.currentTimeMillis() + ".jpg", isAdjust, outputSize, measure);
		if (file == null) {
			ToastUtil.makeToast(mContext, "获取图片失败");
			return;
		}
		// cropSquare also rewrites the file, so an upload sends the cropped image. Either branch
		// can yield a null bitmap if decoding fails.
		final Bitmap bitmap = isCrop ? cropSquare(file) : BitmapFactory.decodeFile(file.getAbsolutePath());
		if (!isUpload) {
			// With uploads off the processed file's path takes the place of the server location.
			callBack.isSuccessUpload(file.getAbsolutePath(), bitmap);
			return;
		}
		HttpUploadFile upload = new HttpUploadFile(mContext);
		// Sends the processed file as the multipart field "file". Success, a false result and a
		// failure each lead to a different path, and only success reaches the callback.
		upload.uploadFile(mContext, file.getAbsolutePath(), HttpConstant.UPLOAD_FILE, "file",
				new HttpUploadFile.IUploadCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, String location) {
						if (isSuccess) {
							callBack.isSuccessUpload(location, bitmap);
						} else {
							ToastUtil.makeToast(mContext, "图片上传失败");
						}
					}

					@Override
					public void isFailure(String tip) {
						ToastUtil.makeToast(mContext, tip);
					}
				});
	}

	/**
	 * 把选中的图片复制到本地文件
	 */
	private String copyToFile(Uri uri) {
		File out = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"album_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed whether the copy worked or not; a close error is only
			// logged.
			try {
				if (in != null) {
					in.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把图片从中间裁剪成正方形并写回文件
	 */
	private Bitmap cropSquare(File file) {
		Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (src == null) {
			return null;
		}
		// The largest centred square. For a 4000x3000 image, side is 3000 and the x offset is
		// (4000-3000)/2 = 500 with a y offset of 0.
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Overwrites the processed file with the square as JPEG at quality 90. A write error
			// is logged and the square is still returned.
			square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return square;
	}
}
