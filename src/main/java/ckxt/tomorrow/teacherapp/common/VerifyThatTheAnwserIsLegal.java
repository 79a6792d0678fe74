package ckxt.tomorrow.teacherapp.common;

import java.util.ArrayList;

/**
 * 校验教师在多选题结果页输入的正确答案，格式如 "AB.C.ACD"：每题一段，以 "." 分隔。
 */
public class VerifyThatTheAnwserIsLegal {

	/**
	 * 去除字符串数组里为空的元素，例如 ["AB","","C"] 得到 ["AB","C"]。
	 */
	public static String[] deleteNullItem(String[] items) {
		ArrayList<String> list = new ArrayList<String>();
		for (String s : items) {
			if (s != null && s.length() != 0) {
				list.add(s);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 答案段数须等于题目数 n，每段由 A–F 组成且字母不重复，例如 n = 2 时 ["AB","C"] 合法，
	 * ["AB"]、["AA","C"]、["AG","C"] 不合法。
	 */
	public static boolean checkAnswer(String[] answers, int n) {
		if (answers.length != n) {
			return false;
		}
		for (String s : answers) {
			if (!s.matches("[A-F]+")) {
				return false;
			}
			for (int i = 0; i < s.length(); i++) {
				if (s.indexOf(s.charAt(i)) != i) {
					return false;
				}
			}
		}
		return true;
	}
}
