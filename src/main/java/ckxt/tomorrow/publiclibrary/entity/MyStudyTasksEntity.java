/*
 * Holds a list of study tasks, built either by parsing the "task" array of a JSON object or by
 * copying the elements of an existing task list. Every task field is a required string.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyStudyTasksEntity extends EntityBase{
	
	public ArrayList<Task> taskList = new ArrayList<Task>();
	public class Task{
		
		public String id;
		public String typeid;
		public String typename;
		public String name;
		public String subject;
		public String studytime;
	}

	/**
	 * Each element must supply all six keys; the first missing key throws and ends construction.
	 */
	public MyStudyTasksEntity(JSONObject obj) throws Exception {
		super(obj);
		
		JSONArray taskArray = obj.getJSONArray("task");
		for(int i = 0;i<taskArray.length();i++){
			Task task = new Task();
			JSONObject taskObject = taskArray.getJSONObject(i);
			task.id = taskObject.getString("id");
			task.typeid = taskObject.getString("typeid");
			task.typename = taskObject.getString("typename");
			task.name = taskObject.getString("name");
			task.subject = taskObject.getString("subject");
			task.studytime = taskObject.getString("studytime");
			taskList.add(task);
		}

	}
	/**
	 * Copies the element references one by one into this entity's own list, so later adds or
	 * removes on mtaskList do not change taskList, although both lists share the same Task
	 * objects.
	 */
	public  MyStudyTasksEntity(ArrayList<Task> mtaskList){
		super(true);
		for (int i = 0; i < mtaskList.size(); i++) {
			taskList.add(mtaskList.get(i));
		}
	}

}
