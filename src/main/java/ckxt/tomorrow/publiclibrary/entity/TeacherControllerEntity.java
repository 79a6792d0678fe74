/*
 * Keeps the hdcourseid text from a JSON reply; getString throws if that key is missing.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class TeacherControllerEntity extends EntityBase {

	public TeacherControllerEntity(JSONObject obj) throws Exception {
		super(obj);
		this.hdcourseid = obj.getString("hdcourseid");
	}

	public String hdcourseid;
}
