/*
 * Reads and writes UTF-8 text files, saves the two record files whose paths come from
 * CKApplication, and deletes or measures files and directory trees recursively. Errors are logged
 * through LogUtil and not thrown, so callers get an empty or partial result instead of an
 * exception.
 */
package ckxt.tomorrow.publiclibrary.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * 文件工具：互动记录文件（hdkt.txt / hdktTime.txt）的读写和文件大小
 */
public class FileUtil {
	/**
	 * Unit selectors for FormetFileSize. Each step above SIZETYPE_B divides the byte count by 1024
	 * once more.
	 */
	public static final int SIZETYPE_B = 1;
	public static final int SIZETYPE_KB = 2;
	public static final int SIZETYPE_MB = 3;
	public static final int SIZETYPE_GB = 4;

	/**
	 * 读文本文件，每行后接 "\n"；文件不存在或读不了时返回 ""
	 */
	public static String ReadTxtFile(String path) {
		StringBuilder content = new StringBuilder();
		File file = new File(path);
		if (!file.isFile())
			return "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			// Every line, including the last, ends up followed by "\n", whatever line breaks the
			// file used.
			while ((line = reader.readLine()) != null)
				content.append(line).append("\n");
			reader.close();
		} catch (Exception e) {
			// On a read error, the text read up to that point is returned.
			LogUtil.e("FileUtil", e.toString());
		}
		return content.toString();
	}

	/**
	 * 保存互动记录（覆盖 HdktFilePath）
	 */
	public static void saveFile(String str) {
		writeFile(CKApplication.HdktFilePath, str);
	}

	/**
	 * 保存互动计时（覆盖 HdktTimeFilePath）
	 */
	public static void saveTimeFile(String str) {
		writeFile(CKApplication.HdktTimeFilePath, str);
	}

	private static void writeFile(String path, String str) {
		// FileOutputStream truncates an existing file, so each save replaces the old content.
		// try-with-resources closes the stream even when the write fails.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(str.getBytes("UTF-8"));
		} catch (Exception e) {
			LogUtil.e("FileUtil", e.toString());
		}
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	static void deleteFile(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are deleted
		// first because a non-empty directory cannot be deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteFile(child);
		// The result of delete is ignored, so a path that cannot be removed stays in place without
		// any error.
		file.delete();
	}

	/**
	 * 文件或目录的大小，sizeType 为 SIZETYPE_B..SIZETYPE_GB
	 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		return FormetFileSize(getSize(new File(path)), sizeType);
	}

	static long getSize(File file) {
		File[] children = file.listFiles();
		// Plain files, and directories that cannot be listed, contribute length(); a listable
		// directory adds up its children.
		if (children == null)
			return file.length();
		long size = 0;
		for (File child : children)
			size += getSize(child);
		return size;
	}

	/**
	 * 字节数换算成 sizeType 单位，保留两位小数
	 */
	public static double FormetFileSize(long fileS, int sizeType) {
		double size = fileS;
		// With SIZETYPE_MB the loop divides twice, so 5242880 bytes becomes 5.0.
		for (int i = SIZETYPE_B; i < sizeType; i++)
			size /= 1024;
		// Rounds to two decimals: 1536000 bytes in MB is 1.4648…, which becomes 1.46.
		return Math.round(size * 100) / 100.0;
	}
}
