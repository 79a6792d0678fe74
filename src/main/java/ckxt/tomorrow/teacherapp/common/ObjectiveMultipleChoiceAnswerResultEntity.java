/*
 * Holds the answer tally for one multiple-choice question. answer_item lists the option keys, and
 * answer_item_size maps each key to a count string. getitemForKey reads one count, treating a
 * missing or empty count as "0". getCount adds up the counts of the keys listed in answer_item.
 */
package ckxt.tomorrow.teacherapp.common;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
public class ObjectiveMultipleChoiceAnswerResultEntity {
	private String id; // 选项序号
	private String percent; // 百分比
	private boolean isShow;
	private String right_ans; // 正确答案
	// Option keys, in order; getCount adds up only the counts for these keys.
	private ArrayList<String> answer_item; // 选项
	// Count string per option key, looked up by getitemForKey and getCount.
	private HashMap<String, String> answer_item_size; // 选项的个数

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getRight_ans() {
		return right_ans;
	}

	public void setRight_ans(String right_ans) {
		this.right_ans = right_ans;
	}

	

	public ArrayList<String> getAnswer_item() {
		return answer_item;
	}

	public void setAnswer_item(ArrayList<String> answer_item) {
		this.answer_item = answer_item;
	}

	public HashMap<String, String> getAnswer_item_size() {
		return answer_item_size;
	}

	public void setAnswer_item_size(HashMap<String, String> answer_item_size) {
		this.answer_item_size = answer_item_size;
	}

	// 通过key值获取答案选项的人数
	public String getitemForKey(String key) {
		// A key that is absent, or mapped to null or "", reads as "0" instead of failing.
		String result = answer_item_size.get(key);
		if(result == null || result.length()==0){
			result = "0";
		}
		return  result ;
	}

	// 获取总人数
	public int getCount() {

		int result = 0 ;
		
		// Counts are parsed directly, so a listed key that has no entry makes parseInt(null) throw
		// NumberFormatException. Map keys missing from answer_item are ignored; for example, items
		// [A, B] with {A:"3", B:"5", C:"9"} give 8.
		for(int i = 0 ; i < answer_item.size();i++){
			result += Integer.parseInt(answer_item_size.get(answer_item.get(i)));
		}
		
		return result;
		
		

	}

}
