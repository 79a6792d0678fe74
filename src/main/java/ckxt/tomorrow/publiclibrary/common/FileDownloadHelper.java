/*
 * Checks whether a path already exists, whether it is a file or a directory.
 */
package ckxt.tomorrow.publiclibrary.common;

import java.io.File;

/**
 * 下载文件辅助
 */
public class FileDownloadHelper {
	/**
	 * 文件是否已存在
	 */
	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}
}
