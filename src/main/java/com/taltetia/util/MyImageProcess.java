/*
 * Decodes an image file into a shared static bitmap at a reduced sample size, optionally rotates
 * it by its EXIF orientation and scales its longer side, then re-encodes it by a quality search
 * into a file under the app's external pictures directory. imageProcess drives the pipeline:
 * getImageBaseInfo fills the static bitmap, width and height, adjustPhotoRotation and
 * setImageScale replace that bitmap, and compressImage writes it and recycles it. Because bitmap,
 * width and height are static, getImageBaseInfo must run before setImageScale, and concurrent
 * calls overwrite each other's state.
 */
package com.taltetia.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyImageProcess {
    /**
     * Holds the image between pipeline steps; each getImageBaseInfo call replaces it.
     */
    private static Bitmap bitmap = null;
    /**
     * Dimensions of the last decode in getImageBaseInfo, after sampling; setImageScale reads these
     * rather than the size of its bitmap argument.
     */
    private static int width;
    private static int height;

    /**
     * 按照输入指定输出文件路径
     *
     * @param context
     *            当前上下文
     * @param imgPath
     *            原始文件路径
     * @param outputPath
     *            压缩后文件输出路径（相对于应用外部图片目录）
     * @param isAdjust
     *            是否需要旋转图片
     * @return 输出文件
     */
    public static File imageProcess(Context context, String imgPath,
                                    String outputPath, boolean isAdjust) {
        // Passing 0 lets the next overload derive the target size from the decoded bitmap.
        return imageProcess(context, imgPath, outputPath, isAdjust, 0);
    }

    /**
     * 指定输出文件大小
     *
     * @param context
     *            当前的上下文
     * @param imgPath
     *            原始文件路径
     * @param outputPath
     *            压缩后文件输出路径（相对于应用外部图片目录）
     * @param isAdjust
     *            是否需要旋转图片
     * @param outputSize
     *            输出的图片大小
     * @return 输出文件
     */
    public static File imageProcess(Context context, String imgPath,
                                    String outputPath, boolean isAdjust, int outputSize) {
        // A measure of 0 skips scaling.
        return imageProcess(context, imgPath, outputPath, isAdjust, outputSize,
                0);
    }

    /**
     *
     * @param context
     *            当前的上下文
     * @param imgPath
     *            原始文件路径
     * @param outputPath
     *            压缩后文件输出路径（相对于应用外部图片目录）
     * @param isAdjust
     *            是否需要旋转图片
     * @param outputSize
     *            输出的图片大小
     * @param measure
     *            输出图片长宽中的较大一方
     * @return 输出文件
     */
    @SuppressLint("NewApi")
    public static File imageProcess(Context context, String imgPath,
                                    String outputPath, boolean isAdjust, int outputSize, int measure) {
        File mImgFile = null;
        getImageBaseInfo(imgPath);
        // Zero means the target in KB is derived as the bitmap's bytes divided by 8 and by 1024;
        // e.g. 4,000,000 bytes gives 488, later capped to 300. Below HONEYCOMB_MR1 neither branch
        // runs and the target stays 0.
        if (outputSize == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                outputSize = (bitmap.getAllocationByteCount() / 8) / 1024;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                outputSize = (bitmap.getByteCount() / 8) / 1024;
            }
        } else if (outputSize < 0) {
            // A negative size returns null without writing any file.
            System.err.println("outputSize不能小于0");
            return mImgFile;
        }
        if (isAdjust) {
            int degree = readPictureDegree(imgPath);
            // Rotation happens before scaling, so setImageScale still sees the pre-rotation width
            // and height stored by getImageBaseInfo.
            bitmap = adjustPhotoRotation(bitmap, degree);
        }
        if (measure > 0) {
            bitmap = setImageScale(bitmap, measure);
            // Scaling replaces any requested outputSize with one recomputed from the scaled
            // bitmap's byte count.
            outputSize = (bitmap.getByteCount() / 8) / 1024;
        } else if (measure < 0) {
            System.err.println("measure不能小于0");
            return mImgFile;
        }
        // Whatever its source, the quality search targets at most 300 KB.
        if (outputSize > 300) {
            outputSize = 300;
        }
        mImgFile = compressImage(context, bitmap, imgPath, outputPath,
                outputSize);
        // Clears the static reference only when the bitmap was not recycled; after a successful
        // compressImage it already is.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = null;
        }
        return mImgFile;
    }

    /**
     * 图片质量压缩
     */
    public static File compressImage(Context context, Bitmap image,
                                     String imgPath, String outputPath, int compressValue) {
        // outputPath is resolved under getExternalFilesDir(DIRECTORY_PICTURES); an existing file
        // is deleted and recreated so the output starts empty.
        File file = new File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                outputPath);// 创建一个新文件
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                file.delete();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The format follows the source path's suffix, so a png source stays PNG.
        CompressFormat mCompressFormat = getCompressFormat(imgPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;// 用户输出压缩质量
        image.compress(mCompressFormat, options, baos);
        // Steps quality down by 5 from 100 while the encoded size in whole KB exceeds
        // compressValue, stopping at 10; e.g. 900 KB at 100 drops through 95, 90 and so on until
        // it fits.
        while (baos.size() / 1024 > compressValue && options > 10) {// 循环判断压缩后图片是否大于compressValue(kb),大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 5;// 每次都减少5
            image.compress(mCompressFormat, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        // Then steps up by 1 while the size is under compressValue, ending at the first quality
        // whose size reaches the target or at 100; PNG ignores quality, so its size does not
        // change in either loop.
        while (baos.size() / 1024 < compressValue && options < 100) {
            baos.reset();// 重置baos即清空baos
            options++;
            image.compress(mCompressFormat, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The file is written at options - 1, one below the last quality tried, and the
            // caller's bitmap is then recycled so it cannot be drawn or compressed again.
            image.compress(mCompressFormat, options - 1, fos);
            image.recycle();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(fos != null) {
                    fos.flush();
                    fos.close();
                }
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The File is returned even when writing failed, since exceptions are only printed.
        return file;
    }

    /**
     *获得图片宽高及bitmap
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Bitmap getImageBaseInfo(String imgPath) {
        // Drops the reference to the previous image before decoding a new one.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = null;
        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;
        /* 默认缩小3倍 */
        newOpts.inSampleSize = 3;
        // This first full decode at one third of each side only measures the size used to pick the
        // real sample size.
        bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both sides carry the same factor, so this tests whether bytes/8/1024 exceeds 1024,
            // i.e. an allocation over about 8 MB; an unreadable file leaves bitmap null and throws
            // NullPointerException here.
            if (((bitmap.getAllocationByteCount() / 8) / 1024) * 6 > 6 * 1024) {
                newOpts.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
            } else if (((bitmap.getAllocationByteCount() / 8) / 1024) * 4 > 4 * 1024) {
                newOpts.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
            } else {
                newOpts.inSampleSize = 1;
                bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Before KITKAT the same threshold on getByteCount chooses sample size 3 or 2; below
            // HONEYCOMB_MR1 the first decode at 3 is kept.
            if (((bitmap.getByteCount() / 8) / 1024) * 4 > 4 * 1024) {
                newOpts.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
            } else {
                newOpts.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
            }
        }
        // outWidth and outHeight describe the last decode after sampling, not the file's full
        // size.
        width = newOpts.outWidth;
        height = newOpts.outHeight;

        return bitmap;
    }

    /**
     * 获取图片宽度
     *
     * @param imgPath 要获取宽度的图片
     * @return 图片宽度
     */
    public static int getImgWidth(String imgPath) {
        // Decodes the whole image as a side effect, replacing the static bitmap.
        getImageBaseInfo(imgPath);
        return width;
    }

    /**
     * 获取图片高度
     *
     * @param imgPath 要获取高度的图片
     * @return 图片高度
     */
    public static int getImgHeight(String imgPath) {
        getImageBaseInfo(imgPath);
        return height;
    }

    /**
     * 设置图片缩放，并返回新图片
     *
     * @param bitmap
     *            要设置的图片
     * @param longside
     *            图片长宽中的最大一边需要缩小的尺寸
     * @return 新图片
     */
    public static Bitmap setImageScale(Bitmap bitmap, int longside) {
        // 判断宽是否为长边
        boolean isWidthLonger = width >= height;

        // 缩放比例
        float scaleWidth = ((float) longside) / width;
        float scaleHeight = ((float) longside) / height;

        // 设置比例
        Matrix matrix = new Matrix();// 取得想要缩放的matrix参数
        // A square counts as width-longer; e.g. 1200x800 with longside 600 scales by 0.5 to
        // 600x400. An image whose longer side already fits within longside is returned as given.
        if (isWidthLonger && width > longside) {
            matrix.postScale(scaleWidth, scaleWidth);
            // 生成缩放后的图片
            return Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else if (!isWidthLonger && height > longside) {
            matrix.postScale(scaleHeight, scaleHeight);
            // 生成缩放后的图片
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * 根据原始文件名来指定输出文件为JPEG或PNG格式图片
     *
     * @param imgPath
     *            原始文件路径
     * @return CompressFormat
     */
    @SuppressLint("DefaultLocale")
    private static CompressFormat getCompressFormat(String imgPath) {
        final CompressFormat mCompressFormat;
        // Matches bare suffixes, so any path ending in jpg, jpeg or png counts whether or not a
        // dot precedes it; anything else falls back to JPEG.
        if (imgPath.toLowerCase().endsWith("jpg")
                || imgPath.toLowerCase().endsWith("jpeg")) {
            mCompressFormat = CompressFormat.JPEG;
        } else if (imgPath.toLowerCase().endsWith("png")) {
            mCompressFormat = CompressFormat.PNG;
        } else {
            mCompressFormat = CompressFormat.JPEG;
        }
        return mCompressFormat;
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path
     *            图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; flipped or transposed orientations
            // yield 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // A file whose EXIF can't be read gives 0, leaving the image unrotated.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     *
     * @param orientationDegree
     *            旋转角度
     * @param bitmap
     *            需要旋转的图片
     * @return 旋转后的图片
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap,
                                             int orientationDegree) {
        if (orientationDegree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotates about the centre with filtering; createBitmap sizes the result to the
            // rotated bounds, so 90 and 270 swap width and height.
            m.setRotate(orientationDegree, bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2);

            Bitmap output = Bitmap
                    .createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, true);
            if (bitmap != null) {
                // The input is recycled, so callers must use only the returned bitmap.
                bitmap.recycle();
            }
            return output;
        }
        return bitmap;
    }
}
