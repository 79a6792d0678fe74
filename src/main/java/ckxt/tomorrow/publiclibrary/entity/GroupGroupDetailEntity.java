/*
 * Parses a student-side class detail response into teachers, students and groups with their member
 * ids. The three header strings use optString, so missing keys become empty strings. Each array
 * uses getJSONArray and its items use getString, so a missing array or item key makes the
 * constructor throw. Groups are parsed last, and each group's member array becomes a list of
 * Personal records holding only an id.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//学生端班级详情
public class GroupGroupDetailEntity extends EntityBase {

	public String name;
	public String content;
	public String mystatus;
	public List<Teacher> teacherList;
	public List<Student> studentList;
	public List<Group> groupList;

	public GroupGroupDetailEntity(JSONObject obj) throws Exception {
		super(obj);
		
		// optString gives an empty string instead of throwing when the key is absent, unlike the
		// array reads below.
		name = obj.optString("name");
		content = obj.optString("content");
		mystatus = obj.optString("mystatus");
		
		
		teacherList = new ArrayList<>();
		JSONArray teacherJSArray = obj.getJSONArray("teacher");
		for (int z = 0; z < teacherJSArray.length(); z++) {
			Teacher teacher = new Teacher();
			JSONObject teacherJSObject = teacherJSArray.getJSONObject(z);
			teacher.id = teacherJSObject.getString("id");
			teacher.name = teacherJSObject.getString("name");
			teacher.pic = teacherJSObject.getString("pic");
			teacher.subject = teacherJSObject.getString("subject");
			teacherList.add(teacher);
		}
		
		
		studentList = new ArrayList<>();
		JSONArray studentJSArray = obj.getJSONArray("student");
		for (int z = 0; z < studentJSArray.length(); z++) {
			Student student = new Student();
			JSONObject studentJSObject = studentJSArray.getJSONObject(z);
			student.id = studentJSObject.getString("id");
			student.name = studentJSObject.getString("name");
			student.pic = studentJSObject.getString("pic");
			// Each student carries a teamid string, which the student records in the other group
			// entities do not have.
			student.teamid = studentJSObject.getString("teamid");
			studentList.add(student);
		}
		
		
		
		groupList = new ArrayList<>();
		JSONArray groupJSArray = obj.getJSONArray("group");
		for (int z = 0; z < groupJSArray.length(); z++) {
			Group group = new Group();
			JSONObject groupJSObject = groupJSArray.getJSONObject(z);
			
			group.id = groupJSObject.getString("id");
			group.name = groupJSObject.getString("name");
			
			// A new member list is made for each group, so a group with an empty member array
			// still gets a non-null, empty list.
			group.member = new ArrayList<>();			
			JSONArray memberJSArray = groupJSObject.getJSONArray("member");
			for (int i = 0; i < memberJSArray.length(); i++) {
				// Only the id is read from each member entry; any other keys in it are ignored.
				Personal personal = new Personal();
				JSONObject membetJSObject = memberJSArray.getJSONObject(i);
				personal.id = membetJSObject.getString("id");
				group.member.add(personal);
			}						
			groupList.add(group);
		}		
		
	}

	public class Teacher {
		public String id;
		public String name;
		public String pic;
		public String subject;
	}

	public class Group {
		public String id;
		public String name;
		public List<GroupGroupDetailEntity.Personal> member;
	}

	public class Student {
		public String id;
		public String name;
		public String pic;
		public String teamid;
	}
	/**
	 * Like the other nested types, Personal is an inner class tied to an enclosing entity.
	 */
	public class Personal {
		public String id;
	}
}
