/*
 * Keeps the paging values of a resource listing as strings and holds the "list" array as an
 * unparsed JSONArray for the caller to walk.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyResourceEntity extends EntityBase{
	
	public String maxid ;//最大id
	public String total;//总条数
	public String pageindex;//当前页面
	public String pagesize;//每页条数
	/**
	 * Holds the array exactly as getJSONArray returned it; no per-item parsing happens here.
	 */
	public JSONArray jsonArray;//资源

	public MyResourceEntity(JSONObject obj) throws Exception {
		super(obj);

		maxid= obj.getString("maxid");
		total= obj.getString("total");
		pageindex= obj.getString("pageindex");
		pagesize= obj.getString("pagesize");
		jsonArray= obj.getJSONArray("list");
		
	}

}
