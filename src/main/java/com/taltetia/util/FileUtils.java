/*
 * Recursive file-tree helpers that total the size in bytes or delete a path with everything under
 * it.
 */
package com.taltetia.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

	/**
	 * 文件或目录(包括子目录)的大小,单位字节;不存在时为0
	 */
	public static long getFileSize(String path) {
		return getFileSize(new File(path));
	}

	private static long getFileSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable directory or on an I/O error, which then counts
		// as zero bytes.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/**
	 * 删除目录及其中的文件
	 */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		// A path that does not exist counts as already deleted.
		if (!dir.exists()) {
			return true;
		}
		return delete(dir);
	}

	private static boolean delete(File file) {
		boolean ok = true;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// delete(f) is evaluated first, so every child is still tried after an earlier
				// failure, while ok remembers that failure.
				ok = delete(f) && ok;
			}
		}
		// The directory goes last because File.delete fails on a non-empty directory. The result
		// is true only if it and every descendant were removed.
		return file.delete() && ok;
	}
}
