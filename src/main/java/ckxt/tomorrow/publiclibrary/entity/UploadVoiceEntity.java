/*
 * Holds the path string from a JSON reply, read with getString so a missing key throws.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class UploadVoiceEntity extends EntityBase {
	public String path;

	public UploadVoiceEntity(JSONObject object) throws Exception {
		super(object);
		path = object.getString("path");
	}
}
