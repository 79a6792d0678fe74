/*
 * Copies the eight string fields of every element in the timepoint array into TimePoint objects,
 * appended to a list that exists from field initialisation. The no-argument constructor leaves
 * that list empty.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPointsEntity extends EntityBase {

	public List<TimePoint> timepointlist = new ArrayList<VideoPointsEntity.TimePoint>();

	/**
	 * Static nested class, so TimePoint objects can be created without an enclosing
	 * VideoPointsEntity.
	 */
	public static class TimePoint{
		public String ans;
		public String id;
		public String info;
		public String option;
		public String remark;
		public String tag;
		public String time;
		public String type;
	}
	public VideoPointsEntity(JSONObject obj) throws Exception {
		super(obj);
		// A missing timepoint key, or a missing field in any element, throws from the constructor,
		// so a partly filled entity is never returned.
		JSONArray timepointJSONArray = obj.getJSONArray("timepoint");
		for(int i = 0; i < timepointJSONArray.length(); i++){
			JSONObject timepointJSONObject = timepointJSONArray.getJSONObject(i);
			TimePoint timePoint = new TimePoint();
			timePoint.id = timepointJSONObject.getString("id");
			timePoint.tag = timepointJSONObject.getString("tag");
			timePoint.time = timepointJSONObject.getString("time");
			timePoint.type = timepointJSONObject.getString("type");
			timePoint.info = timepointJSONObject.getString("info");
			timePoint.option = timepointJSONObject.getString("option");
			timePoint.ans = timepointJSONObject.getString("ans");
			timePoint.remark = timepointJSONObject.getString("remark");
			this.timepointlist.add(timePoint);
		}
	}

	public VideoPointsEntity() {
		super(true);
	}

}
