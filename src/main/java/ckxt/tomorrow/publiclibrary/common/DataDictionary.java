/*
 * In-memory store shared across the process through one eager static instance. It has a generic
 * string-keyed map for objects handed between Activities, plus typed fields for the account, a
 * member list and a set of redo-question settings. Nothing is persisted, so all values are lost
 * when the process ends. clearData and clearRemake reset separate parts: the map, and the redo
 * fields.
 */
package ckxt.tomorrow.publiclibrary.common;

import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于保存开发过程中产生的对象，以及需要在Activity之间传递的对象
 */

public class DataDictionary {
	/**
	 * The constructor is private, so this is the only instance.
	 */
	public static DataDictionary singleton = new DataDictionary();
	/**
	 * HashMap allows null keys and values, so getData returns null both for a missing key and for
	 * a stored null.
	 */
	private Map<String, Object> mData = new HashMap<String, Object>();
	private AccountEntity mAccount = null;
	// 获取在做题页面保存到这里的重做题目信息
	private String mEvaluationRecords = "";
	//判断重做题目是否查看图片和时间的状态
	private boolean mLookTestQuestionsImg = false;
	/**
	 * Countdown and jump target are kept as strings; "0" is both the initial value and what
	 * clearRemake restores.
	 */
	private String mCountdown = "0";
	private boolean mVoicePrompt = false;
	private String mJumpActivity = "0";
	private boolean mPictureContrast = false;
	private String mPictureContrastEvaluationRecords = "";

	/**
	 * Starts as null; nothing here creates a default list.
	 */
	private List<InteractionMember> mMaxPushMembersList;

	private DataDictionary() {

	}

	public AccountEntity getAccount() {
		return mAccount;
	}

	public void setAccount(AccountEntity account) {
		mAccount = account;
	}

	/**
	 * 添加数据
	 * 
	 * @param key
	 *            待保存数据的键
	 * @param o
	 *            数据对象
	 */
	public void putData(String key, Object o) {
		mData.put(key, o);
	}

	/**
	 * 根据键来获取数据
	 * 
	 * @param key
	 * @return data 对象
	 */
	public Object getData(String key) {
		// Callers must cast the result to the type they stored under this key.
		return mData.get(key);
	}

	/**
	 * 移除某个具体数据
	 * 
	 * @param key
	 */
	public void removeData(String key) {
		mData.remove(key);
	}

	/**
	 * 清除所有的数据信息
	 */
	public void clearData() {
		// Only the map is emptied; the account, the member list and the redo fields keep their
		// values.
		mData.clear();
	}

	public List<InteractionMember> getMaxPushMembersList() {
		return mMaxPushMembersList;
	}

	public void setMaxPushMembersList(List<InteractionMember> maxPushMembersList) {
		this.mMaxPushMembersList = maxPushMembersList;
	}

	public String getEvaluationRecords() {
		return mEvaluationRecords;
	}

	public void setEvaluationRecords(String evaluationRecords) {
		this.mEvaluationRecords = evaluationRecords;
	}

	public boolean getTestQuestionsImg() {
		return mLookTestQuestionsImg;
	}

	public void setTestQuestionsImg(boolean lookTestQuestionsImg) {
		this.mLookTestQuestionsImg = lookTestQuestionsImg;
	}
	public String getCountdown() {
		return mCountdown;
	}

	public void setCountdown(String countdown) {
		this.mCountdown = countdown;
	}

	public boolean getVoicePrompt() {
		return mVoicePrompt;
	}

	public void setVoicePrompt(boolean voicePrompt) {
		this.mVoicePrompt = voicePrompt;
	}
	public String getJumpActivity() {
		return mJumpActivity;
	}

	public void setJumpActivity(String jumpActivity) {
		this.mJumpActivity = jumpActivity;
	}
	public boolean getPictureContrast() {
		return mPictureContrast;
	}

	public void setPictureContrast(boolean pictureContrast) {
		this.mPictureContrast = pictureContrast;
	}
	public String getPictureContrastEvaluationRecords() {
		return mPictureContrastEvaluationRecords;
	}

	public void setPictureContrastEvaluationRecords(String pictureContrastEvaluationRecords) {
		this.mPictureContrastEvaluationRecords = pictureContrastEvaluationRecords;
	}
	
	//清除重做题信息
	public void clearRemake(){
		mEvaluationRecords = "";
		mPictureContrastEvaluationRecords = "";
		mLookTestQuestionsImg = false;
		mCountdown = "0";
		mVoicePrompt = false;
		mJumpActivity = "0";
		mPictureContrast = false;
	}
}
