/*
 * Resolves the app's data directory: under external storage's Android/data/<package> when it is
 * mounted, otherwise /data/data/<package>.
 */
package com.taltetia.util;

import android.os.Environment;

import com.taltetia.constant.Constants;

/**
 * 这个类是有关手机SD卡操作的
 *
 */
public class MemoryTools {
    /**
     * Read once when the class loads, not on each call.
     */
    public static String SDCard = Environment.getExternalStorageDirectory()
            .getAbsolutePath(); //手机存储目录

    //检验手机是否插入sD卡
    public static boolean checkSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回app在手机上的存储地址
     */
    public static String getDataPath() {
        String path = "";
        if (checkSDCard()) {
            path = SDCard + "/Android/data/" + Constants.PACKAGE_NAME + "/";
        } else {
            path = "/data/data/" + Constants.PACKAGE_NAME + "/";
        }
        return path;
    }
}
