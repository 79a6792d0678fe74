/*
 * Parses one page of the teacher's group list. The paging values use optString and fall back to
 * empty strings. The group array and each group's five fields use strict getters, which throw when
 * a key is absent. Groups are appended in array order.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//老师端我的班级
public class GroupMyGroupsEntity extends EntityBase {

	public String pageindex;
	public String pagesize;
	public String total;
	public List<Group> groupList;

	public GroupMyGroupsEntity(JSONObject obj) throws Exception {
		super(obj);
		
		pageindex = obj.optString("pageindex");
		pagesize = obj.optString("pagesize");
		total = obj.optString("total");
		
		
		groupList = new ArrayList<>();
		JSONArray groupJSArray = obj.getJSONArray("group");
		for (int i = 0; i < groupJSArray.length(); i++) {
			Group group = new Group();
			JSONObject groupJSObject = groupJSArray.getJSONObject(i);
			group.id = groupJSObject.getString("id");
			group.name = groupJSObject.getString("name");
			group.type = groupJSObject.getString("type");
			group.status = groupJSObject.getString("status");
			// member is read as a single string, not as an array.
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
}
