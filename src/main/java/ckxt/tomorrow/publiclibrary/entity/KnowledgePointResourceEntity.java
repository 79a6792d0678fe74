/*
 * Parses a page of resources for one knowledge point into VK records, each with id, name, type,
 * length, status and url kept as strings. Every key, including the vk array, is read with a strict
 * getter, so a missing one makes the constructor throw. An empty array yields an empty list.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//知识点资源
public class KnowledgePointResourceEntity extends EntityBase {

	
	public String pageindex;
	public String pagesize;
	public String total;
	public String knowledgepointid;
	public List<VK> vkList;

	public KnowledgePointResourceEntity(JSONObject obj) throws Exception {
		super(obj);

		pageindex = obj.getString("pageindex");
		pagesize = obj.getString("pagesize");
		total = obj.getString("total");
		knowledgepointid = obj.getString("knowledgepointid");
		
		vkList = new ArrayList<VK>();
		JSONArray vkJsonArray = obj.getJSONArray("vk");
		for (int i = 0; i < vkJsonArray.length(); i++) {
			VK vk = new VK();
			JSONObject vkJsonObject = vkJsonArray.getJSONObject(i);

			vk.id = vkJsonObject.getString("id");
			vk.name = vkJsonObject.getString("name");
			vk.type = vkJsonObject.getString("type");
			vk.length = vkJsonObject.getString("length");
			vk.status = vkJsonObject.getString("status");
			vk.url = vkJsonObject.getString("url");

			vkList.add(vk);
		}
		
	}

	/**
	 * Unlike the VK in the lesson detail entity, this one has a url and no knowledgepoint field.
	 */
	public class VK
	{
		public String id;
		public String name;
		public String type;
		public String length;
		public String status;
		public String url;
	}

}
