/*
 * Carries per-category new-item flags and a VIP flag read with optString, so any missing key
 * becomes "" instead of throwing. StateType maps the category labels to enum constants and back
 * again.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class PubicGetNewStatusEntity extends EntityBase{
	
	/**
	 * Builds an instance with every flag still null, because the fields are assigned only by the
	 * JSON constructor.
	 */
	public PubicGetNewStatusEntity() {
		super(true);
	}

	public String today; //今日任务，0：无新任务，1：有新任务
	public String lesson; //推荐课程，0：无新任务，1：有新任务
	public String testpaper; //专项练习，0：无新任务，1：有新任务
	public String specialsubject; //专题辅导，0：无新任务，1：有新任务
	public String extend; //拓展任务，0：无新任务，1：有新任务
	public String vipflag; // VIP标志，0：普通用户，1：VIP用户
	
	public static enum StateType {
		Unknown, lesson, testpaper, specialsubject, extend;
		/**
		 * A null input or an unmatched label returns Unknown; for example "试卷" gives testpaper,
		 * and testpaper.toString() gives back "试卷".
		 */
		static StateType fromString(String type) {
			StateType ret = Unknown;
			if (type != null) {
				switch (type) {
				case "课程":
					ret = lesson;
					break;
				case "试卷":
					ret = testpaper;
					break;
				case "专题":
					ret = specialsubject;
					break;
				case "拓展任务":
					ret = extend;
					break;
				default:
					break;
				}
			}

			return ret;
		}

		@Override
		public String toString() {
			// Unknown falls through to the default branch and returns null, so its toString result
			// is null rather than a label.
			String ret = null;
			switch (this) {
			case lesson:
				ret = "课程";
				break;
			case testpaper:
				ret = "试卷";
				break;
			case specialsubject:
				ret = "专题";
				break;
			case extend:
				ret = "拓展任务";
				break;
			default:
				break;
			}
			return ret;
		};
	}

	public PubicGetNewStatusEntity(JSONObject obj) throws Exception {
		super(obj);
		
		// optString returns "" for an absent key, so a caller testing for "1" treats a missing
		// flag the same as "0".
		this.today = obj.optString("today");
		this.lesson = obj.optString("lesson");
		this.testpaper = obj.optString("testpaper");
		this.specialsubject = obj.optString("specialsubject");
		this.extend = obj.optString("extend");
		this.vipflag = obj.optString("vipflag");
	}

}
