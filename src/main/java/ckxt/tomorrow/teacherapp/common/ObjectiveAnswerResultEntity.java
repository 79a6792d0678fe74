/*
 * Holds the answer tally for one single-choice question: counts for options A to F and for "未作答"
 * kept as strings, plus the correct answer, a percentage and a visibility flag. getitemForKey maps
 * a key to one of those counts, and getCount parses and adds up all seven.
 */
package ckxt.tomorrow.teacherapp.common;

import android.annotation.SuppressLint;

@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
public class ObjectiveAnswerResultEntity {
	private String id; //选项序号
	private String percent; //百分比
	// Each option count is a numeric string; getCount parses these values.
	private String a_item;
	private String b_item;
	private String c_item;
	private String d_item;
	private String e_item;
	private String f_item;
	private String n_item;
	
	
	
	
    // A display flag that this class only stores and returns.
    private boolean isShow;
    
    
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public String getN_item() {
		return n_item;
	}
	public void setN_item(String n_item) {
		this.n_item = n_item;
	}
	// Correct answer, stored as given and not checked against the counts.
	private String right_ans; //正确答案
    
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
	public String getA_item() {
		return a_item;
	}
	public void setA_item(String a_item) {
		this.a_item = a_item;
	}
	public String getB_item() {
		return b_item;
	}
	public void setB_item(String b_item) {
		this.b_item = b_item;
	}
	public String getC_item() {
		return c_item;
	}
	public void setC_item(String c_item) {
		this.c_item = c_item;
	}
	public String getD_item() {
		return d_item;
	}
	public void setD_item(String d_item) {
		this.d_item = d_item;
	}
	public String getE_item() {
		return e_item;
	}
	public void setE_item(String e_item) {
		this.e_item = e_item;
	}
	public String getF_item() {
		return f_item;
	}
	public void setF_item(String f_item) {
		this.f_item = f_item;
	}
	public String getRight_ans() {
		return right_ans;
	}
	public void setRight_ans(String right_ans) {
		this.right_ans = right_ans;
	}

    //通过key值获取答案选项的人数
    public String getitemForKey(String key){
    	String count = "";
    	switch (key) {
		case "A":
			count = this.a_item;
			break;
		case "B":
			count = this.b_item;
			break;
		case "C":
			count = this.c_item;
			break;
		case "D":
			count = this.d_item;
			break;
		case "E":
			count = this.e_item;
			break;
		case "F":
			count = this.f_item;
			break;
		case "未作答":
			count = this.n_item;
			break;
		default:
			break;
		}
    	return count;
    }
    
    //获取总人数
    public int getCount(){
    	
    	// Every one of the seven fields must hold an integer string; a null or non-numeric value
    	// makes parseInt throw NumberFormatException. For example, counts 3,5,0,0,0,0,2 give 10.
    	return  Integer.parseInt(a_item) +
    			Integer.parseInt(b_item) +
    			Integer.parseInt(c_item) +
    			Integer.parseInt(d_item) +
    			Integer.parseInt(e_item) +
    			Integer.parseInt(f_item) +
    			Integer.parseInt(n_item);
    	
    }
	
	
}
