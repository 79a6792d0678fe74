/*
 * Parses a page of group search results the same way as the teacher's group list, and adds an enum
 * mapping group category labels to constants. Paging fields default to empty strings when absent,
 * while the group array and its fields throw instead.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSearchGroupEntity extends EntityBase {

	public String pageindex;
	public String pagesize;
	public String total;
	public ArrayList<Group> groupList;

	public GroupSearchGroupEntity(JSONObject obj) throws Exception {
		super(obj);

		pageindex = obj.optString("pageindex");
		pagesize = obj.optString("pagesize");
		total = obj.optString("total");

		// Filled in array order; an empty group array leaves an empty, non-null list.
		groupList = new ArrayList<>();
		JSONArray groupJSArray = obj.getJSONArray("group");
		for (int i = 0; i < groupJSArray.length(); i++) {
			Group group = new Group();
			JSONObject groupJSObject = groupJSArray.getJSONObject(i);
			group.id = groupJSObject.getString("id");
			group.name = groupJSObject.getString("name");
			group.type = groupJSObject.getString("type");
			group.status = groupJSObject.getString("status");
			group.member = groupJSObject.getString("member");
			groupList.add(group);
		}
	}

	public class Group {
		public String id;
		public String name;
		public String type;
		public String status;
		public String member;
	}

	public enum GroupType {
		Unknown, all, interest, classes;

		/**
		 * Package-private; it matches three exact labels, and null or any other text gives
		 * Unknown.
		 */
		static GroupType fromString(String type) {
			GroupType ret = Unknown;
			if (type != null) {
				switch (type) {
				case "全部":
					ret = all;
					break;
				case "兴趣":
					ret = interest;
					break;
				case "班级":
					ret = classes;
					break;
				}
			}
			return ret;
		}

		@Override
		public String toString() {
			// Unknown has no case in the switch, so it returns null. The other three return the
			// same label that fromString accepts.
			String ret = null;
			switch (this) {
			case all:
				ret = "全部";
				break;
			case classes:
				ret = "班级";
				break;
			case interest:
				ret = "兴趣";
				break;
			}
			return ret;
		}
	};
}
