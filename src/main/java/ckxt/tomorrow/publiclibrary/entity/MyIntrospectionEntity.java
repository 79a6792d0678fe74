/*
 * Builds introspectionList from the "introspection" array of a JSON object, in array order. Each
 * entry needs content, createtime and id; createtime is unwrapped from "/Date(ms)/" text into a
 * Date unless it reads "null".
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyIntrospectionEntity extends EntityBase{
	public ArrayList<Introspection> introspectionList=new ArrayList<Introspection>();
	public class Introspection{
		public String content;
		public Date createtime;
		public String id;
	}

	public MyIntrospectionEntity(JSONObject obj) throws Exception {
		super(obj);
		
		JSONArray introspectionJSArray = obj.getJSONArray("introspection");
		for(int i = 0;i<introspectionJSArray.length();i++){
			Introspection introspection = new Introspection();
			JSONObject introspectionJSObject = introspectionJSArray.getJSONObject(i);
			introspection.content = introspectionJSObject.getString("content");
			// createtime is read before id, so a missing id key throws only after the date has
			// been parsed; either failure aborts the whole constructor.
			String mTime = introspectionJSObject.getString("createtime");
            if(mTime != null && !mTime.equals("null")){
            	introspection.createtime = new Date(Long.parseLong(mTime.substring(6, mTime.length()-2)));
            }
			introspection.id = introspectionJSObject.getString("id");
			introspectionList.add(introspection);
		}

	}

}
