/*
 * Reads the "msg" array into msgList, keeping each element's count string in array order.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMessagesNumEntity extends EntityBase{
	/**
	 * Empty, not null, when the "msg" array has no items.
	 */
	public ArrayList<Msg> msgList = new ArrayList<Msg>();
	public class Msg {
		public String count;//信息数量
	}

	public NewMessagesNumEntity(JSONObject obj) throws Exception {
		super(obj);
		
		JSONArray msgJSArray = obj.getJSONArray("msg");
		for(int i = 0;i< msgJSArray.length();i++){
			Msg msg = new Msg();
			JSONObject msgJSObject = msgJSArray.getJSONObject(i);
			msg.count = msgJSObject.getString("count");
			msgList.add(msg);
		}
	}

}
