/*
 * Converts the "note" array of a JSON object into noteList, one Note per element in order. Each
 * note's createtime is unwrapped from "/Date(ms)/" text, and is left null when the value reads
 * "null".
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonNotesEntity extends EntityBase{
	public ArrayList<Note> noteList = new ArrayList<Note>();
	public class Note {
		public String id;//'ID
		public String content;//'内容
		public Date createtime;//'创建时间
	}

	public LessonNotesEntity(JSONObject obj) throws Exception {
		super(obj);
		
		JSONArray noteJSArray = obj.getJSONArray("note");
		for(int i = 0;i<noteJSArray.length();i++){
			Note note = new Note();
			JSONObject noteJSObject = noteJSArray.getJSONObject(i);
			note.id = noteJSObject.getString("id");
			note.content = noteJSObject.getString("content");
			 String strTime = noteJSObject.getString("createtime");
	            // For example "/Date(1400000000000)/" yields 1400000000000 ms; a missing key
	            // throws from getString before this check is reached.
	            if(strTime != null && !strTime.equals("null")){
	            	note.createtime = new Date(Long.parseLong(strTime.substring(6, strTime.length()-2)));
	            }
	        noteList.add(note);
		}

	}

}
