/*
 * Holds one interaction target's profile and group. The JSON constructor needs all seven keys,
 * with groupId and groupName in camel case, and the no-argument constructor leaves every field
 * null.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class InteractEntity extends EntityBase {
	public String name;
	public String pic;
	public String subject;
	public String ip;
	public String member;
	public String groupId;
	public String groupName;

	public InteractEntity(JSONObject obj) throws Exception {
		super(obj);

		name = obj.getString("name");
		pic = obj.getString("pic");
		subject = obj.getString("subject");
		ip = obj.getString("ip");
		member = obj.getString("member");
		groupId = obj.getString("groupId");
		groupName = obj.getString("groupName");
	}

	public InteractEntity() {
		super(true);
	}

}
