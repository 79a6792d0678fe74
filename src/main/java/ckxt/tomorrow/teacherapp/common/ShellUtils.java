/*
 * Runs a command by starting a shell, sh or the first su found at fixed paths, writing the command
 * to its standard input and waiting for its exit code.
 */
package ckxt.tomorrow.teacherapp.common;

import java.io.DataOutputStream;
import java.io.File;

/**
 * 执行 shell 命令。root 命令经由 Android 的 su 执行；找不到 su 或 su 被拒绝时视为无 root。
 */
public class ShellUtils {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };

	/** 是否能取得 root 权限 */
	public static boolean checkRootPermission() {
		// Root counts as available only if su exists and "echo root" through it exits with 0.
		return execCommand("echo root", true) == 0;
	}

	/**
	 * 执行命令并等待结束，返回退出码；无法执行时返回 -1。
	 */
	public static int execCommand(String command, boolean isRoot) {
		String shell = isRoot ? findSu() : "sh";
		if (shell == null) {
			return -1;
		}
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(shell);
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// The trailing exit ends the shell after the command, so waitFor returns instead of
			// blocking on an open shell.
			os.write((command + "\nexit\n").getBytes());
			os.flush();
			os.close();
			return process.waitFor();
		} catch (Exception e) {
			return -1;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	private static String findSu() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return path;
			}
		}
		return null;
	}
}
