/*
 * Parses one page of messages: the paging values are read with optString, so they may be "" when
 * missing, while the "msg" array and each message's keys are required. Each message's createtime
 * is unwrapped from "/Date(ms)/" text into a Date unless it reads "null".
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicGetMessagesEntity extends EntityBase{
	
	public String pageindex;
	public String pagesize;
	public String total;
	public String maxid;
	public ArrayList<Msg> msgList ;
	public class Msg {
		
		public String id;//'消息ID
		public String typeid;//'消息类型ID
		public String typename;//'消息类型名称
		public String content;//'消息内容
		public String billtype;//'订单类型
		public String billparameter;
		public String sender;//'发送者
		public String readflag;//'阅读状态
		public Date createtime;//'创建时间
	}

	public PublicGetMessagesEntity(JSONObject obj) throws Exception {
		super(obj);
		
		// optString leaves a missing paging key as "" instead of throwing, unlike the message
		// fields below.
		this.pageindex = obj.optString("pageindex");
		this.pagesize= obj.optString("pagesize");
		this.total= obj.optString("total");
		this.maxid= obj.optString("maxid");
		msgList = new ArrayList<Msg>();
		JSONArray msgJSArray = obj.getJSONArray("msg");
		for(int i = 0;i<msgJSArray.length();i++){
			Msg msg = new Msg();
			JSONObject msgJSObject = msgJSArray.getJSONObject(i);
			msg.id = msgJSObject.getString("id");
			msg.typeid =  msgJSObject.getString("typeid");
			msg.typename =  msgJSObject.getString("typename");
			msg.content =  msgJSObject.getString("content");
			msg.billtype =  msgJSObject.getString("billtype");
			msg.billparameter =  msgJSObject.getString("billparameter");
			msg.sender =  msgJSObject.getString("sender");
			msg.readflag =  msgJSObject.getString("readflag");
			// The text "null" leaves createtime unset; otherwise the digits between "/Date(" and
			// ")/" become epoch milliseconds.
			String strTime = msgJSObject.getString("createtime");
            if(strTime != null && !strTime.equals("null")){
            	msg.createtime = new Date(Long.parseLong(strTime.substring(6, strTime.length()-2)));
            }
            msgList.add(msg);
		}

	}

}
