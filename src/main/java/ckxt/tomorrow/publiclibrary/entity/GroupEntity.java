/*
 * Holds one group's summary. The JSON constructor copies six string fields and throws if any key
 * is missing; the no-argument constructor leaves all of them null.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class GroupEntity extends EntityBase {

	public String id;
	public String type;
	public String name;
	public String creatorId;
	public String member;
	public String teachernumb;

	public GroupEntity() {
		super(true);
	}

	public GroupEntity(JSONObject obj) throws Exception {
		super(obj);
		name = obj.getString("name");
		id = obj.getString("id");
		type = obj.getString("type");
		creatorId = obj.getString("creatorid");
		member = obj.getString("member");
		teachernumb = obj.getString("teachernumb");
	}
}
